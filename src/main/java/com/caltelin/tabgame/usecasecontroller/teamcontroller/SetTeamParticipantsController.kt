package com.caltelin.tabgame.usecasecontroller.teamcontroller

import android.app.Activity

import com.caltelin.tabgame.dialogs.AbstractUserInputDialog
import com.caltelin.tabgame.dialogs.TeamParticipantsDialog
import com.caltelin.tabgame.usecasecontroller.AbstractDialogController

/**
 * This class extends [AbstractDialogController] and has to control the input dialog for
 * [SendTeamParticipantController].
 *
 * @param[activity]: An instance of an [Activity] that the [AbstractDialogController] can use if necessary.
 * @param[max_players]: Defines how many participants can be added in this dialog.
 * */
internal class SetTeamParticipantsController(activity: Activity, private val max_players: Int) : AbstractDialogController<java.util.ArrayList<String>>(activity) {

    override fun doWorkAfterUserInteraction() {
        // interactionOutcome must be non-null when this runs; otherwise the !! operator throws.
        SendTeamParticipantController(activity, interactionOutcome!!).execute()
    }

    override fun createDialog(): AbstractUserInputDialog<java.util.ArrayList<String>> {
        // max_players is passed to the dialog as its participant limit; this controller does not
        // check the size of the list itself.
        return TeamParticipantsDialog(activity, max_players)
    }
}
