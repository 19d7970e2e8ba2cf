/*
 * Shows HTML content in a WebView. setRawContent stores the content, and fillWebView then picks a
 * path. Blank text hides the view, a "file:" url is loaded directly, and anything else loads an
 * asset template while the view stays hidden. When the page finishes, the view fades in and the
 * content is injected through the template's replaceMedia script, along with colour, text
 * direction and a one-shot fullscreen check. Links go to the listener first, then to system
 * intents. Fullscreen video opens in a FullscreenFragment held in one field that both the chrome
 * client and startFullscreenOnce use. Static helpers resize YouTube iframes to the view width and
 * collect base64 media elements.
 */
package com.dorvario.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.StringHelper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DorvarioWebView extends WebView {
	private static final String LOG_TAG = DorvarioWebView.class.getSimpleName();
	
	private static final String TEMPLATE = "file:///android_asset/html_template.html";
	
	/**
	 * Default font sizes passed to WebSettings; setDefaultFontSize decides which one applies.
	 */
	private static final int WEBVIEW_TEXTSIZE = 22;
	private static final int WEBVIEW_TEXTSIZE_TABLET = 32;

	private OnWebViewListener listener;
	
	/**
	 * Optional view that copies this view's visibility and scroll position, so hiding the web view
	 * while it loads also hides this view.
	 */
	private View parentView;

	/**
	 * Starts empty rather than null, so setRawContent can compare with equals. A first call with
	 * an empty string therefore triggers no fill.
	 */
	private String rawContent = "";
	private String textColor = "";
	private boolean useRTL = false;
	/**
	 * One-shot flag. checkForAutoplay reads it before loading, and checkIfShouldPlayFullscreen
	 * clears it once the page finishes.
	 */
	private boolean shouldPlayFullscreenOnce = false;
	
	/**
	 * These initialisers run after the WebView super constructor returns and before the
	 * constructor body calls setUpWebView, so both objects exist when they are registered.
	 */
	private final WebAppInterface webAppInterface = new WebAppInterface(this);
	private final MyWebChromeClient chromeClient = new MyWebChromeClient();
	/**
	 * Non-null while a fullscreen fragment is shown. startFullscreenOnce and the chrome client
	 * both check and reset it, so only one such fragment is open at a time.
	 */
	private FullscreenFragment fullscreenFragment;

	private boolean scaleTextSizeWithStringLength;
	
	public DorvarioWebView(Context context) {
		super(getFixedContext(context));
		setUpWebView();
	}

	public DorvarioWebView(Context context, AttributeSet attrs) {
		super(getFixedContext(context), attrs);
		setUpWebView();
	}

	public DorvarioWebView(Context context, AttributeSet attrs, int defStyle) {
		super(getFixedContext(context), attrs, defStyle);
		setUpWebView();
	}

	// on API 21 and 22 the WebView gets a context with a fresh configuration
	private static Context getFixedContext(Context context) {
		Context fixedContext = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			fixedContext = context.createConfigurationContext(new Configuration());
		}
		
		return fixedContext;
	}

	/**
	 * Any "<iframe" substring counts, not only YouTube ones. fillWebView uses this check to keep
	 * iframe-only content visible.
	 */
	public static boolean hasYoutubeIframe(String rawContent) {
		return rawContent.contains("<iframe");
	}
	
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		if (parentView != null) {
			parentView.setVisibility(visibility);
		}
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		
		if (parentView != null) {
			parentView.scrollTo(x, y);
		}
	}

	public OnWebViewListener getListener() {
		return listener;
	}

	public void setListener(OnWebViewListener listener) {
		this.listener = listener;
	}

	public String getRawContent() {
		return rawContent;
	}

	public void setRawContent(String rawContent) {
		if (rawContent == null) {
			return;
		}
		
		// Content equal to the current content is ignored, so repeated calls with the same string
		// do not reload the page.
		if (!this.rawContent.equals(rawContent)) {
			this.rawContent = rawContent;
			fillWebView();
		}
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public void setUseRTL(boolean useRTL) {
		this.useRTL = useRTL;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public void setScaleTextSizeWithStringLength(boolean scale) {
		scaleTextSizeWithStringLength = scale;
	}

	public void setShouldPlayFullscreenOnce(boolean shouldPlayFullscreenOnce) {
		this.shouldPlayFullscreenOnce = shouldPlayFullscreenOnce;
	}

	public void setMediaPlaybackRequiresUserGesture(boolean require) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 
				&& getSettings() != null) {
			getSettings().setMediaPlaybackRequiresUserGesture(require);
		}
	}

	/**
	 * Runs from every constructor. JavaScript and DOM storage are enabled for the template
	 * scripts, and the "Android" bridge is registered only on API 17 and later.
	 */
	protected void setUpWebView() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
		getSettings().setSupportZoom(true);
		getSettings().setDefaultTextEncodingName("utf-8");

		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			addJavascriptInterface(webAppInterface, "Android");
		}

		// Goes through the overridable getMyChromeClient and setWebChromeClient, so a subclass can
		// install its own client here.
		WebChromeClient client = getMyChromeClient();
		setWebChromeClient(client);

		WebViewClient viewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The listener is asked first. The scheme list below decides only when there is no
				// listener or the listener returns false.
				if (listener!= null && listener.onLinkClicked(url)) {
					// if we have a listener, and it returned true for this url, we
					// consume this
					return true;
				} else if (url != null &&
						(url.startsWith("http://") || url.startsWith("https://")
								|| url.startsWith("tel:") || url.startsWith("sms:")
								|| url.startsWith("smsto:") || url.startsWith("mms:")
								|| url.startsWith("mmsto:"))) {
					// if we do not have a listener to deal with the url, or if it ignores it,
					// we launch the default intent if url is valid
					// on API 21 and 22 the context is no activity, which can start one only in a new task
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
							.addFlags(view.getContext() instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;
				} else if (url != null &&
						url.startsWith("mailto:")) {
					// if none of the others, it is mailto which needs extra attention
					final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse(url));

					// prefill the email address
					emailIntent.putExtra(Intent.EXTRA_EMAIL, url);

					// The whole url, including its "mailto:" prefix, is put into EXTRA_EMAIL, and
					// the chooser gets an empty title.
					view.getContext().startActivity(Intent.createChooser(emailIntent, "")
							.addFlags(view.getContext() instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;
				} else {
					// Any other scheme, such as file: or about:, returns false, so the WebView
					// loads it itself.
					return false;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				onWebViewPageFinished();
			}
		};

		setWebViewClient(viewClient);
	}

	protected WebChromeClient getMyChromeClient() {
		// one shared chrome client handles fullscreen video;
		// while fullscreen is on, new fullscreen requests are ignored
		return chromeClient;
	}
	
	/**
	 * For example, content that StringHelper.removeHtmlTags strips to blank, with no iframe, hides
	 * the view. A string starting with "file:" is loaded as a url, and anything else goes through
	 * the template.
	 */
	public void fillWebView() {
		String html = StringHelper.removeHtmlTags(rawContent);
		if (html.trim().isEmpty() && !hasYoutubeIframe(rawContent)) {
			setVisibility(View.GONE);
			return;
		}

		setVisibility(View.VISIBLE);
		
		if (rawContent.startsWith("file:")) {
			fillWebViewWithUrl(rawContent);
		} else {
			fillWebViewWithText();
		}
	}

	/**
	 * Public entry point that repeats the emptiness check on its own argument. Tablets get the 22
	 * font size before loading, and the view stays INVISIBLE until onWebViewPageFinished shows it.
	 */
	public void fillWebViewWithUrl(String content) {
		if (StringHelper.removeHtmlTags(content).trim().length() <= 0
				&& !hasYoutubeIframe(content)) {
			setVisibility(View.GONE);
			return;
		}
		
		setVisibility(View.VISIBLE);

		if (!content.trim().isEmpty()) {
			if (DorvarioCoreApplication.isTablet()) {
				getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE);
			}
			loadUrl(content);
			// hidden until the page has finished loading
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fades the view in over 500 ms, then converts rawContent with bbcode, resizes its YouTube
	 * iframes and passes the result to the template's replaceMedia('loading_content', ...). Colour
	 * and RTL follow, then the one-shot fullscreen check, and the listener is notified last.
	 */
	private void onWebViewPageFinished() {
		setVisibility(View.VISIBLE);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		startAnimation(animation);
		
		// JSONObject.quote makes the content a script string literal, so a quote in the content,
		// as in He said "hi", arrives escaped rather than ending the argument.
		callJavascript("javascript:replaceMedia('loading_content', "
				+ JSONObject.quote(replaceYoutubeIFrame(this, StringHelper.bbcode(rawContent))) + ")");
		
		if (textColor != null && !textColor.isEmpty()) {
			callJavascript ("javascript:setBodyColor(" + JSONObject.quote(textColor) + ")");
		}
		
		if (useRTL) {
			callJavascript("javascript:setUseRtl('rtl')");
		}
		
		checkIfShouldPlayFullscreen();
		
		if (listener != null) {
			listener.onPageFinished(this);
		}
	}

	/**
	 * Null or empty scripts are skipped. A missing prefix is added, so "pauseMedia()" becomes
	 * "javascript:pauseMedia()". API 19 and later evaluate it without a result callback; older
	 * versions load it as a url.
	 */
	public void callJavascript(String script) {
		if (script != null && !script.isEmpty()) {
			if (!script.startsWith("javascript:")) {
				script = "javascript:" + script;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				evaluateJavascript(script, null);
			} else {
				loadUrl(script);
			}
		}
	}
	
	public void clearWebView() {
		// Media is paused while the current page's script is still loaded. Then the page is
		// blanked and both clients are removed, so no further page or chrome callbacks reach this
		// view.
		callJavascript("pauseMedia()");
		
		loadUrl("about:blank");
		stopLoading();
		setWebChromeClient(null);
		setWebViewClient(null);
		removeAllViews();
		
		clearHistory();
	}

	private void checkIfShouldPlayFullscreen() {
		// The flag is cleared before the page is asked, so each set of the flag leads to at most
		// one request. WebAppInterface.onLastVideoWithAutoplayReceived is the bridge method that
		// forwards a reported source tag to startFullscreenOnce.
		if (shouldPlayFullscreenOnce) {
			shouldPlayFullscreenOnce = false;
			callJavascript("javascript:getLastVideoWithAutoplay()");
		}
	}

	public void startFullscreenOnce(String lastVideoString) {
		// Opens the first quoted value of a source tag fullscreen: "<source src=\"clip.mp4\">"
		// yields clip.mp4. It does nothing for null, empty or non-source input, for fewer than two
		// quotes, or while a fragment is shown. The listener must be set, because its activity
		// supplies the fragment manager.
		if (lastVideoString == null || lastVideoString.isEmpty() || fullscreenFragment != null) {
			return;
		}

		if (!lastVideoString.trim().startsWith("<source ")) {
			return;
		}

		int firstQuotePos = lastVideoString.indexOf("\"");
		int secondQuotePos = lastVideoString.indexOf("\"", firstQuotePos + 1);
		if (firstQuotePos >= secondQuotePos) {
			return;
		}

		String src = lastVideoString.substring(firstQuotePos + 1, secondQuotePos);

		fullscreenFragment = new FullscreenFragment();
		fullscreenFragment.setVideoSource(src);

		fullscreenFragment.show(listener.getCurrentActivity().getSupportFragmentManager(),
				"FULLSCREEN");

		// Clearing the field on dismiss is what lets a later fullscreen request through.
		fullscreenFragment.setListener(new FullscreenFragment.FullscreenListener() {
			@Override
			public void onDismiss() {
				fullscreenFragment = null;
			}
		});
	}

	private void fillWebViewWithText() {
		// Font size, scroll reset and the media-gesture setting are applied before loadTemplate
		// starts the load whose completion injects the content.
		setDefaultFontSize(rawContent);
		
		scrollTo(0, 0);

		checkForAutoplay();

		loadTemplate();
	}

	protected void checkForAutoplay() {
		// Matters only while the fullscreen flag is set. If any video element contains
		// autoplay="autoplay", the audio scan is skipped and the gesture requirement stays on. The
		// requirement is lifted only when there is no autoplay video but an autoplay audio element
		// is found; without the flag a gesture is required.
		if (shouldPlayFullscreenOnce) {
			boolean containsAutoplayVideo = false;
			boolean containsAutoplayAudio = false;

			for (String str : StringHelper.findFromStartToEndString(rawContent, "<video ", "</video>")) {
				if (str.contains("autoplay=\"autoplay\"")) {
					containsAutoplayVideo = true;
				}
			}

			if (!containsAutoplayVideo) {
				for (String str : StringHelper.findFromStartToEndString(rawContent, "<audio ", "</audio>")) {
					if (str.contains("autoplay=\"autoplay\"")) {
						containsAutoplayAudio = true;
					}
				}
			}

			setMediaPlaybackRequiresUserGesture(!containsAutoplayAudio);
		} else {
			setMediaPlaybackRequiresUserGesture(true);
		}
	}

	/**
	 * Hiding here also hides parentView through setVisibility, and onWebViewPageFinished makes
	 * both visible again.
	 */
	protected void loadTemplate() {
		// hidden until the page has finished loading
		setVisibility(View.INVISIBLE);
		loadUrl(TEMPLATE);
	}

	private void setDefaultFontSize(String text) {
		// Without scaling, or with empty text, tablets get 22 and phones keep their size. With
		// scaling, tag-stripped text of at most 100 characters gets 32 on tablets and 22 on
		// phones. Longer text gets 22 on tablets and leaves phones unchanged, so a 40-character
		// caption on a tablet gets 32.
		boolean isTablet = DorvarioCoreApplication.isTablet();
		
		if (text == null || text.isEmpty() || !scaleTextSizeWithStringLength) {
			if (isTablet) {
				getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE);
			}
			
			return;
		}
		
		String html = StringHelper.removeHtmlTags(text);
		if (html.trim().length() <= 100) {
			if (isTablet) {
				getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE_TABLET);
			} else {
				getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE);
			}
		} else if (isTablet) {
			getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE);
		}
	}
	
	@Deprecated
	
	public static String removeScriptFunktion(String text){
		String noJS = text.replace("function replace(id, newContent) { document.getElementById(id).innerHTML = newContent; }", "");
		noJS = noJS.replace("\n", "");

		if (noJS.contains("[Loading_media") ){
			String match;
			do {
				match = getMatch(noJS, "\\[(Loading_media_.*?)\\]");
				Log.d(LOG_TAG, "---match: " + match);
				noJS = noJS.replace(match, "");
			} while (!match.isEmpty());
		}

		return noJS;
	}

	private static final String YOUTUBE_IFRAME_LINK = "https://www.youtube.com/embed/";
	/**
	 * Rewrites each <iframe ... iframe> block that yields a YouTube id into a new embed iframe
	 * with autoplay and the JS API enabled. Blocks with no id or no end marker stay as they are,
	 * and a null view or empty text is returned unchanged.
	 */
	protected static String replaceYoutubeIFrame(DorvarioWebView web, String text){
		if (web == null || text == null || text.isEmpty()) {
			return text;
		}
		
		int viewWidth = web.getMeasuredWidth();
		double density = 1;
		
		try {
			// Density stays 1 when the resources are unavailable.
			density = DorvarioCoreApplication.getRes().getDisplayMetrics().density;
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "", e);
		}
		
		String start = "<iframe";
		String end = "iframe>";
		
		int lastEnding = 0;
		while (lastEnding != -1){
			int startIndex = text.indexOf(start, lastEnding);
			
			if (startIndex != -1) {
				int endIndex = text.indexOf(end, startIndex);
				
				if (endIndex != -1) {
					// 7 is the length of "iframe>", so the substring ends just after the closing
					// marker.
					endIndex += 7;
					String iframe = text.substring(startIndex, endIndex);
					String linkYouTube = getYoutubeLink(iframe);
					
					if (!linkYouTube.isEmpty()) {
						String width = getYoutubeWidth(iframe);
						String height = getYoutubeHeight(iframe);
						
						// Fallback size, used when the width cannot be parsed. A parsed width with
						// an unparsable height keeps 360 as the height.
						double wIFrame = 640.0;
						double hIFrame = 360.0;
						
						try {
							wIFrame = Double.parseDouble(width);
							hIFrame = Double.parseDouble(height);
						} catch (NumberFormatException e) {
							Log.e(LOG_TAG, "iframe wrong format: " + iframe, e);
						}

						// Example: view width 1080 px, density 2.0, attributes 640 by 360. 1080 /
						// 100 is 10 in integer division, times 95 gives 950, and divided by
						// density gives 475. The height becomes 475 / (640 / 360) = 267.1875. When
						// either attribute is missing, the parsed or fallback size is kept.
						if (!width.isEmpty() && !height.isEmpty()) {
							// scale to 95 percent of the view width, keeping the aspect ratio
							double newWidth = viewWidth / 100 * 95;
							newWidth /= density;
							hIFrame = newWidth / (wIFrame / hIFrame);
							wIFrame = newWidth;
						}

						String newIFrame = getNewYoutubeIFrame(linkYouTube, wIFrame, hIFrame);

						text = text.replace(iframe, newIFrame);
					}
				}

				// Searching resumes 7 characters past this block's start, and the loop ends once
				// no further "<iframe" is found.
				lastEnding = startIndex + end.length();
			} else {
				lastEnding = startIndex;
			}
		}
		
		return text;
	}
	
	private static String getYoutubeLink(String iframe){
		String regex = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
		return getMatch(iframe, regex);
	}

	private static String getYoutubeHeight(String iframe){
		// Matches height="360", then cuts the 8-character prefix height=" and the closing quote,
		// returning 360.
		String regex = "height=(\")(\\d)*?\\1";
		String height = getMatch(iframe, regex);
		if(!height.isEmpty()){
			height = height.substring(8, height.length()-1);
			return height;
		}

		return "";
	}

	protected static String getYoutubeWidth(String iframe){
		// Matches width="640", then cuts the 7-character prefix width=" and the closing quote,
		// returning 640.
		String regex = "width=(\")(\\d)*?\\1";
		String width = getMatch(iframe, regex);
		if(!width.isEmpty()){
			width = width.substring(7, width.length()-1);
			return width;
		}

		return "";
	}
	
	private static String getMatch(String iframe, String regex){
		// Every YouTube helper passes through this gate: text without "youtube.com" yields an
		// empty string, which callers treat as no match. Only the first match is returned.
		if (!iframe.contains("youtube.com")){
			return "";
		}
		
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(iframe);
		
		if (matcher.find()){
			return matcher.group();
		}

		return "";
	}
	
	protected static String getNewYoutubeIFrame(String linkYouTube, double wIFrame, double hIFrame) {
		// Sizes are printed with Double formatting, so a width of 475 appears as 475.0.
		return 
				"<iframe " +
						"src=\"" + YOUTUBE_IFRAME_LINK + linkYouTube + "?enablejsapi=1&amp;autoplay=1\" " +
						"type=\"text/html\" " +
						"allowfullscreen=\"\" " +
						"frameborder=\"0\" " +
						"width=\"" + wIFrame + "\" " +
						"height=\"" + hIFrame + "\"></iframe>";
	}

	/**
	 * Collects each element that carries a base64 data value. From every "base64," it walks back
	 * to the ="data: before it and the < that opens that tag, and forward to the next quote and
	 * the > after it. For example, <img src="data:image/png;base64,AAA"> is returned as that whole
	 * img tag.
	 */
	public static ArrayList<String> findMediaStrings(String text) {
		ArrayList<String> mediaList = new ArrayList<>();

		int startIndex = 0;

		while (startIndex != -1 && startIndex < text.length()) {
			int base64Index = text.indexOf("base64,", startIndex);
			
			if (base64Index != -1) {
				int equalQuoteIndex = text.lastIndexOf("=\"data:", base64Index);
				int quoteIndex = text.indexOf("\"", base64Index);
				int commaIndex;
				
				int firstEndIndex = text.lastIndexOf("<", equalQuoteIndex);
				startIndex = text.indexOf(">", quoteIndex);
				
				if (firstEndIndex != -1 && startIndex != -1) {
					String media = text.substring(firstEndIndex, startIndex + 1);
					if (media.startsWith("<source ")) {
						// necessary for mp3, as the data:... belongs to the
						// source element
						commaIndex = text.lastIndexOf("<", firstEndIndex - 1);
						// For a source tag, the result runs from the < before it, such as that of
						// an enclosing audio tag, to the next > after the source tag.
						startIndex = text.indexOf(">", startIndex + 1);
						if (commaIndex != -1 && startIndex != -1) {
							media = text.substring(commaIndex, startIndex + 1);
						}
					}

					mediaList.add(media);
				}
				
				// Moving one past the last > keeps the next search from finding the same marker
				// again, and the loop stops once no > is found.
				if (startIndex != -1) {
					startIndex++;
				}
			} else {
				startIndex = -1;
			}
		}

		return mediaList;
	}
	
	@SuppressWarnings("unused")
	private static String getOnlyBase64String(String mediaString){
		String start = "base64,";
		String end = ">";
		
		int first;
		int last = mediaString.length();
		
		first = mediaString.indexOf(start);
		int tempEnd = mediaString.indexOf(end, first);
		
		if (tempEnd > first){
			last = tempEnd;
		}
		
		first = first + start.length();
		
		return mediaString.substring(first, last);
	}

	/**
	 * getCurrentActivity supplies the fragment manager for both fullscreen paths, so the listener
	 * must be set before any fullscreen video is shown.
	 */
	public interface OnWebViewListener {
		void onPageFinished(DorvarioWebView web);
		boolean onLinkClicked(String url);
		DorvarioCoreActivity getCurrentActivity();

		String addToHtmlHeader();
	}

	/**
	 * Reads an asset as UTF-8 and joins its lines without line breaks, so a two-line file "a" and
	 * "b" returns "ab". The reader is closed in finally.
	 */
	protected String readAssetsTemplate(String pathToTemplate) {
		String text = "";
		BufferedReader reader = null;
		
		try{
			reader = new BufferedReader(
					new InputStreamReader(
							getContext().getAssets().open(pathToTemplate),
							"UTF-8")); 
			String mLine;

			while ((mLine = reader.readLine()) != null){
				text = text + mLine;
			}
			
		}catch (IOException e) {

		} finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) { }
			}
		}
		
		return text;
	}

	/**
	 * A custom view that the page asks to show is placed in a FullscreenFragment, and dismissing
	 * that fragment hides the view again through the page's callback.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		private View mCustomView;
		private CustomViewCallback mCustomViewCallback;
		private int mOriginalSystemUiVisibility;

		@Override
		public Bitmap getDefaultVideoPoster()
		{
			// A 1x1 fully transparent bitmap replaces the WebView's default video poster.
			Bitmap bitmap = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_4444 ); 
			Canvas canvas = new Canvas( bitmap );
			canvas.drawARGB( 0, 0, 0, 0 );
			return bitmap;
		}

		/**
		 * Notify the host application that the current page would
		 * like to show a custom View.
		 * @param view is the View object to be shown.
		 * @param callback is the callback to be invoked if and when the view is dismissed.
		 */
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			Log.d(LOG_TAG, "--onShowCustomView");

			// A request made while a fragment, including one from startFullscreenOnce, or a custom
			// view is shown closes that one and does not show the new view.
			if (fullscreenFragment != null) {
				onHideCustomView();
				return;
			} else if (mCustomView != null) {
				onHideCustomView();
				return;
			}

			mCustomView = view;
			mCustomView.setBackground(ContextCompat.getDrawable(getContext(), R.color.black));
			
			mCustomViewCallback = callback;
			
			fullscreenFragment = new FullscreenFragment();
			fullscreenFragment.setCustomView(mCustomView);
			// closing the fragment with back hides the custom view as the page would
			fullscreenFragment.setListener(new FullscreenFragment.FullscreenListener() {
				@Override
				public void onDismiss() {
					onHideCustomView();
				}
			});
			
			// Needs the listener, whose activity supplies the fragment manager.
			fullscreenFragment.show(listener.getCurrentActivity().getSupportFragmentManager(), 
					"FULLSCREEN");
		}

		/**
		 * Notify the host application that the current page would
		 * like to hide its custom view.
		 */
		@Override
		public void onHideCustomView() {
			Log.d(LOG_TAG, "--onHideCustomView");

			// Clears the shared field so later requests can open a new fragment, then tells the
			// page through onCustomViewHidden that the view is gone.
			if (fullscreenFragment != null) {
				fullscreenFragment.dismiss();
				fullscreenFragment = null;
			}

			mCustomView = null;
			
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
				mCustomViewCallback = null;
			}
		}
	}
}
