/*
 * Shows one team's task results as a donut chart, with the total task count in a label beside it.
 * The secondary constructor stores the team and the count in the fragment arguments. The team
 * itself is read through the parent class. Each onResume refills the label and rebuilds the chart
 * from the four category counts. animate clears any highlight and replays the chart's entry
 * animation.
 */
package com.caltelin.tabgame.views.statistics

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dorvario.core.DorvarioCoreApplication
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.system.Util
import kotlinx.android.synthetic.main.statistics_single_tasks.*

class StatisticsSingleTasksFragment() : StatisticsSingleItemFragment() {

    // Kept in the arguments, so a fragment recreated by the system still has them.
    constructor(statisticsTeam: StatisticsTeam, maxTasks: Int) : this() {
        arguments = Bundle().apply {
            putSerializable("statisticsTeam", statisticsTeam)
            putInt("maxTasks", maxTasks)
        }
    }

    // Read from the arguments on every access. requireArguments throws if the fragment was built
    // with the no-arg constructor and no arguments were set.
    private val maxTasks get() = requireArguments().getInt("maxTasks")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.statistics_single_tasks, container, false)
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the label and the chart are rebuilt from the current data
        // each time the fragment comes back to the foreground.
        statisticsTasksIcon!!.text = maxTasks.toString()
        setUpPieChartTasks()
    }

    override fun animate() {
        // Both calls use ?. so that nothing happens when the chart view is not available. Each
        // axis animates over 1000 ms.
        chartTasks?.highlightValues(null)
        chartTasks?.animateXY(1000, 1000)
    }

    private fun setUpPieChartTasks() {
        // The three lists run in parallel, so index i in each describes the same slice. Every
        // branch adds to all three together, and a category with a count of zero is left out, so
        // it gets no empty slice.
        val xData = ArrayList<String>()
        val yData = ArrayList<Int>()
        val colors = ArrayList<Int>()

        if (statisticsTeam.correct > 0) {
            xData.add("solved")
            yData.add(statisticsTeam.correct)
            colors?.add(Color.rgb(0, 238, 118))
        }
        if (statisticsTeam.wrong > 0) {
            xData.add("wrong")
            yData.add(statisticsTeam.wrong)
            colors?.add(Color.rgb(255, 64, 64))
        }
        if (statisticsTeam.unfinished > 0) {
            xData.add("unfinished")
            yData.add(statisticsTeam.unfinished)
            colors?.add(Color.rgb(0, 153, 204))
        }
        // For example, 10 tasks with 4 correct, 2 wrong and 1 unfinished leave 3 open, giving four
        // slices. If the three counts add up to more than maxTasks, the result is negative and
        // there is no open slice.
        val openTasks = (maxTasks - statisticsTeam.correct - statisticsTeam.wrong - statisticsTeam.unfinished)
        if (openTasks > 0) {
            xData.add("open_tasks")
            yData.add(openTasks)
            colors?.add(Color.rgb(160, 160, 160))
        }

        // The chart shows raw counts, not percentages. The 60f hole radius turns the pie into a
        // ring.
        chartTasks!!.setUsePercentValues(false)
        chartTasks!!.isClickable = false
        chartTasks!!.setHoleColorTransparent(true)
        chartTasks!!.holeRadius = 60f
        chartTasks!!.description = ""
        chartTasks!!.isDrawHoleEnabled = true
        chartTasks!!.isRotationEnabled = true
        chartTasks!!.rotationAngle = 0f
        chartTasks!!.setDrawSliceText(false)
        chartTasks!!.setDrawCenterText(true)
        chartTasks!!.centerText = ""
        chartTasks!!.setCenterTextColor(ContextCompat.getColor(DorvarioCoreApplication.getCurrentActivity() as Context, R.color.white))
        if (Util.isTablet(context)) {
            chartTasks!!.setCenterTextSize(26f)
        } else {
            chartTasks!!.setCenterTextSize(26f)
        }
        // The three aligned lists are handed to setPieData from the parent class. The chart is
        // then made visible and redrawn.
        chartTasks!!.data = setPieData(xData, yData, colors)
        chartTasks!!.visibility = View.VISIBLE
        chartTasks!!.invalidate()
        chartTasks!!.highlightValues(null)

        // Slice text is turned off above and the legend is hidden here, so only the colors tell
        // the categories apart.
        val l = chartTasks!!.legend
        l.isEnabled = false
    }
}
