/*
 * Sends a media file as the solution for one waypoint and applies the verdict locally. The
 * constructor fixes the progress flag, which depends on the use case, and builds a parameter
 * holder from the waypoint id, the check time and the file name. On success the returned status
 * and tries, plus the check time, are written to the waypoint. On an offline failure the quest is
 * solved locally through OfflineUtil, but only while the event is active. Both paths end in
 * postSolveMediaSolution, which saves the waypoint, shows feedback, runs the subclass's upload
 * controller and refreshes the view.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller

import android.app.Activity
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.response.SolveQuestResponse
import com.caltelin.tabgame.system.OfflineUtil
import com.caltelin.tabgame.system.SoundUtil
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.usecasecontroller.SolveRequestParamsHolder
import java.io.File

abstract class AbstractSendMediaSolutionController<US : UploadSolutionFileController>(activity: Activity, private val waypointId: Int, file: File) : AbstractServerRequestController<SolveQuestResponse>(activity) {
    private val showProgress: Boolean

    private val paramHolder: SolveRequestParamsHolder

    override fun getParamHolder(): SolveRequestParamsHolder = paramHolder

    private val pathOfFileToUpload: String

    override fun getPathOfFileToUpload(): String = pathOfFileToUpload

    /**
     * Check if we force a sync.
     * Then use another UseCase.
     *
     * @return The UseCase of the solve request
     */
    protected final override fun getUseCase(): UseCase {
        return if (EventPreference.getInstance().getEventResponse().forceToSyncWithServer()) UseCase.SOLVE_WP_FORCE else UseCase.SOLVE_WP
    }

    override fun getShowProgress(): Boolean {
        return showProgress
    }

    /**
     * This is supplied by the subclass and executed only after the solve result has been shown, so
     * the file upload comes after the solve request.
     */
    protected abstract val uploadController: US

    override fun createResponse(jsonObject: JsonObject?): SolveQuestResponse {
        return SolveQuestResponse(jsonObject)
    }

    override fun onSuccess(response: SolveQuestResponse) {
        // If the waypoint cannot be found, the response is ignored: no feedback, no upload and no
        // view update.
        getWaypoint(waypointId)?.let { waypoint ->
            waypoint.setStatus(response.getStatus()) // get the new status
            waypoint.setTries(response.getTries())
            waypoint.setQuestCheckOutDate(checkTime)
            postSolveMediaSolution(waypoint, response.getServerMessage(activity))
        }
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        // Reloads the waypoint list after the base error handling; onAfterError then closes the
        // current activity.
        super.onErrorResponse(errorResponse)
        refreshWaypointList()
    }

    protected override fun onAfterError(errorResponse: ErrorResponse) {
        finishCurrentActivity()
    }

    override fun onOfflineException(offlineException: OfflineException): Boolean {
        // With a forced sync nothing is solved offline, and only the base handling runs.
        if (EventPreference.getInstance().getEventResponse().forceToSyncWithServer()) {
            return super.onOfflineException(offlineException)
        }
        // This call also updates the event's active state; a false result means the event is
        // inactive, and the user only gets an alert.
        if (EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(activity)) {
            val waypoint: WaypointDB? = getWaypoint(waypointId)
            val serverMessage = OfflineUtil.solveQuest(TabtourApp.getAppContext(), waypoint, checkTime)
            if (waypoint != null) {
                postSolveMediaSolution(waypoint, serverMessage)
            }
        } else {
            Util.showAlertOkay(activity,
                    activity!!.getResources().getString(R.string.error_code_event_is_inactive), "")
        }
        return super.onOfflineException(offlineException)
    }

    private fun postSolveMediaSolution(waypoint: WaypointDB, message: String) {
        QuestListPreference.updateWaypointAfterSolving(waypoint)
        // A non-empty server or offline message replaces the built-in feedback and no sound plays.
        // The waypoint is still saved, the upload still runs and the view is still refreshed.
        if (message.length > 0) {
            Util.showAlertOkayWithoutTitle(activity, message)
        } else if (waypoint.getStatus() !== WaypointStatus.geloest) {
            if (hasWrongAfterAnswer(waypoint)) {
                showAfterAnswerText(waypointId,
                        true)
            } else {
                val title: String = activity.getString(R.string.solve_wrong_solution)
                val message2: String = activity.getString(R.string.correct_was_media)
                Util.showAlertOkay(TabtourApp.getCurrentActivity(), message2, title)
            }
            SoundUtil.createAndStartQuestFinalFail(activity)
        } else {
            if (hasRightAfterAnswer(waypoint)) {
                showAfterAnswerText(waypointId,
                        false)
            } else {
                showCorrectAnswerDialog(uiFeedbackResourceId)
            }
            SoundUtil.createAndStartQuestSolvedSound(activity)
        }
        postSendingSolution()
        updateViewAfterSolving(waypointId)
    }

    private fun postSendingSolution() {
        uploadController.execute()
    }

    protected abstract val uiFeedbackResourceId: Int

    /**
     * Prepare a Request for sending a media file as solution to the server.
     *
     * @param activity Activity
     * @param waypointId Id of the Waypoint
     * @param file The File of the Media
     */
    init {
        this.file = file
        // getUseCase is final, so calling it during init uses this class's choice; the progress
        // indicator is shown only for the forced-sync use case.
        showProgress = getUseCase() === UseCase.SOLVE_WP_FORCE
        // checkTime is sent with the request and is later stored as the waypoint's checkout date,
        // so both carry the same time.
        paramHolder = SolveRequestParamsHolder(activity, waypointId, checkTime, file.name)
        pathOfFileToUpload = ""
    }
}
