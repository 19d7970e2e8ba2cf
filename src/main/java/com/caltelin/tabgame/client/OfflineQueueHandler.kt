/*
 * Handles the outcome of queued offline requests. Successful event-update responses are parsed,
 * and only those for the currently selected event are processed further. Each one is compared with
 * the stored copy to detect an event reset or a newly solved combat spot, then saved, and the
 * current screen and the event timers are refreshed. Error responses with specific error codes
 * show alerts. All screen work goes through the handler's currentActivity and runOnMainThread
 * members, so UI calls happen on the main thread.
 */
package com.caltelin.tabgame.client

import android.content.Context
import android.content.Intent
import android.util.Log
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.responses.CoreResponse
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreActivity
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.callbacks.CallbackAny
import com.google.gson.JsonObject
import com.caltelin.tabgame.BaseActivity
import com.caltelin.tabgame.Player
import com.caltelin.tabgame.Quest
import com.caltelin.tabgame.R
import com.caltelin.tabgame.exceptions.ResponseException
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.response.EventResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.timer.DorvarioTimerManager

/**
 * Keeps no state of its own; everything it reads or writes goes through preference singletons and
 * whatever activity is current.
 */
class OfflineQueueHandler
(): OfflineQueueHandlerInterface<CoreResponse>
{
    companion object
    {
        private val LOG_TAG =  OfflineQueueHandler::class.java.simpleName

    }

    override fun onWorkerSuccess(request: OfflineRequestObjectInterface, response: CoreResponse) {

        // Only UPDATE_EVENT requests get a reaction; successful responses for any other request
        // name are ignored.
        when(request.requestName)
        {
            UseCase.UPDATE_EVENT.requestName -> caseUpdateEvent(response.json)
        }

    }

    override fun onException(request: OfflineRequestObjectInterface, exception: ClientException) {

    }

    override fun onErrorResponse(request: OfflineRequestObjectInterface, errorResponse: ErrorResponse) {

        // Codes are matched against the values of the errors map, not its keys; the branches are
        // exclusive, so a response carrying both codes only shows the photographer alert.
        if (errorResponse.errors.containsValue ("no_access_for_photographers"))
        {
            // Read once, so the alert is tied to the activity that was current when the error
            // arrived.
            val currentActivity = this.currentActivity

            runOnMainThread(currentActivity, CallbackAny {

                // Confirming the alert flags the quest list to be reloaded the next time it is
                // retrieved.
                Util.showAlertOkay(currentActivity as Context?, it.getString(R.string.error_code_no_access_for_photographers),
                        "",
                        Callback { QuestListPreference.shouldUpdateNextTime = true },
                        false)
            })
        }

        else if(errorResponse.errors.containsValue("max_points_reached")){

            Log.w(LOG_TAG, "Max Points reached")
            val currentActivity = this.currentActivity

            // The max-points alert only appears while a Quest screen is in front; anywhere else
            // the warning is only logged.
            if(currentActivity is Quest) {
                runOnMainThread(currentActivity, CallbackAny {
                    Util.showAlertOkayWithoutTitle(it as Context,
                            it.getString(R.string.error_code_max_points_reached),
                            Callback { it.onBackPressed() })
                })
            }
        }
    }

    override fun onAuthException(request: OfflineRequestObjectInterface, exception: AuthFailedException, errorResponse: ErrorResponse?) {
        // Posts an empty callback, so an auth failure has no visible effect in this handler.
        runOnMainThread(this.currentActivity, CallbackAny { })
    }

    // Parses the response, then filters it by the selected event. It checks for a reset or a
    // combat-spot change, persists the response, refreshes the BaseActivity UI, and restarts the
    // update loop.
    private fun caseUpdateEvent(response: JsonObject) {

        var event: EventResponse? = null
        try
        {
            // A parse failure leaves event null, and the whole update is skipped.
            event = EventResponse(response)
        }
        catch (e: ResponseException)
        {
            Log.e(LOG_TAG, "Could not parse json to EventResponse.", e)
        }

        if (event != null) {

            var currentEventId = 0
            try
            {
                // A non-numeric id leaves currentEventId at 0, so the response is only processed
                // if the selected event id is also 0.
                currentEventId = event.eventId.toInt()
            }
            catch (e: NumberFormatException)
            {
                Log.e(LOG_TAG, "Could not read event id", e)
            }

            //================================================================================
            // general checks
            //================================================================================

            var baseActivity: BaseActivity? = null
            // Any exception below is logged and swallowed, so a failing step silently skips every
            // later one, including the timer restart.
            try {
                // only the currently selected event is handled here

                if (SettingsPreference.getSelectedEvent() == currentEventId) // we were on this event
                {

                    if (this.currentActivity is BaseActivity) {
                        baseActivity = this.currentActivity as BaseActivity
                    }


                    val localEvent = EventPreference.getInstance().eventResponse

                    // Without a stored event, as on the first update, the comparisons are skipped
                    // and the response is just saved.
                    if (localEvent != null) {

                        // check if event has been reset and clean user info
                        if (localEvent.lastEventResetTimestamp != event.lastEventResetTimestamp) {
                            // A changed reset timestamp takes precedence over combat-spot changes.
                            // resetEvent saves the response itself, so returning here also skips
                            // the UI refresh and the loop restart below.
                            resetEvent(event)
                            return // nothing more to do

                        } else if (localEvent.lastCSTime.equals(event.lastCSTime, ignoreCase = true).not()) {
                            // update the combat spots
                            Log.e(LOG_TAG, "A new combat Spot has been solved")

                            // Without a BaseActivity (e.g. app in background) the list is
                            // loaded anew the next time it is retrieved.
                            if (baseActivity != null) {
                                // LoadNewList fetches the waypoints again right away. The
                                // lastCSTime comparison above ignores case, so a difference in
                                // letter case alone triggers nothing.
                                QuestListPreference.retrieveWaypointList(baseActivity,
                                        LoadingBehavior.LoadNewList,
                                        WaypointResponseCallback(baseActivity), false)
                            } else {
                                QuestListPreference.shouldUpdateNextTime = true
                            }
                        }
                    }

                    // Saved after the comparisons, so the next update is compared against this
                    // response.
                    EventPreference.getInstance().saveEventResponse(event, this.currentActivity as Context?)
                    EventPreference.getInstance().setTsbForEventResponse(this.currentActivity as Context?)

                    if (baseActivity != null) {
                        runOnMainThread(baseActivity, CallbackAny {

                            it.showTestDialog()
                            it.checkFinishText()
                            it.checkEventTimer()
                            QuestListPreference.evaluateEventTimeReachedTimer()
                        })
                    }

                    // Restarted for every handled update of the selected event, whether or not
                    // anything changed.
                    DorvarioTimerManager.restartEventUpdateLoop()

                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "Some strange exception occurred!", e)
            }
        }
    }

    /**
     * Event has been reset, this means clean up all old data and return to init state
     */
    private fun resetEvent(eventResponse: EventResponse) {

        // Clears event-based settings, stores the event id again, saves the response and sets the
        // event-update time to 0. On a BaseActivity it also drops chat messages and returns to the
        // Player screen.
        Log.e(LOG_TAG, "Event has been reset!")

        //clear the current persistent event based data
        SettingsPreference.clearEventBasedData(this.currentActivity as Context?)
        //reset the event based attribute here

        SettingsPreference.storeSelectedEventID(Integer.parseInt(eventResponse.eventId))

        EventPreference.getInstance().saveEventResponse(eventResponse, this.currentActivity as Context?)
        EventPreference.getInstance().setCurrentTimeMillisForEventUpdate(this.currentActivity as Context?, 0)

        val baseActivity = this.currentActivity

        if (baseActivity is BaseActivity) {

            val activity = baseActivity

            //drop all old messages and chatMessage lists
            activity.clearChatMessages(true)

            runOnMainThread(baseActivity, CallbackAny {
                // return to the player screen, clearing the activities above it

                val intent = Intent(activity, Player::class.java)
                // With CLEAR_TOP, if a Player activity is already in the task, the activities
                // above it are finished instead of a new screen being stacked on top.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                it.startActivity(intent)
            })
        }
    }

}
