/*
 * Lets the user start with a stored main event, continue with an event already selected, scan an
 * event QR code, or open the full event list. onCreate reads the main event from person settings,
 * labels the buttons and picks between the main and Continue buttons via updateMainEventButton.
 * Click listeners exist only between onResume and onPause, and each resume runs init, which checks
 * in any QR text that onActivityResult stored after a scan. Both the QR path and the button path
 * end by opening Player with CLEAR_TOP and finishing this screen. The button path first fetches
 * the event with a GET_EVENT server request and records it through EventsUtil.chooseEvent.
 */
package com.caltelin.tabgame

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.vidinoti.models.DorvarioQR
import com.google.gson.JsonObject
import com.caltelin.tabgame.activities.HomeBackgroundActivity
import com.caltelin.tabgame.preferences.PersonSettingsPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.system.EventsUtil
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController

class EasyEventSelection : HomeBackgroundActivity(), View.OnClickListener {

  /**
   * Overwritten in onCreate from person settings, then compared with the selected event and passed
   * to the event list.
   */
  private var mainEventId: Int = 1
  private var mainEventName = ""
  /**
   * Length limit for the main event's button label; swapped for the tablet limit in onCreate
   * before the label is built.
   */
  private var maxLength = Constants.EASY_EVENT_SELECTION_EVENT_NAME
  /**
   * QR text returned by a scan; empty means no check-in is pending.
   */
  private var qrCheckInAtStart = ""

  private var mainEvent: EventResponse? = null

  override fun getActivityTitle(): String {
    return ""
  }

  override fun getVisibilityOfFooterForDefaultBranding(): Int {
    return View.GONE
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.easy_event_selection)
    // Must run before the label below is built, since checkStringLength uses maxLength.
    if (DorvarioCoreApplication.isTablet()) {
      maxLength = Constants.EASY_EVENT_SELECTION_EVENT_NAME_TABLET
    }
    mainEventId = PersonSettingsPreference.getInstance().getMainEventId(this)
    mainEventName = PersonSettingsPreference.getInstance().getMainEventName(this)
    findViewById<Button>(R.id.easyEventMain).text = Util.checkStringLength(mainEventName, maxLength)
    findViewById<Button>(R.id.easyEventContinue).text = getString(R.string.easy_event_selection_continue)
    updateMainEventButton()
    // Runs after updateMainEventButton, so this resource flag hides the main button even when that
    // method made it visible.
    if (resources.getBoolean(R.bool.easyEventHideMain)) {
      findViewById<Button>(R.id.easyEventMain).visibility = View.GONE
    }
  }

  override fun onResume() {
    super.onResume()
    // Listeners are attached here and removed in onPause, so clicks are only handled while the
    // screen is resumed.
    findViewById<Button>(R.id.easyEventMain).setOnClickListener(this)
    findViewById<Button>(R.id.easyEventContinue).setOnClickListener(this)
    findViewById<Button>(R.id.easyEventScan).setOnClickListener(this)
    findViewById<Button>(R.id.easyEventList).setOnClickListener(this)
    (findViewById(com.caltelin.tabtracks.R.id.headerLoginButton) as View).setOnClickListener(this)

    // Runs on every resume; Android delivers an activity result before onResume, so a scan stored
    // by onActivityResult is read here.
    init()
  }

  override fun onPause() {
    super.onPause()
    findViewById<Button>(R.id.easyEventMain).setOnClickListener(null)
    findViewById<Button>(R.id.easyEventContinue).setOnClickListener(null)
    findViewById<Button>(R.id.easyEventScan).setOnClickListener(null)
    findViewById<Button>(R.id.easyEventList).setOnClickListener(null)
    (findViewById(com.caltelin.tabtracks.R.id.headerLoginButton) as View).setOnClickListener(null)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)

    // Only stores what EventsUtil extracts from the result; the check-in itself happens in init on
    // the next resume.
    qrCheckInAtStart = EventsUtil.handleActivityResult(requestCode, resultCode, intent)
  }

  override fun onClick(v: View) {
    // Vibrates for every click before dispatch, including ids not matched below.
    Util.singleButtonVibration(v.context)
    when (v.id) {
      R.id.easyEventMain -> {
        // Selects the main event before the fetch, whereas Continue below fetches without choosing
        // an event first.
        EventsUtil.chooseEvent(mainEventId)
        checkInEvent()
      }
      R.id.easyEventContinue -> checkInEvent()
      R.id.easyEventScan -> EventsUtil.startQRScanner(this)
      R.id.easyEventList -> {
        val eventListIntent = Intent(this@EasyEventSelection, Events::class.java)
        eventListIntent.putExtra("KEY_COMING_FROM_EASY_EVENT_SELECTION", true)
        eventListIntent.putExtra("KEY_MAIN_EVENT_ID", mainEventId)
        startActivity(eventListIntent)
      }
      com.caltelin.tabtracks.R.id.headerLoginButton -> LoginUtil.startLoginActivity(this)
    }
  }

  private fun init() {
    if (qrCheckInAtStart.isNotEmpty()) {
      Log.d("EasyEventSelection", "qrCheckInAtStart: $qrCheckInAtStart")
      EventsUtil.readNewEventQRCode(this, DorvarioQR(this, qrCheckInAtStart), true, object : CallbackResponse<EventResponse> {
        override fun call(eventResponse: EventResponse?) {
          if (eventResponse != null) {
            val intent = Intent(this@EasyEventSelection, Player::class.java)
            // CLEAR_TOP removes activities above an existing Player instance; finish then drops
            // this screen from the back stack.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
          } else {
            // Clearing the text stops the next resume from reading the same QR code again; on
            // success no clear is needed because the activity finishes.
            qrCheckInAtStart = ""
          }
        }
      })
    }
  }

  private fun checkInEvent() {
    // On a null event nothing happens and the user stays on this screen; otherwise the fetched
    // event is recorded before Player opens.
    val request = object : SimpleServerRequestController<EventResponse>(this@EasyEventSelection, UseCase.GET_EVENT, object : CallbackResponse<EventResponse> {
      override fun call(event: EventResponse?) {
        if (event != null) {
          EventsUtil.chooseEvent(event)
          checkInEventDone()
        }
      }
    }) {
      override fun createResponse(json: JsonObject?): EventResponse {
        return EventResponse(json!!)
      }
    }
    request.executeSimpleRequest()
  }

  private fun checkInEventDone() {
    val intent = Intent(this@EasyEventSelection, Player::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    startActivity(intent)
    finish()
  }

  private fun updateMainEventButton() {
    // Example with mainEventId 3 and a logged-in user: a selection of 5 shows Continue, while 3, 0
    // or 1 show the main button, as does being logged out. A null selection for a logged-in user
    // matches none of the clauses, so Continue is shown.
    val selected = SettingsPreference.getSelectedEvent()
    // Offer "continue" only for a logged-in user with another event than the main one selected
    if ((selected != null && selected == mainEventId)
        || (selected != null && selected == 0)
        || (selected != null && selected == 1)
        || !SettingsPreference.isLoggedIn()) {
      findViewById<TextView>(R.id.easyEventIntro).text = getString(R.string.easy_event_selection_intro)
      findViewById<Button>(R.id.easyEventMain).visibility = View.VISIBLE
      findViewById<Button>(R.id.easyEventContinue).visibility = View.GONE
    } else {
      findViewById<TextView>(R.id.easyEventIntro).text = getString(R.string.easy_event_selection_intro_continue)
      findViewById<Button>(R.id.easyEventMain).visibility = View.GONE
      findViewById<Button>(R.id.easyEventContinue).visibility = View.VISIBLE
    }
  }
}
