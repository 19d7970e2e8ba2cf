/*
 * A ViewPager that can limit swiping to one direction or block it entirely. Both onTouchEvent and
 * onInterceptTouchEvent pass through isSwipeAllowed. ALL and NONE decide at once, while LEFT and
 * RIGHT compare each move with the previous x. Once a move goes the disallowed way, the rest of
 * the gesture is refused until the next ACTION_DOWN resets allowSwipe and currentXValue.
 */
package com.caltelin.tabgame.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    companion object {
        private val LOG_TAG = CustomViewPager::class.java.simpleName
    }

    private var currentXValue: Float = 0.toFloat()
    var allowedDirection = SwipeDirection.ALL
    private var allowSwipe: Boolean = true

    enum class SwipeDirection {
        ALL, LEFT, RIGHT, NONE
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // When swiping is refused, super never sees the event and false is returned.
        return this.isSwipeAllowed(event) && super.onTouchEvent(event)

    }
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return this.isSwipeAllowed(event) && super.onInterceptTouchEvent(event)
    }

    private fun isSwipeAllowed(event: MotionEvent?): Boolean {
        if (allowedDirection == SwipeDirection.ALL) return true;

        if (allowedDirection == SwipeDirection.NONE) return false;

        // A down event always passes and starts a new gesture from its x.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            allowSwipe = true;
            currentXValue = event.x;
            return true;
        } else if (event != null && event.action == MotionEvent.ACTION_MOVE) {
            try {
                val diffX = event.x - currentXValue
                // The difference is measured from the previous move, not from the down point: with
                // RIGHT, x going from 100 to 110 gives 10 and blocks the gesture.
                if (diffX > 0 && allowedDirection == SwipeDirection.RIGHT) {
                    // swipe from RIGHT to LEFT  not allowed
                    allowSwipe = false;
                } else  if (diffX < 0 && allowedDirection == SwipeDirection.LEFT) {
                    // swipe from LEFT to RIGHT  not allowed
                    allowSwipe = false;
                }
                // Updated on every move so each difference is incremental.
                currentXValue = event.x;
            } catch (exception: Exception) {
                Log.e(LOG_TAG, "", exception)
            }

        }
        // Other actions, such as up or cancel, return whatever the gesture last decided.
        return allowSwipe;
    }
}
