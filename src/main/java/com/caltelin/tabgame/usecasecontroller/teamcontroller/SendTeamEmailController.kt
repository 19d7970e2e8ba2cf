/*
 * Sends the team's email addresses to the server as one comma-joined parameter for the
 * SET_TEAM_EMAIL use case, with no progress indicator. The base controller calls these overrides:
 * it reads the use case and parameters, builds the response from the reply JSON, then calls
 * onSuccess or onOfflineException. Both outcomes clear the cached event's email-change permission
 * and save it.
 */
package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity

import com.dorvario.client.exceptions.OfflineException
import com.google.gson.JsonObject
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.response.EmptySuccessResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

/**
 * This class extends [AbstractServerRequestController] and controls the execution of a
 * [UseCase.SET_TEAM_EMAIL] action.
 *
 * @param[activity] An instance of an [Activity] that the [AbstractServerRequestController] can use
 * if necessry.
 * @param[emails] The list of emails that has to be send to the server.
 */
internal class SendTeamEmailController(activity: Activity, private val emails: java.util.ArrayList<String>) : AbstractServerRequestController<EmptySuccessResponse>(activity) {
    override fun getUseCase(): UseCase {
        return UseCase.SET_TEAM_EMAIL
    }

    override fun getParamHolder(): IParamsHolder {
        val paramsHolder = ParamsHolder(activity)
        var emailParamString = java.lang.StringBuilder()
        // Blank entries are skipped and each kept address gets a trailing comma, so ["a@x", " ",
        // "b@y"] becomes "a@x,b@y,"; an empty or all-blank list yields an empty string.
        emails.forEach {
            if (!it.isBlank()){
                emailParamString.append("$it,")
            }
        }
        // trim removes only whitespace, so the last comma is still sent.
        paramsHolder.setParameter(EMAIL, emailParamString.toString().trim())
        return paramsHolder
    }

    override fun getShowProgress(): Boolean {
        return false
    }

    override fun createResponse(jsonObject: JsonObject?): EmptySuccessResponse {
        return EmptySuccessResponse(jsonObject!!)
    }

    override fun onSuccess(response: EmptySuccessResponse) {
        setChanged()
    }

    /**
     * The flag is cleared before delegating, so the permission is revoked even though the server
     * was not reached.
     */
    override fun onOfflineException(offlineException: OfflineException): Boolean {
        setChanged()
        return super.onOfflineException(offlineException)
    }

    private fun setChanged() {
        val eventPref = EventPreference.getInstance()
        val eventResponse = eventPref.eventResponse
        // When no event response is cached, nothing is changed or saved.
        eventResponse?.let {
            it.setMayChangeEmail(false)
            EventPreference.getInstance().saveEventResponse(it, activity)
        }
    }
}

private const val EMAIL = "email"
