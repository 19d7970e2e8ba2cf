/*
 * Starts the AR SDK through UtilsVidinoti before each test, launches ARActivity with Robolectric
 * and drives the SDK controller directly with presentCode, presentContext and loseContext, as the
 * camera would, then checks whether the activity finished and what the UtilsVidinoti result
 * handlers read from its result.
 */
package com.dorvario.vidinoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorvario.core.DorvarioCoreApplication;
import com.vidinoti.android.vdarsdk.VDARSDKController;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** What the camera shows the AR/QR scanner comes back as the scanner's result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ARActivityTest.App.class)
public class ARActivityTest {

	/**
	 * An empty public static subclass lets Robolectric create the core application for these
	 * tests.
	 */
	public static class App extends DorvarioCoreApplication {
	}

	private VDARSDKController sdk;

	@Before
	public void startSdk() {
		// The controller is read only after the SDK has been started.
		UtilsVidinoti.INSTANCE.startSDK(RuntimeEnvironment.getApplication());
		sdk = VDARSDKController.getInstance();
	}

	private ARActivity start(Intent intent) {
		return Robolectric.buildActivity(ARActivity.class, intent).setup().get();
	}

	@Test
	public void scannedQRCodeIsTheResult() {
		ARActivity activity = start(new Intent().putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, true));
		sdk.presentCode("https://example.org/e/42/d/qr_7", false);

		assertTrue(activity.isFinishing());
		Intent result = Shadows.shadowOf(activity).getResultIntent();
		// handleQRResult reads the finished activity's result code and intent; the test expects
		// the scanned text back unchanged.
		assertEquals("https://example.org/e/42/d/qr_7",
				UtilsVidinoti.INSTANCE.handleQRResult(0xc0de, Shadows.shadowOf(activity).getResultCode(), result));
	}

	@Test
	public void codesAreIgnoredWithoutCodeRecognition() {
		ARActivity activity = start(new Intent());
		sdk.presentCode("wp_12", false);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aDestroyedScannerGetsNoMoreCodes() {
		ActivityController<ARActivity> scanner = Robolectric.buildActivity(ARActivity.class,
				new Intent().putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, true)).setup();
		// The scanner is destroyed before the code arrives, so the code must not reach it and it
		// must not finish.
		scanner.destroy();
		sdk.presentCode("https://example.org/e/42/d/qr_7", false);
		assertFalse(scanner.get().isFinishing());
	}

	@Test
	public void onlyAnAllowedARTargetIsTheResult() {
		UtilsVidinoti.INSTANCE.loadARContentWithRemoteIDs(new ArrayList<>(Arrays.asList("statue", "fountain")), null);
		// Runs what the loading posted to the main thread before the activity starts.
		ShadowLooper.idleMainLooper();

		// Only one of the two loaded IDs is allowed, so the other must not end the scan.
		ARActivity activity = start(new Intent().putStringArrayListExtra(ARActivity.PARAM_ALLOWED_IDs, new ArrayList<>(Arrays.asList("statue"))));
		sdk.presentContext("fountain");
		sdk.loseContext();
		// Finishing is checked only after the context is lost, so present and lose are tested as
		// one step.
		assertFalse(activity.isFinishing());

		sdk.presentContext("statue");
		sdk.loseContext();
		assertTrue(activity.isFinishing());
		// handleARResult, given request code 0x8af, is expected to return the allowed ID that
		// ended the scan.
		assertEquals("statue", UtilsVidinoti.INSTANCE.handleARResult(0x8af,
				Shadows.shadowOf(activity).getResultCode(), Shadows.shadowOf(activity).getResultIntent()));
	}
}
