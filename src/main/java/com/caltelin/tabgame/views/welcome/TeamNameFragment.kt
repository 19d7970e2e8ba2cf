/*
 * Welcome-flow page where the team types its name. While the fragment is resumed, a TextWatcher
 * keeps teamName and hasValidTeamName in step with the field. The watcher is attached after the
 * stored text is written back and removed in onPause. The name survives recreation through the
 * saved-state bundle. hasValidInput reports the flag, onShowError sets an error on the field, and
 * sendRequest submits the name through SendTeamNameController.
 */
package com.caltelin.tabgame.views.welcome

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.model.TeamNameInformation
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SendTeamNameController
import kotlinx.android.synthetic.main.fragment_team_name.*

class TeamNameFragment : WelcomeItemFragment {

    companion object {
        // Tag for logging
        private val LOG_TAG = TeamNameFragment::class.java.simpleName
    }

    // Only the watcher and onViewCreated change these two fields. They start out empty and
    // invalid.
    private var hasValidTeamName = false
    private var teamName: String = ""

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            // The name is trimmed, so "  Team A " becomes "Team A" and is valid, while "   "
            // becomes "" and is not. The parent is told through validationUpdated after every
            // edit.
            teamName = s?.toString()?.trim() ?: ""
            hasValidTeamName = teamName.isNotBlank()
            // Clear a shown error once the name is valid
            if (hasValidTeamName) {
                // The error is only cleared here, never set. A name that becomes blank again keeps
                // no error until onShowError runs.
                teamNameEdit.error = null
            }
            validationUpdated()
        }
    }

    constructor() : super()

    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_team_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores the typed name and its validity after a configuration change; onResume writes
        // it back into the field.
        teamName = savedInstanceState?.getString("PARAM_TEAM_NAME") ?: ""
        hasValidTeamName = teamName.isNotBlank()
    }

    override fun onResume() {
        super.onResume()

        // setText runs before the watcher is added, so writing back the stored name does not
        // trigger it. setSelection puts the cursor after the last character.
        teamNameEdit.setText(teamName)
        teamNameEdit.addTextChangedListener(watcher)
        teamNameEdit.setSelection(teamNameEdit.length())
    }

    override fun onPause() {
        super.onPause()

        // This undoes the addTextChangedListener in onResume. Without it, each resume would
        // register the same watcher once more.
        teamNameEdit.removeTextChangedListener(watcher)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("PARAM_TEAM_NAME", teamName)
    }

    override fun sendRequest() {
        SendTeamNameController(DorvarioCoreApplication.getCurrentActivity() as Activity,
                TeamNameInformation().apply {
                    teamname = teamName
                    want_to_change = 1
                }).execute()
    }

    override fun hasValidInput(): Boolean {
        return hasValidTeamName
    }

    override fun onShowError() {
        teamNameEdit?.error = getString(R.string.welcome_teamname_error)
    }

    // When the page becomes visible the field takes focus, and when it is hidden any error is
    // cleared. The ?. calls cover the case where the view does not exist yet.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            teamNameEdit?.requestFocus()
        } else {
            teamNameEdit?.error = null
        }
    }
}
