/*
 * Robolectric tests that drive DorvarioWebView and WebViewDialog through the web view shadows and
 * the host activity's fragment manager, with the empty App and Host subclasses as application and
 * activity.
 */
package com.dorvario.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Links in the content open, fullscreen video closes with back, and the dialog shows without an ok text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DorvarioWebViewTest.App.class)
public class DorvarioWebViewTest {

	public static class App extends DorvarioCoreApplication {
	}

	public static class Host extends DorvarioCoreActivity {
	}

	@Test
	public void aLinkOpensFromTheConfigurationContextOfAPI21() {
		// on API 21 and 22 the web view runs on such a context instead of the activity
		DorvarioWebView web = new DorvarioWebView(RuntimeEnvironment.getApplication().createConfigurationContext(new Configuration()));
		// True means the view handles the link itself instead of loading it, and the activity
		// started from the application context must carry the URL as its data.
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/"));
		assertEquals("https://example.org/", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void closingTheFullscreenVideoWithBackTellsThePage() {
		final Host activity = Robolectric.buildActivity(Host.class).setup().get();
		DorvarioWebView web = new DorvarioWebView(activity);
		// The test looks up the fullscreen fragment in this activity's fragment manager, so the
		// view must reach the activity through getCurrentActivity.
		web.setListener(new DorvarioWebView.OnWebViewListener() {
			@Override
			public void onPageFinished(DorvarioWebView web) {
			}

			@Override
			public boolean onLinkClicked(String url) {
				return false;
			}

			@Override
			public DorvarioCoreActivity getCurrentActivity() {
				return activity;
			}

			@Override
			public String addToHtmlHeader() {
				return "";
			}
		});
		// The one-element array lets the lambda below record that the page was told the custom
		// view is hidden.
		final boolean[] hidden = {false};
		Shadows.shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), () -> hidden[0] = true);
		// This runs the queued main-looper work, so the fragment shown for the custom view is
		// committed before the lookup by its tag.
		ShadowLooper.idleMainLooper();
		((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FULLSCREEN")).requireDialog().cancel();
		// Cancelling the dialog is what a back press does, and idling again lets the cancel reach
		// the hide callback.
		ShadowLooper.idleMainLooper();
		assertTrue(hidden[0]);
	}

	@Test
	public void aDialogWithoutOkTextShows() {
		Host activity = Robolectric.buildActivity(Host.class).setup().get();
		WebViewDialog dialog = new WebViewDialog();
		dialog.setOkButtonText(0);
		// showNow commits the fragment at once, so requireDialog works without idling the looper.
		dialog.showNow(activity.getSupportFragmentManager(), "web");
		assertTrue(dialog.requireDialog().isShowing());
	}
}
