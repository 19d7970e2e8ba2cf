/*
 * Welcome-flow page for participant names, built on the same list parent as the email page. Any
 * single entry passes, but the list needs at least one non-blank name, and the add button needs
 * non-blank text. The list check from the parent only runs while the list is shorter than the
 * event's player limit. Errors show as a short toast. The list is sent through
 * SendTeamParticipantController.
 */
package com.caltelin.tabgame.views.welcome

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SendTeamParticipantController
import kotlinx.android.synthetic.main.fragment_team_participant.*

class TeamParticipantsFragment : WelcomeListItemFragment {

    // This is read once, when the fragment is constructed. It is 0 when no event response is
    // stored, and then the size check below never passes.
    private val maxPlayerCount = EventPreference.getInstance().eventResponse?.maxPlayers ?: 0

    constructor() : super()

    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team_participant, container, false)
    }

    override fun sendRequest() {
        SendTeamParticipantController(DorvarioCoreApplication.getCurrentActivity() as Activity,
                itemList).execute()
    }

    override fun getInvalidMessageRes(): Int {
        return R.string.welcome_participants_error
    }

    override fun getListRecycler(): RecyclerView? {
        return participantsRecycler
    }

    override fun getListItemLayoutRes(): Int {
        return R.layout.listitem_welcome_participant
    }

    override fun getListItemEditRes(): Int {
        return R.id.participantName
    }

    // Participants are always valid
    override fun isValidItem(item: String): Boolean {
        return true
    }

    // At least one participant must be added
    override fun hasValidItemList(itemList: ArrayList<String>): Boolean {
        // For example, ["", "Ann"] gives true, ["", " "] gives false, and an empty list gives
        // false.
        var valid = false
        itemList.forEach {
            if (it.isNotBlank()) {
                valid = true
            }
        }
        return valid
    }

    override fun isValidItemForAddButton(item: String): Boolean {
        return item.isNotBlank()
    }

    override fun onShowError() {
        Toast.makeText(context, getString(getInvalidMessageRes()), Toast.LENGTH_SHORT).show()
    }

    override fun checkItemList() {
        // With a limit of 4, the parent check runs for 3 items but is skipped once there are 4 or
        // more.
        if (itemList.size < maxPlayerCount) {
            super.checkItemList()
        }
    }
}
