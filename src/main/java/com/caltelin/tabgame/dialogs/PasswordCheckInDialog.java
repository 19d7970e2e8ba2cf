/*
 * Prompts for a password in a masked field and hands it to the listener wrapped in a new
 * PasswordInformation, or passes null on Cancel. The repeat flag only switches the prompt to the
 * wrong-password text; no checking happens here.
 */
package com.caltelin.tabgame.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.PasswordInformation;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.views.EditTextWithMargin;

public class PasswordCheckInDialog extends AbstractUserInputDialog<PasswordInformation> {
	private static final String LOG_TAG = PasswordCheckInDialog.class.getSimpleName();
	private Context context;
	private boolean repeat = false;

	public PasswordCheckInDialog(Context context){
		this(context, false);
	}
	public PasswordCheckInDialog(Context context, boolean repeat) {
		this.context = context;
		this.repeat = repeat;
	}

	public void show(final OnSubmitListener<PasswordInformation> onSubmitListener) {

		final String req = repeat ? context.getString(R.string.password_wrong) : context.getString(R.string.password_enter);
		final PasswordInformation pi = new PasswordInformation();
		final EditTextWithMargin edit = new EditTextWithMargin(context);
		// The password variation only takes effect together with TYPE_CLASS_TEXT, and the
		// transformation method masks the characters on screen.
		edit.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		edit.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
		edit.getEditText().requestFocus();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setIcon(R.mipmap.icon);
		// The prompt string goes through Util.removeHtmlTags before it is shown.
		builder.setMessage(Util.removeHtmlTags(req));
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty password is submitted as is, so the listener has to handle it.
				final String password = edit.getText();
				pi.setPassword(password);
				onSubmitListener.submitSolutionDialog(pi);
			}
		});

		// Back dismisses the dialog without calling the listener, because no cancel listener is
		// set. The Cancel button, by contrast, submits null.
		builder.setCancelable(true);

		builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int button) {
				Util.hideDialog(dialog);
				onSubmitListener.submitSolutionDialog(null);

			}
		});
		builder.setView(edit);
		Util.showDialogSafe(builder.create());
	}

}
