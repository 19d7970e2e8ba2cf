/*
 * Consumes every touch, so the view's own touch handling never runs.
 */
package com.caltelin.tabgame

import android.view.MotionEvent
import android.view.View

internal object QuestTimerTouchListener : View.OnTouchListener {
  override fun onTouch(view: View, event: MotionEvent): Boolean = true
}
