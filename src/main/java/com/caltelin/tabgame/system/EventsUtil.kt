package com.caltelin.tabgame.system

import android.app.Activity
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.vidinoti.models.DorvarioQR
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.usecasecontroller.eventcontroller.ReadNewEventController
import com.caltelin.tabgame.websockets.WebSocketMaster

/**
 * Selecting the event to play.
 */
class EventsUtil {

    companion object {

        /**
         * Stores the event as the selected one. Choosing another event than the selected one drops the data of the
         * old event and leaves its socket first.
         */
        fun chooseEvent(event: EventResponse) {
            val context = DorvarioCoreApplication.getAppContext()
            val eventId = event.eventId.toInt()
            if (eventId != SettingsPreference.getSelectedEvent()) {
                if (WebSocketMaster.getInstance().isLoggedIn) {
                    WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent())
                }
                SettingsPreference.clearEventBasedData(context)
                EventPreference.getInstance().setNewSelectedEvent(context, true)
            }
            SettingsPreference.storeSelectedEventID(eventId)
            EventPreference.getInstance().saveEventResponse(event, context)
            EventPreference.getInstance().setTsbForEventResponse(context)
        }

        /**
         * Reads the event of a QR code from the server and chooses it. The callback gets the event, or null when it
         * could not be read.
         */
        fun readNewEventQRCode(activity: Activity, qr: DorvarioQR, showProgress: Boolean, callback: CallbackResponse<EventResponse>) {
            ReadNewEventController(activity, qr, showProgress, CallbackAny<EventResponse> { event ->
                if (event != null) {
                    chooseEvent(event)
                }
                callback.call(event)
            }).execute()
        }

        /**
         * Reads the waypoint id of a waypoint QR code ("qr_<id>" or "wp_<id>"); "0" for any other code.
         */
        fun readWaypointIdFromQRCode(basicQR: String): String {
            val id = basicQR.removePrefix("qr_").removePrefix("wp_")
            return if (id != basicQR && id.toIntOrNull() != null) id else "0"
        }
    }
}
