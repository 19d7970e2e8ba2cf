/*
 * Fullscreen player view built on DorvarioWebView that loads its own asset template and lets media
 * start without a user gesture. It replaces any chrome client with one that only supplies a
 * transparent poster, so the base class's fullscreen custom-view handling is not used here.
 * setVideoSource turns a source into markup and hands it to setRawContent, which runs the base
 * fill and template load.
 */
package com.dorvario.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;

public class DorvarioVideoFullscreenWebView extends DorvarioWebView {
	private static final String LOG_TAG = DorvarioVideoFullscreenWebView.class.getSimpleName();
	
	private static final String TEMPLATE = "file:///android_asset/html_fullscreen_template.html";
	
	public DorvarioVideoFullscreenWebView(Context context) {
		super(context);
	}

	public DorvarioVideoFullscreenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DorvarioVideoFullscreenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void setUpWebView() {
		super.setUpWebView();
		
		setMediaPlaybackRequiresUserGesture(false);
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// The argument is ignored. The base constructor calls this from setUpWebView, so the
		// replacement is installed from construction on.
		WebChromeClient clientFullscreen = new WebChromeClient() {
			@Override
			public Bitmap getDefaultVideoPoster() {
				Bitmap bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_4444 ); 
				Canvas canvas = new Canvas( bitmap );
				canvas.drawARGB( 0, 0, 0, 0 );
				return bitmap;
			}
		};

		super.setWebChromeClient(clientFullscreen);
	}

	@Override
	protected void loadTemplate() {
		// Unlike the base loadTemplate, the view is not hidden while the template loads.
		loadUrl(TEMPLATE);
	}

	public void setVideoSource(String src) {
		// Null or empty input leaves the content unchanged. Other input is wrapped as markup: for
		// example "clip.mp4" becomes an autoplaying video with <source src="clip.mp4">, while a
		// YouTube source is wrapped in the <iframe and iframe> markers that replaceYoutubeIFrame
		// searches for.
		if (src == null || src.isEmpty()) {
			return;
		}

		String rawContent;
		if (src.contains("www.youtube.com")) {
			rawContent = replaceYoutubeIFrame(this, "<iframe " + src + " iframe>");
		} else {
			rawContent = "<video controls=\"controls\" autoplay=\"autoplay\"><source src=\""
					+ src + "\">No Video Support</video>";
		}
		
		setRawContent(rawContent);
	}

	@Override
	protected void checkForAutoplay() {
		// do nothing, playback without user gesture stays as set in setUpWebView
	}
}
