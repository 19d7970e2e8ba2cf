/*
 * Base class of the single-team statistics pages. Each page stores its team in the arguments, and
 * the getter here reads it back, so a page recreated by the system still has it. setPieData turns
 * parallel lists of labels, values and colours into formatted pie data for the subclasses, and
 * each subclass supplies its own animate.
 */
package com.caltelin.tabgame.views.statistics

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.utils.ValueFormatter
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.system.Util
import java.util.ArrayList

abstract class StatisticsSingleItemFragment : Fragment() {

    /** The team each page's constructor puts in its arguments, so a recreated page still has it. */
    protected val statisticsTeam get() = requireArguments().getSerializable("statisticsTeam") as StatisticsTeam

    /**
     * Pairs each label with the value at the same index as entry x-index i; yVals1 must be at
     * least as long as qXVals or indexing throws. Example: labels [A, open] with values [30, 70]
     * give entries (30, 0) and (70, 1).
     */
    protected fun setPieData(qXVals: ArrayList<String>, yVals1: ArrayList<Int>, mColors: ArrayList<Int>): PieData {
        val xVals = ArrayList<String>()
        val yVals = ArrayList<Entry>()
        var i = 0
        val size = qXVals.size
        while (i < size) {
            xVals.add(qXVals[i])
            yVals.add(Entry(yVals1[i].toFloat(), i))
            i++
        }

        val pieDataSet = PieDataSet(yVals, "")
        pieDataSet.sliceSpace = 3f
        pieDataSet.colors = mColors

        val result = PieData(xVals, pieDataSet)
        result.setValueFormatter(object : ValueFormatter {
            // Shows whole numbers only, so 30.0 reads "30" and fractions are truncated.
            override fun getFormattedValue(value: Float): String = value.toInt().toString()
        })
        // context!! throws when the fragment is not attached.
        result.setValueTextColor(ContextCompat.getColor(context!!, R.color.white))
        if (Util.isTablet(context)) {
            result.setValueTextSize(Constants.STATISTIC_TEXTSIZE_TABLET.toFloat())
        } else {
            result.setValueTextSize(Constants.STATISTIC_TEXTSIZE.toFloat())
        }
        result.setValueTextColor(Color.WHITE)
        return result
    }

    /**
     * Each page replays its own chart animation here.
     */
    abstract fun animate()

}
