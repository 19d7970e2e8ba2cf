package com.caltelin.tabgame.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;

/**
 * Home screen with the home background; back on the task's first screen asks whether to leave the app.
 */
public abstract class HomeBackgroundActivity extends BrandableActivity {

	@Override
	public int getDefaultBackgroundDrawableId() {
		return R.drawable.back_home;
	}

	/**
	 * @return true to ask the user before back leaves the app: only on the task's first screen does it leave
	 */
	protected boolean askUserAboutExit() {
		// Only on the task's first screen does back leave the app.
		return isTaskRoot();
	}

	@Override
	public void onBackPressed() {
		// On other screens back works as usual.
		if (!askUserAboutExit()) {
			super.onBackPressed();
			return;
		}
		Util.singleButtonVibration(this);
		Util.showDialogSafe(new AlertDialog.Builder(this)
				.setMessage(getString(R.string.exit_app_question))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This finishes only this activity, which is the task root, so the app is
						// left; cancel just closes the dialog.
						finish();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null));
	}
}
