/*
 * Shows the offline privacy policy from a bundled file, whose name comes from a string resource,
 * in the base web view. onLinkClicked handles two kinds of link: the imprint file opens the
 * Imprint activity and mailto: links open a mail chooser. For every other link it returns false
 * and leaves handling to the base class.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Offline-Datenschutz-Seite
 */
public class PrivacyPolicy extends BaseWebviewActivity {

	private static final String LOG_TAG = "PrivacyPolicy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextColor(getString(R.string.app_webview_text_color));
	}

	@Override
	protected String getWebViewContent() {
		return getString(R.string.privacy_policy_file_name);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.privacy_policy);
	}

	@Override
	protected void updateDemoBrandVisibility() {
	}

	@Override
	public boolean onLinkClicked(String linkURL) {
		if (linkURL != null) {
			if (linkURL.equals(getString(R.string.imprint_file_name))) {
				startActivity(new Intent(this, Imprint.class));
				return true;
			} else if (linkURL.startsWith("mailto:")) {
				// The full mailto: URI is used both as the intent data and as the EXTRA_EMAIL
				// value.
				Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(linkURL));
				myIntent.putExtra(Intent.EXTRA_EMAIL, linkURL);
				startActivity(Intent.createChooser(myIntent, ""));
				return true;
			}
		}
		return false;
	}
}
