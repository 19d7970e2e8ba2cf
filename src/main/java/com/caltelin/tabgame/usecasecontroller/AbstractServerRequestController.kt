/*
 * Base for use-case controllers that send one server request and react to its outcome. doWork
 * sends the subclass's getUseCase with the params from getParamHolder, merged with general params
 * (token, event id, app info, language, file info). It keeps the returned tag so cancelRequest can
 * cancel the request. The ResponseHandler methods below handle errors, auth failures and offline
 * cases, and subclasses hook in through onAfterError and onAfterOfflineException. It also holds
 * shared helpers for after-answer text, dialogs and the current Quest activity.
 */
package com.caltelin.tabgame.usecasecontroller

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.os.Build
import android.util.Log
import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.LocaleHelper
import com.dorvario.core.utils.StringHelper
import com.dorvario.webview.DorvarioWebView
import com.caltelin.tabgame.AbstractServiceActivity
import com.caltelin.tabgame.EasyLogin
import com.caltelin.tabgame.Quest
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.LoginUtil
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.viewadapter.IParamsHolder
import java.io.File

abstract class AbstractServerRequestController<Re : Response>(activity: Activity) : AbstractUseCaseController(activity), ResponseHandler<Re> {

    override fun getShowProgress(): Boolean = true

    /**
     * When true, onErrorResponse shows no alert and calls onAfterError at once.
     */
    protected open val doNotShowErrorResponse: Boolean = false

    /**
     * Set by subclasses. When it is non-null, getPathOfFileToUpload returns its path and
     * addGeneralParams adds its name and size to the request.
     */
    protected var file: File? = null

    /**
     * Assigned only in doWork, so it stays uninitialized until a request has been sent.
     */
    private lateinit var requestTag: String
    /**
     * Cache for checkTime. An empty value means the time has not been read yet.
     */
    private var checkTimeValue = ""

    /**
     * Null unless the activity is an AbstractServiceActivity.
     */
    protected val currentLocation: Location?
        get() = if (activity is AbstractServiceActivity) {
            (activity as AbstractServiceActivity).currentLocation
        } else {
            null
        }

    protected abstract fun getParamHolder(): IParamsHolder?

    protected abstract fun getUseCase(): UseCase

    /**
     * Returns the path of the file which should be uploaded.
     * @return empty String if there is no file.
     */
    override fun getPathOfFileToUpload(): String = if (file == null) "" else file!!.absolutePath

    override fun doWork() {
        // pullParams may give null, or there may be no holder at all. In both cases
        // addGeneralParams starts from an empty map.
        requestTag = RequestClient.sendRequest(getUseCase(), addGeneralParams(getParamHolder()?.pullParams()), this)
    }

    fun cancelRequest() {
        // Reading the lateinit tag before doWork would throw UninitializedPropertyAccessException.
        // This check turns an early cancel into a no-op.
        if (::requestTag.isInitialized) {
            RequestClient.cancelRequest(requestTag)
        }
    }

    override fun onWorkerSuccess(response: Re) {

    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        if(doNotShowErrorResponse) {
            onAfterError(errorResponse)
        } else {
            val errorBase = activity.getString(R.string.an_error_occured)
            val errors = errorResponse.errors
            val errorMessage: String
            // Only the value of the first error entry is shown. With no entries, the generic error
            // text is used instead.
            errorMessage = if (errors.isNotEmpty()) {
                errors.entries.iterator().next().value
            } else {
                errorBase
            }

            val dialogMessage = StringHelper.getErrorCodeString(DorvarioCoreApplication.getAppContext(), errorMessage, R.string::class.java)

            // onAfterError is passed as the dialog callback, so it runs from the alert rather than
            // right away.
            Util.showAlertOkayWithoutTitle(TabtourApp.getCurrentActivity() as Context, dialogMessage, object : Callback {
                override fun call() {
                    onAfterError(errorResponse)
                }
            })
        }
    }

    protected open fun onAfterError(errorResponse: ErrorResponse) {
    }

    override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {
        Log.e(LOG_TAG, "onAuthException", exception)
        // The token is deleted on every auth failure, whether or not an error response came with
        // it.
        SettingsPreference.deleteToken()

        if (errorResponse != null) {
            val errors = errorResponse.errors
            for (entry in errors.entries) {
                // Only an error under the key "permissing" also clears the event-based data.
                if (entry.key == "permissing") {
                    SettingsPreference.clearEventBasedData(DorvarioCoreApplication.getCurrentActivity() as Context)
                }
            }
        }
        // Login is started only when the controller's activity is not already EasyLogin.
        if (activity !is EasyLogin) {
            LoginUtil.startLoginActivity(DorvarioCoreApplication.getCurrentActivity())
        }
    }

    //Implementation for ResponseHandler.
    override fun onOfflineException(offlineException: OfflineException): Boolean {
        // Use cases with lazySending get no dialog and no onAfterOfflineException call. The super
        // result is returned in every case.
        if (!getUseCase().lazySending) {
            Log.d(LOG_TAG, "", offlineException)
            if (getUseCase().showOfflineMessage) {
                Util.showNotOnlineDialog(activity, object : Callback {
                    override fun call() {
                        onAfterOfflineException(offlineException)
                    }
                })
            } else {
                onAfterOfflineException(offlineException)
            }
        }

        return super.onOfflineException(offlineException)
    }

    protected open fun onAfterOfflineException(offlineException: OfflineException) {

    }

    override fun onException(exception: ClientException) {
        Log.e(LOG_TAG, "", exception)
    }

    /**
     * This method adds general parameters like eventId to the HashMap.
     * @param params   The params will be added to the general params.
     * @return the params with added general params.
     */
    private fun addGeneralParams(params: HashMap<String, String>? = HashMap()): HashMap<String, String> {
        // The default map applies only when the argument is omitted. doWork may pass null
        // explicitly, and that case is handled here.
        val returnParams = params ?: HashMap()

        // The token is added only for use cases that need authentication.
        if (getUseCase().needsAuthentication) {
            //Needed for Auth.
            returnParams[PARAM_TOKEN] = SettingsPreference.getToken()
        }

        // A caller's eventId and platform are kept, but appId and appVersion are always
        // overwritten. For example, params {eventId="7"} still send eventId "7".
        if (!returnParams.containsKey(PARAM_EVENT_ID)) {
            returnParams[PARAM_EVENT_ID] = SettingsPreference.getSelectedEvent().toString()
        }
        returnParams[PARAM_APP_IDENTIFIER] = TabtourApp.APP_IDENTIFIER
        returnParams[PARAM_APP_VERSION] = TabtourApp.APP_VERSION
        if (!returnParams.containsKey(PARAM_APP_PLATFORM)) {
            returnParams[PARAM_APP_PLATFORM] = "Android (" + Build.VERSION.RELEASE + ", " + Build.MODEL + ")"
        }

        var currentLanguage: String = SettingsPreference.getSelectedLanguage()

        // With no language chosen in settings, the current activity's locale language is used.
        if (currentLanguage.isEmpty()) {
            currentLanguage = LocaleHelper.getLocale(DorvarioCoreApplication.getCurrentActivity() as Context).language
        }

        // The legacy Hebrew code "iw" is sent as "he".
        if (currentLanguage == "iw")
            returnParams[PARAM_LANG] = "he"
        else
            returnParams[PARAM_LANG] = currentLanguage

        //Need to add some params based on the file to upload.
        if (file != null) {
            val fileName = file!!.name
            returnParams["filename"] = fileName
            // Integer division rounds down, so a 1500-byte file is sent as "1 KB" and a 500-byte
            // file as "0 KB".
            returnParams["fileSize"] = (file!!.length() / 1024).toString() + " KB"
        }

        return returnParams
    }

    /**
     * Read once per controller on first access, then the same server-time string is reused for
     * later calls.
     */
    protected val checkTime: String
        get() {
            if (checkTimeValue.isEmpty()) {
                checkTimeValue = EventPreference.getInstance().getCurrentServerTimeAsString(TabtourApp.getAppContext() as Context)
            }
            return checkTimeValue
        }

    /**
     * Creates the correct shown dialog.
     */
    fun showCorrectAnswerDialog(titleResId: Int) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(titleResId))
        // The only button just cancels the dialog.
        builder.setPositiveButton(activity.getString(R.string.ok)) { dialog, _ -> dialog.cancel() }
        Util.showDialogSafe(builder.create())
    }

    /**
     * @return true if the quest of [waypoint] has a right after-answer with plain text or a YouTube iframe.
     */
    fun hasRightAfterAnswer(waypoint: WaypointDB): Boolean {
        val quest = waypoint.quest
        return quest != null && hasAfterAnswer(quest.afterAnswerRight)
    }

    /**
     * @return true if the quest of [waypoint] has a wrong after-answer with plain text or a YouTube iframe.
     */
    fun hasWrongAfterAnswer(waypoint: WaypointDB): Boolean {
        val quest = waypoint.quest
        return quest != null && hasAfterAnswer(quest.afterAnswerWrong)
    }

    /**
     * @return true if the after-answer of [waypoint] has plain text or a YouTube iframe.
     */
    fun hasInfoAfterAnswer(waypoint: WaypointDB): Boolean {
        return hasAfterAnswer(waypoint.getAfterAnswer())

    }

    /**
     * True when the text left after removing HTML tags is not blank, or when it has a YouTube
     * iframe. For example, "<p> </p>" with no iframe gives false, because only a blank space
     * remains.
     */
    private fun hasAfterAnswer(afterAnswer: String?): Boolean {
        if (afterAnswer != null) {
            val plainText = Util.removeHtmlTags(afterAnswer)

            if (!plainText.isBlank() || DorvarioWebView.hasYoutubeIframe(afterAnswer)) {
                return true
            }
        }

        return false
    }

    /**
     * Lets the current [Quest] activity update its view for the solved waypoint.
     * @see showAfterAnswerText
     */
    open fun updateViewAfterSolving(waypointId: Int?) {

        // A null id changes nothing.
        if (waypointId == null)
            return

        val currentActivity = TabtourApp.getCurrentActivity()

        // Only a current Quest activity is updated. Any other activity is left as is.
        if (currentActivity is Quest) {
            currentActivity.updateViewAfterSolving(waypointId)
        }
    }

    /**
     * This method shows the afterAnswerText of the waypoint.
     * @see updateViewAfterSolving
     */
    fun showAfterAnswerText(waypointId: Int, isWrongAACText: Boolean) {
        Util.showAfterAnswerText(waypointId, isWrongAACText)
    }


    /**
     * Reloads the waypoint list if the event response forces a sync with the server.
     */
    fun refreshWaypointList() {
        // Comparing with true makes a missing eventResponse count as no forced sync.
        if (EventPreference.getInstance().eventResponse?.forceToSyncWithServer() == true) {
            QuestListPreference.retrieveWaypointList(activity, LoadingBehavior.LoadNewList)
        }
    }

    /**
     * Finishes the current activity if it is a visible [Quest].
     * @see updateViewAfterSolving
     */
    fun finishCurrentActivity() {
        val currentActivity = TabtourApp.getCurrentActivity()

        // A Quest that is not visible is left open.
        if (currentActivity is Quest && TabtourApp.isActivityVisible(currentActivity)) {
            currentActivity.finish()
        }
    }

    /**
     * Parameter keys used by addGeneralParams when it builds the request map.
     */
    companion object {
        private val LOG_TAG = AbstractServerRequestController::class.java.simpleName
        const val PARAM_LANG = "lang"
        const val PARAM_TOKEN = "token"
        const val PARAM_EVENT_ID = "eventId"

        const val PARAM_APP_IDENTIFIER = "appId"
        const val PARAM_APP_VERSION = "appVersion"
        const val PARAM_APP_PLATFORM = "platform"
    }

}
