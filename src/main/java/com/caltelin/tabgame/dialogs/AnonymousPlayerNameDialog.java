/*
 * Asks for a player name for a demo session when no test token is stored; otherwise it only shows
 * an alert that the demo was already used. A non-blank name is trimmed, stored as the test name
 * and passed to the listener, and Cancel passes null.
 */
package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

public class AnonymousPlayerNameDialog extends AbstractUserInputDialog<String> {
	private static final String LOG_TAG = AnonymousPlayerNameDialog.class.getSimpleName();
	private Context context;
	private boolean retry = false;

	public AnonymousPlayerNameDialog(Context context, boolean retry) {
		this.context = context;
		this.retry = retry;
	}

	public void show(final OnSubmitListener<String> onSubmitListener) {

		if (TextUtils.isEmpty(SettingsPreference.getTestToken())) {

			AlertDialog.Builder alert = new AlertDialog.Builder(context).setCancelable(true);
			final EditTextWithMargin username = new EditTextWithMargin(
					this.context);
			// On retry the prompt changes and the previously stored name is filled in.
			if (retry) {
				alert.setMessage(this.context
						.getString(R.string.demo_question_retry));
				username.getEditText().setText(
						SettingsPreference.getTestName());
			} else {
				alert.setMessage(this.context
					.getString(R.string.demo_question));
			}
			alert.setView(username);
			alert.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							String un = username.getText().trim();

							// A blank entry reopens the dialog with the same listener and retry
							// flag, so the listener hears nothing until a name is entered or
							// Cancel is pressed.
							if (!TextUtils.isEmpty(un)) {
								SettingsPreference.storeTestName(un);
								onSubmitListener.submitSolutionDialog(un);
							} else{
								show(onSubmitListener);
							}
						}
					});

			// This overrides the earlier setCancelable(true), so Back cannot dismiss the dialog
			// without the listener being called.
			alert.setCancelable(false);

			alert.setNegativeButton(context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int button) {
							onSubmitListener.submitSolutionDialog(null);

						}
					});

			 Util.showDialogSafe(alert.create());
		} else
			 Util.showAlertOkayWithoutTitle(context, context.getString(R.string.demo_already_used));

	}
}
