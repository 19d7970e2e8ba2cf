/*
 * Shows one team's points as a donut chart against a maximum number of points. The constructor
 * stores the team and the maximum in the arguments, and both are read back through getters.
 * onResume labels the page with the event's points name, writes the maximum into the icon text,
 * then builds the chart. The chart has a slice for the team's points and one for the points still
 * open. animate clears any highlight and replays the chart's entry animation.
 */
package com.caltelin.tabgame.views.statistics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.PieChart
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.system.Util
import java.util.ArrayList

class StatisticsSinglePointsFragment() : StatisticsSingleItemFragment() {

    // Kept in the arguments, so a fragment recreated by the system still has them.
    constructor(statisticsTeam: StatisticsTeam, maxPoints: Int) : this() {
        arguments = Bundle().apply {
            putSerializable("statisticsTeam", statisticsTeam)
            putInt("maxPoints", maxPoints)
        }
    }

    /**
     * requireArguments throws if no arguments were set; a missing key reads as 0.
     */
    private val maxPoints get() = requireArguments().getInt("maxPoints")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.statistics_single_points, container, false)
    }

    override fun onResume() {
        super.onResume()
        val pointsName = EventPreference.getInstance().getPointsName(context)
        val statisticsMyTeam = requireView().findViewById<TextView>(R.id.statisticsMyTeam)
        statisticsMyTeam.text = pointsName
        val pointName = "$pointsName (${getString(R.string.statistic_open)})"
        val statisticsTotal = requireView().findViewById<TextView>(R.id.statisticsTotal)
        statisticsTotal.text = pointName
        val statisticsIcon = requireView().findViewById<TextView>(R.id.statisticsPointsIcon)
        statisticsIcon.text = statisticsTeam.name
        // Example: with maxPoints 100, a team with 120 points shows "100" and then "+ 20" on the
        // next line, while 80 points shows "100".
        statisticsIcon.text = if (maxPoints < statisticsTeam.points) {
            "$maxPoints \n+ ${statisticsTeam.points - maxPoints}"
        } else maxPoints.toString()

        setUpPieChartPoints()
    }

    override fun animate() {
        val chartP = requireView().findViewById<PieChart>(R.id.chartPoints)
        chartP?.highlightValues(null)
        chartP?.animateXY(1000, 1000)
    }

    private fun setUpPieChartPoints() {
        val Qunitname = ArrayList<String>()
        val values = ArrayList<Int>()
        val colors = ArrayList<Int>()
        // A slice is added only for a positive count, so no empty slice is drawn. Example: 30 of
        // 100 gives [team 30, open 70]; 120 of 100 gives only the team slice; 0 points and a
        // maximum of 0 give no slices at all.
        if (statisticsTeam.points > 0) {
            Qunitname.add(statisticsTeam.name)
            values.add(statisticsTeam.points)
            colors.add(Color.rgb(51, 181, 229))
        }
        val points = maxPoints - statisticsTeam.points
        if (points > 0) {
            Qunitname.add(context!!.getString(R.string.statistic_open))
            values.add(points)
            colors.add(Color.rgb(160, 160, 160))
        }

        val chart = requireView().findViewById<PieChart>(R.id.chartPoints)
        // Raw values, not percentages, so the base formatter shows point counts.
        chart.setUsePercentValues(false)
        chart.isClickable = false
        chart.setHoleColorTransparent(true)
        chart.holeRadius = 60f
        chart.setDescription("")
        chart.isDrawHoleEnabled = true
        chart.isRotationEnabled = true
        chart.rotationAngle = 0f
        chart.setDrawSliceText(false)
        chart.setDrawCenterText(true)
        chart.centerText = ""
        chart.setCenterTextColor(ContextCompat.getColor(context!!, R.color.white))
        if (Util.isTablet(context)) {
            chart.setCenterTextSize(26f)
        } else {
            chart.setCenterTextSize(26f)
        }
        chart.data = setPieData(Qunitname, values, colors)
        chart.visibility = View.VISIBLE
        chart.invalidate()
        // Clears any selection so that no slice starts highlighted.
        chart.highlightValues(null)
        val legend = chart.legend
        legend.isEnabled = false
    }

}
