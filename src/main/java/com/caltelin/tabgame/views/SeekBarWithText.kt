/*
 * Seek bar that treats its progress as a duration in milliseconds and keeps a separate label
 * positioned over the thumb, showing that duration as text. The label is attached with
 * setTextView, which takes over the label's own RelativeLayout params. From then on, each onDraw
 * rewrites the label's text and moves its left margin to the thumb's horizontal centre.
 */
package com.caltelin.tabgame.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import org.joda.time.Interval
import org.joda.time.Period
import org.joda.time.PeriodType

class SeekBarWithText(context: Context, attrSet: AttributeSet) : AppCompatSeekBar(context, attrSet) {

    companion object {
        private val LOG_TAG = SeekBarWithText::class.java.simpleName

        /**
         * Shows at most the two largest non-zero units, but seconds are appended even when zero if
         * fewer than two units were added before them. For example, 90061000 gives "1 d 1 h",
         * 61000 gives "1 m 1 s", 3600000 gives "1 h 0 s" and 0 gives "0 s". Leftover milliseconds
         * are dropped.
         */
        fun getTimeText(millisUntilFinished: Long): String {
            val interval = Interval(0, millisUntilFinished)
            val period = Period(interval, PeriodType.yearMonthDayTime())

            // At most two units are shown
            var built = 0

            val stringBuilder = StringBuilder()

            if (period.years > 0) {
                stringBuilder.append(period.years)
                stringBuilder.append(" Y ")
                built = 1
            }
            if (period.months > 0 && built < 2) {
                built++
                stringBuilder.append(period.months)
                stringBuilder.append(" M ")
            }
            if (period.days > 0  && built < 2) {
                built++
                stringBuilder.append(period.days)
                stringBuilder.append(" d ")
            }
            if (period.hours > 0  && built < 2) {
                built++
                stringBuilder.append(period.hours)
                stringBuilder.append(" h ")
            }
            if (period.minutes > 0  && built < 2) {
                built++
                stringBuilder.append(period.minutes)
                stringBuilder.append(" m ")
            }
            // The >= lets a zero seconds value print, so the result is never empty.
            if (period.seconds >= 0  && built < 2) {
                stringBuilder.append(period.seconds)
                stringBuilder.append(" s ")
            }

            // Removes the trailing space left by the last unit.
            return stringBuilder.toString().trim { it <= ' ' }
        }
    }

    private var seekBarThumb: Drawable? = null

    private var mTextView: TextView? = null

    /**
     * Used only until setTextView replaces it with the label's own params object.
     */
    private var lParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

    private var density = 1.0

    init {
        try {
            density = resources.displayMetrics.density.toDouble()
        } catch (e: NullPointerException) {
            Log.e(LOG_TAG, "Error getting density", e)
        }

        // Places the label above the view whose id this bar has at construction time.
        lParams.addRule(RelativeLayout.ABOVE, id)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // seekBarThumb holds the drawable last passed to setThumb; while it is null, only the bar
        // itself is drawn.
        if (seekBarThumb == null) {
            return
        }
        if (mTextView != null) {
            mTextView!!.text = getTimeText(progress.toLong())

            val bounds = seekBarThumb!!.bounds

            // Only the left margin tracks the thumb; the other margins keep their current values.
            lParams.setMargins(bounds.centerX(), lParams.topMargin, lParams.rightMargin, lParams.bottomMargin)
            mTextView!!.layoutParams = lParams
        }
    }

    override fun setThumb(thumb: Drawable) {
        super.setThumb(thumb)
        seekBarThumb = thumb
    }

    fun setTextView(textView: TextView) {
        mTextView = textView

        // The label must sit in a RelativeLayout, otherwise this cast throws ClassCastException.
        // Later draws then edit the label's own params object, so the ABOVE rule from init no
        // longer applies.
        lParams = textView.layoutParams as RelativeLayout.LayoutParams
    }
}
