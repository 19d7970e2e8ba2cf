/*
 * Shows one team's distance as a single-bar chart page among the single-team statistics pages. The
 * team is read from the arguments through the base class getter. On each resume, a distance of
 * zero or less hides the legend, chart layout and bar label; any positive distance instead builds
 * the chart. setBarData turns the distance into one bar whose value label reads in kilometres.
 * animate replays the bar's growth on demand.
 */
package com.caltelin.tabgame.views.statistics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvario.core.DorvarioCoreApplication
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.ValueFormatter
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.system.Util
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

/**
 * The team is passed through the constructor into the arguments, so a fragment recreated by the
 * system through the no-argument constructor still has its team to show.
 */
class StatisticsSingleDistanceFragment() : StatisticsSingleItemFragment() {

    constructor(statisticsTeam: StatisticsTeam) : this() {
        // The key must match the one the base class getter reads.
        arguments = Bundle().apply { putSerializable("statisticsTeam", statisticsTeam) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.statistics_single_distance, container, false)
    }

    override fun onResume() {
        super.onResume()
        val distance = statisticsTeam.distance
        // Only a positive distance reaches setUpBarChartDistance, so no empty bar is ever drawn.
        if (distance <= 0) {
            val statisticsSingleLegend = requireView().findViewById<TextView>(R.id.statisticsSingleLegend)
            statisticsSingleLegend.visibility = View.GONE
            val chartLayout = requireView().findViewById<RelativeLayout>(R.id.chartLayout)
            chartLayout.visibility = View.GONE
            val statisticsBar = requireView().findViewById<TextView>(R.id.statisticsBar)
            statisticsBar.visibility = View.GONE
        } else {
            setUpBarChartDistance()
        }
    }

    override fun animate() {
        val chartD = requireView().findViewById<BarChart>(R.id.chartDistance)
        // Grows the bar along the y axis over 2500 ms; requireView throws if the view does not
        // exist at the time of the call.
        chartD?.animateY(2500)
    }

    private fun setUpBarChartDistance() {
        val value = statisticsTeam.distance
        val color = Color.rgb(0, 238, 118)

        val chart = requireView().findViewById<BarChart>(R.id.chartDistance)
        // Description, touch, highlighting, all three axes and the legend are turned off, leaving
        // only the bar and its value label.
        chart.setDescription("")
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)
        chart.isHighlightEnabled = false
        chart.setTouchEnabled(false)
        val xAxis = chart.xAxis
        xAxis.isEnabled = false
        val left = chart.axisLeft
        left.isEnabled = false
        val right = chart.axisRight
        right.isEnabled = false
        chart.data = setBarData("dist", value, color)
        val legend = chart.legend
        legend.isEnabled = false
        chart.visibility = View.VISIBLE
        // Forces a redraw so the new data appears at once.
        chart.invalidate()
    }

    /**
     * The label is the single x-label, here "dist", not the bar height; y becomes the one bar at
     * x-index 0.
     */
    private fun setBarData(label: String, y: Double, color: Int): BarData {
        val alEntries = ArrayList<BarEntry>()
        alEntries.add(BarEntry(y.toFloat(), 0))
        val bardataset = BarDataSet(alEntries, "")
        // Leaves 20 percent of the bar's slot as empty space.
        bardataset.setBarSpacePercent(20f)
        val colorsBars = ArrayList<Int>()
        colorsBars.add(color)
        bardataset.colors = colorsBars

        val barDataSets = ArrayList<BarDataSet>()
        barDataSets.add(bardataset)
        val alLabels = ArrayList<String>()
        alLabels.add(label)

        val result = BarData(alLabels, barDataSets)
        result.setValueFormatter(object : ValueFormatter {
            lateinit var mFormat: DecimalFormat
            var otherSymbols = DecimalFormatSymbols(Locale.getDefault())
            var formatString = "0.###"
            // Pattern 0.### keeps up to three decimals with a dot separator in every locale, so
            // 12.3456 is shown as "12.346 km" and 5.0 as "5 km"; the format is rebuilt on each
            // call.
            override fun getFormattedValue(value: Float): String {
                otherSymbols.decimalSeparator = '.'
                mFormat = DecimalFormat(formatString, otherSymbols)
                return mFormat.format(value.toDouble()) + " km"
            }
        })
        // The !! throws if the core application has no current activity.
        result.setValueTextColor(ContextCompat.getColor(DorvarioCoreApplication.getCurrentActivity()!!, R.color.white))
        // Tablets get the tablet text size constant; other devices get the standard one.
        if (Util.isTablet(context)) {
            result.setValueTextSize(Constants.STATISTIC_TEXTSIZE_TABLET.toFloat())
        } else {
            result.setValueTextSize(Constants.STATISTIC_TEXTSIZE.toFloat())
        }
        return result
    }

}
