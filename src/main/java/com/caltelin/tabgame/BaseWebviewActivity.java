/*
 * Serves as a base for screens that show one block of content in a web view. onCreate loads the
 * layout, makes the web view transparent and fills it with the subclass's getWebViewContent. The
 * activity acts as its own web view listener; it adds no extra HTML header, returns false for
 * every link and does nothing when a page finishes.
 */
package com.caltelin.tabgame;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dorvario.pixcore.DorvarioPixCoreActivity;
import com.dorvario.webview.DorvarioWebView;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;

public abstract class BaseWebviewActivity extends DefaultBackgroundActivity implements DorvarioWebView.OnWebViewListener {

	private static final String LOG_TAG = BaseWebviewActivity.class.getSimpleName();

	private DorvarioWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int sdk = Build.VERSION.SDK_INT;
		// Hardware acceleration is requested only on API 16 and later.
		if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		setContentView(R.layout.activity_webview);
		webView = (DorvarioWebView)findViewById(R.id.web_view);
		// 0x00000000 is fully transparent ARGB, so the activity background shows through the page.
		webView.setBackgroundColor(0x00000000);
		webView.setRawContent(getWebViewContent());
	}

	@Override
	public DorvarioPixCoreActivity getCurrentActivity() {
		return this;
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		// Attached on each resume because onPause detaches it.
		webView.setListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		webView.setListener(null);
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy while the view is still in place.
		webView.clearWebView();
		super.onDestroy();
	}

	@Override
	public String addToHtmlHeader() {
		return "";
	}

	/**
	 * Only valid after onCreate; before that webView is null.
	 */
	protected void setTextColor(String color) {
		webView.setTextColor(color);
	}

	protected abstract String getWebViewContent();

	@Override
	protected abstract String getActivityTitle();

	@Override
	public boolean onLinkClicked(String url) {
		return false;
	}

	@Override
	public void onPageFinished(DorvarioWebView webview) {
	}
}
