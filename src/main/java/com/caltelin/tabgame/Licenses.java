package com.caltelin.tabgame;

import android.os.Bundle;

/**
 * The licences of the libraries the app uses, opened from the profile.
 */
public class Licenses extends BaseWebviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same text colour as the other web pages, read from resources.
		setTextColor(getString(R.string.app_webview_text_color));
	}

	@Override
	protected String getWebViewContent() {
		return getString(R.string.licenses_content);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.licenses);
	}
}
