/*
 * Sends the chosen team name and the want-to-change value to the server for the SET_TEAM_NAME use
 * case, with no progress indicator. The base controller collects the parameters, parses the reply
 * into a SetTeamNameResponse and then calls onSuccess or onOfflineException. Both paths clear the
 * cached event's name-change permission and persist it.
 */
package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity

import com.dorvario.client.exceptions.OfflineException
import com.google.gson.JsonObject
import com.caltelin.tabgame.model.TeamNameInformation
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.response.SetTeamNameResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

/**
 * This class extends [AbstractServerRequestController] and controls the execution of a
 * [UseCase.SET_TEAM_NAME] action.
 *
 * @param[activity] An instance of an [Activity] that the [AbstractServerRequestController] can use
 * if necessry.
 * @param[teamName] Modell class for team name and privacy information.
 */
internal class SendTeamNameController(activity: Activity, private val teamName: TeamNameInformation) : AbstractServerRequestController<SetTeamNameResponse>(activity) {
  override fun getUseCase(): UseCase {
    return UseCase.SET_TEAM_NAME
  }

  override fun getParamHolder(): IParamsHolder {
    val paramsHolder = ParamsHolder(activity)
    // Surrounding whitespace is removed, so " Tigers " is sent as "Tigers".
    paramsHolder.setParameter(TEAMNAME, teamName.teamname.trim())
    // The integer is sent as its decimal text, so 1 becomes "1".
    paramsHolder.setParameter(WANT_TO_CHANGE, teamName.want_to_change.toString())
    return paramsHolder
  }

  override fun getShowProgress(): Boolean {
    return false
  }

  override fun createResponse(jsonObject: JsonObject?): SetTeamNameResponse {
    return SetTeamNameResponse(jsonObject!!)
  }

  override fun onSuccess(response: SetTeamNameResponse) {
    setChanged()
  }

  override fun onOfflineException(offlineException: OfflineException): Boolean {
    // Clearing happens even offline, so the permission is revoked although the server was not
    // reached.
    setChanged()
    return super.onOfflineException(offlineException)
  }

  private fun setChanged() {
    val eventPref = EventPreference.getInstance()
    val eventResponse = eventPref.eventResponse
    // When no event response is cached, no flag is changed and nothing is saved.
    eventResponse?.let {
      it.setMayChangeName(false)
      EventPreference.getInstance().saveEventResponse(it, activity)
    }
  }
}

private const val TEAMNAME = "teamname"
private const val WANT_TO_CHANGE = "want_change"
