package com.caltelin.tabgame;

import android.os.Bundle;
import android.view.View;

import com.caltelin.tabgame.activities.HomeBackgroundActivity;

/**
 * Registration of a new account, opened from the login screen.
 */
public class Register extends HomeBackgroundActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
	}

	@Override
	protected boolean askUserAboutExit() {
		return false;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.register);
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.GONE;
	}
}
