/*
 * Sets the quest's speech language from the selected language setting and then speaks. If
 * setLanguage fails, an alert is shown first, and its callback speaks afterwards.
 */
package com.caltelin.tabgame

import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.Util

import java.util.Locale

internal class StartUpTtsRunnable(val quest: Quest) : Runnable {

  override fun run() {
    // myTTS must already be set when this runs.
    if (quest.myTTS!!.setLanguage(Locale(SettingsPreference.getSelectedLanguage()))) {
      quest.textToSpeech()
    } else {
      Util.showAlertOkayWithoutTitle(quest, quest.getString(R.string.dialog_language_not_available), StartUpTtsCallback(this))
    }
  }
}
