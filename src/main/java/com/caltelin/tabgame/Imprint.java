/*
 * Web page showing the imprint. Its mailto links open a mail app instead of loading in the web
 * view.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Imprint page, opened from the privacy policy.
 */
public class Imprint extends BaseWebviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextColor(getString(R.string.app_webview_text_color));
	}

	@Override
	protected String getWebViewContent() {
		return getString(R.string.imprint_file_name);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.imprint);
	}

	@Override
	public boolean onLinkClicked(String linkURL) {
		// A mailto link opens a chooser of apps that can send to that address, and true marks the
		// link as handled. Any other link, and null, returns false, so it is not handled here.
		if (linkURL != null && linkURL.startsWith("mailto:")) {
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse(linkURL)), ""));
			return true;
		}
		return false;
	}
}
