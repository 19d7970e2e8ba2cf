/*
 * Alert callback from StartUpTtsRunnable that makes its quest speak anyway.
 */
package com.caltelin.tabgame

import com.dorvario.core.callbacks.Callback

internal class StartUpTtsCallback(private val runnable: StartUpTtsRunnable) : Callback {

  override fun call() {
    runnable.quest.textToSpeech()
  }

}
