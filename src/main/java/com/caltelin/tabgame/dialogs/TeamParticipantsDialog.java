package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

import java.util.ArrayList;

/**
 * Asks for the names of the team's participants: one field per player the event allows (at least one). The names
 * go to the listener, blank ones included; without any name the dialog asks again. Cancel gives no outcome (null).
 */
public class TeamParticipantsDialog extends AbstractUserInputDialog<ArrayList<String>> {
	private final Context context;
	private final int maxPlayers;

	public TeamParticipantsDialog(Context context, int maxPlayers) {
		this.context = context;
		this.maxPlayers = maxPlayers;
	}

	@Override
	public void show(final OnSubmitListener<ArrayList<String>> onSubmitListener) {
		final LinearLayout fields = new LinearLayout(context);
		fields.setOrientation(LinearLayout.VERTICAL);
		// maxPlayers of 0 or less still gives one field.
		for (int i = 0; i < Math.max(maxPlayers, 1); i++) {
			EditTextWithMargin name = new EditTextWithMargin(context);
			name.getEditText().setHint(R.string.welcome_participant_hint);
			fields.addView(name);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(fields);

		AlertDialog.Builder alert = new AlertDialog.Builder(context).setCancelable(false)
				.setMessage(R.string.team_participants_question)
				.setView(scroll)
				.setPositiveButton(R.string.ok, (dialog, which) -> {
					ArrayList<String> names = new ArrayList<>();
					boolean anyName = false;
					for (int i = 0; i < fields.getChildCount(); i++) {
						String name = ((EditTextWithMargin) fields.getChildAt(i)).getText().trim();
						// Blank names stay in place, so the list is as long as the number of
						// fields. Example: three fields with "A", "" and "" give ["A", "", ""].
						names.add(name);
						anyName |= !name.isEmpty();
					}
					if (anyName) {
						onSubmitListener.submitSolutionDialog(names);
					} else {
						// If every field is blank, a new dialog with empty fields is shown.
						show(onSubmitListener);
					}
				})
				.setNegativeButton(R.string.cancel, (dialog, which) -> onSubmitListener.submitSolutionDialog(null));
		Util.showDialogSafe(alert);
	}
}
