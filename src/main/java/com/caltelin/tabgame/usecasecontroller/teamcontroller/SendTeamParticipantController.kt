package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity

import com.dorvario.client.exceptions.OfflineException
import com.google.gson.JsonObject
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.response.SetTeamParticipantsResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

/**
 * This class extends [AbstractServerRequestController] and controls the execution of a
 * [UseCase.SET_TEAM_PARTICIPANT] action.
 *
 * @param[activity] An instance of an [Activity] that the [AbstractServerRequestController] can use
 * if necessry.
 * @param[participants] The list of participants that has to be send to the server.
 */
internal class SendTeamParticipantController(activity: Activity, private val participants: java.util.ArrayList<String>) : AbstractServerRequestController<SetTeamParticipantsResponse>(activity) {
  override fun getUseCase(): UseCase {
    return UseCase.SET_TEAM_PARTICIPANT
  }

  override fun getParamHolder(): IParamsHolder {
    val paramsHolder = ParamsHolder(activity)
    var nameCount = 0
    participants.forEach { name ->
      // Blank names are skipped, so keys stay consecutive: name, name1, name2, ...
      var key = NAME
      // The first accepted name uses the bare key, later ones get a suffix. For ["Ann", " ",
      // "Bob"] this gives name=Ann, name1=Bob, nameCount=2.
      if (nameCount > 0) {
        key = NAME + nameCount.toString()
      }
      if (!name.isBlank()) {
        // The key is chosen before the blank check, but nameCount only grows for accepted names,
        // so a skipped entry leaves no gap.
        paramsHolder.setParameter(key, name.trim())
        nameCount++
      }
    }
    // The count of non-blank names is always sent, even when it is 0 for an empty or all-blank
    // list.
    paramsHolder.setParameter(COUNT, nameCount.toString())
    return paramsHolder
  }

  override fun getShowProgress(): Boolean {
    return false
  }

  override fun createResponse(jsonObject: JsonObject?): SetTeamParticipantsResponse {
    return SetTeamParticipantsResponse(jsonObject!!)
  }

  override fun onSuccess(response: SetTeamParticipantsResponse) {
    setChanged()
  }

  override fun onOfflineException(offlineException: OfflineException): Boolean {
    setChanged()
    return super.onOfflineException(offlineException)
  }

  /**
   * Clears the may-add-participants flag on the cached event response and saves it; if no response
   * is cached, nothing happens.
   */
  private fun setChanged() {
    val eventPref = EventPreference.getInstance()
    val eventResponse = eventPref.eventResponse
    eventResponse?.let {
      it.setMayAddParticipants(false)
      EventPreference.getInstance().saveEventResponse(it, activity)
    }
  }
}

private const val NAME = "name"
private const val COUNT = "nameCount"
