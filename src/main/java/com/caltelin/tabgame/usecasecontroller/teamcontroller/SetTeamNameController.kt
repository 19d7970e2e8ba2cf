package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity

import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.dialogs.AbstractUserInputDialog
import com.caltelin.tabgame.dialogs.TeamNameDialog
import com.caltelin.tabgame.model.TeamNameInformation
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.PlayerInfoPreference
import com.caltelin.tabgame.usecasecontroller.AbstractDialogController

/**
 * This class extends [AbstractDialogController] and controls [TeamNameDialog]
 * Team name and privacy information is stored in [TeamNameInformation] instances. The [TeamNameDialog] asks the user to provide this.
 * Once the user confirms the dialog, the team name is sent to the server with [SendTeamNameController]
 * and, if the user wants to change it, set as user name in the profile from [PlayerInfoPreference].
 * If the dialog returns no outcome, only [postTeamNameChange] is called.
 *
 * @param[activity]: An instance of an [Activity] that the [AbstractDialogController] can use if necessary.
 * @param[postTeamNameChange]: A [Callback] function that will be executed after each user interaction with the system, independent of the outcome.
 * This can be used to set the user interface or example when the dialog is closed by keyboard.
 * */
class SetTeamNameController(
    activity: Activity,
    private val postTeamNameChange: Callback?
) : AbstractDialogController<TeamNameInformation>(activity) {

  override fun createDialog(): AbstractUserInputDialog<TeamNameInformation> {
    return TeamNameDialog(activity)
  }

  override fun postUserInteraction() {
    super.postUserInteraction()
    doCallback()
  }

  /**
   * A null outcome means the dialog produced no result, so only the callback runs and the stored
   * event state is left untouched.
   */
  override fun processInteractionOutcome(interactionOutcome: TeamNameInformation?) {
    if (interactionOutcome == null) {
      doCallback()
    } else {
      // The profile user name is only updated when want_to_change is exactly 1; any other value
      // leaves the profile as it is. The name is set untrimmed, while SendTeamNameController trims
      // it.
      if (interactionOutcome.want_to_change == 1) {
        val playerInfoResponse = PlayerInfoPreference.getInstance().getProfileResponse(activity)
        playerInfoResponse?.let { playerInfo ->
          playerInfo.setUserName(interactionOutcome.teamname)
        }
      }

      // This clears the may-change-name flag locally before the request is sent;
      // SendTeamNameController clears it again on success or offline.
      val eventPref = EventPreference.getInstance()
      val eventResponse = eventPref.eventResponse
      eventResponse?.let {
        it.setMayChangeName(false)
        EventPreference.getInstance().saveEventResponse(it, activity)
      }
    }
  }

  override fun doWorkAfterUserInteraction() {
    // Relies on interactionOutcome being non-null here; a null value would throw through the !!
    // operator.
    SendTeamNameController(activity, interactionOutcome!!).execute()
  }

  /**
   * Safe call, so a null callback is simply skipped.
   */
  private fun doCallback() {
    postTeamNameChange?.call()
  }

  companion object {
    @Suppress("unused")
    private val LOG_TAG = SetTeamNameController::class.java.simpleName
  }
}
