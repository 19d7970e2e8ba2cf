/*
 * Shows a non-cancelable AlertDialog with a team name field, prefilled from the stored profile.
 * Each button reports through OnSubmitListener, using a TeamNameInformation built by
 * information(). A blank name on OK calls show again with the same listener instead of reporting.
 */
package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.TeamNameInformation;
import com.caltelin.tabgame.preferences.PlayerInfoPreference;
import com.caltelin.tabgame.response.PlayerInfoResponse;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

/**
 * Asks the team for its name, prefilled with the current one. OK changes it (want_to_change 1; a blank name asks
 * again), "keep name" answers that the team keeps its name (want_to_change 0), cancel gives no outcome (null).
 */
public class TeamNameDialog extends AbstractUserInputDialog<TeamNameInformation> {
	private final Context context;

	public TeamNameDialog(Context context) {
		this.context = context;
	}

	@Override
	public void show(final OnSubmitListener<TeamNameInformation> onSubmitListener) {
		final EditTextWithMargin name = new EditTextWithMargin(context);
		name.getEditText().setHint(R.string.welcome_teamname_hint);
		PlayerInfoResponse playerInfo = PlayerInfoPreference.getInstance().getProfileResponse(context);
		// Without a stored profile the field starts empty, and "keep name" then sends an empty
		// name.
		final String currentName = playerInfo != null ? playerInfo.getUserName() : "";
		name.getEditText().setText(currentName);

		// Not cancelable, so back or a tap outside cannot close the dialog without one of the
		// three answers.
		AlertDialog.Builder alert = new AlertDialog.Builder(context).setCancelable(false)
				.setMessage(R.string.team_name_question)
				.setView(name)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					String teamName = name.getText().trim();
					if (teamName.isEmpty()) {
						// A fresh dialog opens, since the AlertDialog button has already closed
						// this one.
						show(onSubmitListener);
					} else {
						onSubmitListener.submitSolutionDialog(information(teamName, 1));
					}
				})
				.setNeutralButton(R.string.team_name_keep, (dialog, which) -> onSubmitListener.submitSolutionDialog(information(currentName, 0)))
				.setNegativeButton(R.string.cancel, (dialog, which) -> onSubmitListener.submitSolutionDialog(null));
		Util.showDialogSafe(alert);
	}

	private static TeamNameInformation information(String teamName, int wantToChange) {
		TeamNameInformation information = new TeamNameInformation();
		information.setTeamname(teamName);
		information.setWant_to_change(wantToChange);
		return information;
	}
}
