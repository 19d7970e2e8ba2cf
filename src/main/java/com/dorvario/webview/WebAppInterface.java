package com.dorvario.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * Bridge from page script to the view, registered as "Android" by DorvarioWebView on API 17 and
 * later. Its annotated method passes the reported source tag to startFullscreenOnce.
 */
public class WebAppInterface {
	private static final String LOG_TAG = WebAppInterface.class.getSimpleName();

	private DorvarioWebView webView;

	public WebAppInterface(DorvarioWebView webView) {
		this.webView = webView;
	}

	@JavascriptInterface
	public void onLastVideoWithAutoplayReceived(String lastVideoString) {
		Log.d(LOG_TAG, "onLastVideoWithAutoplayReceived: " + lastVideoString);
		webView.startFullscreenOnce(lastVideoString);
	}
}
