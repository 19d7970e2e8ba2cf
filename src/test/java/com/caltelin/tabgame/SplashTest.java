package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.caltelin.tabgame.preferences.SettingsPreference;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Start of the app: the privacy policy, the person request and the way on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Holds the shared server; StandInServer.start() builds it only on the first call and returns
	 * the same instance afterwards.
	 */
	private static StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, because each test gets fresh preferences and start() writes the
		// server and socket URLs into them again.
		server = StandInServer.start();
	}

	private Splash launch() {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		// Advancing the simulated clock by 1000 ms runs the delayed posts that show the privacy
		// dialog.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1000));
		return controller.get();
	}

	private DialogFragment privacyDialog(Splash splash) {
		return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PRIVACY_FRAGMENT");
	}

	/** Runs the main looper until Splash starts the next screen or ten seconds have passed. */
	private Intent nextScreen(Splash splash) throws InterruptedException {
		// 200 rounds of a 50 ms real sleep give about ten seconds, so work arriving off the main
		// thread can post to it between idles.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.shadowMainLooper().idle();
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void acceptingThePrivacyPolicyLeadsToPlayer() throws Exception {
		Splash splash = launch();
		DialogFragment dialog = privacyDialog(splash);
		assertNotNull(dialog);

		dialog.requireView().findViewById(R.id.webDialogOk).performClick();
		// Accepting stores the key 3, while the cancel test expects it to stay 0.
		assertEquals(3, SettingsPreference.getPrivacyPolicyKey());

		Intent next = nextScreen(splash);
		assertNotNull(next);
		assertEquals(Player.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void cancellingThePrivacyPolicyClosesTheApp() throws Exception {
		Splash splash = launch();
		privacyDialog(splash).requireView().findViewById(R.id.webDialogCancel).performClick();

		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1000));
		assertTrue(splash.isFinishing());
		assertEquals(0, SettingsPreference.getPrivacyPolicyKey());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void eachProcessCountsOneLaunch() throws Exception {
		// The static flag survives between tests in one JVM, so it is cleared here to let this
		// test's first launch count.
		Field counted = Splash.class.getDeclaredField("valueOfLaunchCountModified");
		counted.setAccessible(true);
		counted.setBoolean(null, false);
		SettingsPreference.setLaunchCount(4);

		launch();
		// 4 becomes 5 on the first launch, and the second launch leaves it at 5.
		assertEquals(5, SettingsPreference.getLaunchCount());
		launch();
		assertEquals(5, SettingsPreference.getLaunchCount());
	}
}
