package com.caltelin.tabgame.system

import android.app.Activity
import android.content.Intent
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.FileDownloadResponse
import com.dorvario.client.download.IServerFile
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.client.interfaces.Response
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.CallbackAny
import com.dorvario.core.utils.UtilStorage
import com.dorvario.vidinoti.UtilsVidinoti
import com.dorvario.vidinoti.models.DorvarioQR
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.activities.BrandableActivity
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventCoinsResponse
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.usecasecontroller.eventcontroller.EventCoinsRequestController
import com.caltelin.tabgame.usecasecontroller.eventcontroller.ReadNewEventController
import com.caltelin.tabgame.usecasecontroller.eventcontroller.UpdateBrandingController
import com.caltelin.tabgame.websockets.WebSocketMaster
import java.io.File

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
            chooseEvent(eventId)
            EventPreference.getInstance().saveEventResponse(event, context)
            EventPreference.getInstance().setTsbForEventResponse(context)
            downloadEventFiles(event)
        }

        /**
         * Downloads the event's branding files and its custom coins. The event counts as branded once all its
         * branding files are there; the screen in front then shows them.
         */
        private fun downloadEventFiles(event: EventResponse) {
            val context = DorvarioCoreApplication.getAppContext()
            val brandingDir = UtilStorage.getPrivateDir() + Constants.PATH_BRANDING
            UtilStorage.deleteDirectory(brandingDir)
            EventPreference.getInstance().setIsEventBranded(false, context)
            SettingsPreference.setFilesDownloadCorrect(SettingsPreference.FILES_BRANDING_ZIP, false)
            val brandingFiles = ArrayList<IServerFile>()
            event.dataElement.getAsJsonArray("branding")?.forEach {
                brandingFiles.add(FileDownloadResponse(File(it.asString).name, brandingDir, 1L, SettingsPreference.getBaseUrl() + it.asString))
            }
            val client = FileDownloadClient(brandingFiles)
            client.setDownloadListener(object : SimpleDownloadListener() {
                override fun onDownloadFinished(countDownloaded: Int) {
                    EventPreference.getInstance().setIsEventBranded(countDownloaded > 0, context)
                    SettingsPreference.setFilesDownloadCorrect(SettingsPreference.FILES_BRANDING_ZIP, true)
                    val activity = DorvarioCoreApplication.getCurrentActivity()
                    if (activity is BrandableActivity) {
                        UpdateBrandingController(activity, activity.defaultBackgroundDrawableId, null).execute()
                    }
                }
            })
            client.downloadAsync()

            EventCoinsRequestController(DorvarioCoreApplication.getCurrentActivity(), CallbackAny<Response> { response ->
                if (response is EventCoinsResponse) {
                    FileDownloadClient(response.getCoinsList()).downloadAsync()
                }
            }, false).execute()
        }

        /**
         * Stores the event id as the selected one, e.g. the main event before GET_EVENT loads it. Another event than
         * the selected one drops the data of the old event and leaves its socket first.
         */
        fun chooseEvent(eventId: Int) {
            val context = DorvarioCoreApplication.getAppContext()
            if (eventId != SettingsPreference.getSelectedEvent()) {
                if (WebSocketMaster.getInstance().isLoggedIn) {
                    WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent())
                }
                SettingsPreference.clearEventBasedData(context)
                EventPreference.getInstance().setNewSelectedEvent(context, true)
            }
            SettingsPreference.storeSelectedEventID(eventId)
        }

        /**
         * Opens the scanner for an event QR code; handleActivityResult reads its result.
         */
        fun startQRScanner(activity: Activity) {
            UtilsVidinoti.startQRScanner(activity)
        }

        /**
         * @return the scanned code, or "" when the result is not a scanned code
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): String {
            return UtilsVidinoti.handleQRResult(requestCode, resultCode, intent)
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
