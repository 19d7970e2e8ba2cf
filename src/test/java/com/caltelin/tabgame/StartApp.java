package com.caltelin.tabgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): launches Splash as the launcher does (or, with -Dstart.uri, as a QR code's link does),
 * with the stand-in game server running,
 * accepts the privacy policy, follows the screens the app opens until it settles, then prints the screen it reached
 * and writes its screenshot to target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Splash.class);
		// -Dstart.uri: opened as from a scanned QR code's link
		if (System.getProperty("start.uri") != null) {
			// The data and ACTION_VIEW replace the main action; the launcher category stays on the
			// intent.
			launcher.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("start.uri")));
		}
		Activity screen = Robolectric.buildActivity(Splash.class, launcher).setup().get();

		// ten seconds without a new screen count as settled; the app's clock runs with the real one
		for (int quiet = 0; quiet < 200; quiet++) {
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
			acceptPrivacyPolicy(screen);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				// Robolectric only records a started activity, so the loop builds it itself and
				// drives that one from then on.
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				System.out.println("Opened " + type.getName());
				screen = Robolectric.buildActivity(type, next).setup().get();
				// Each new screen restarts the ten quiet seconds.
				quiet = 0;
			}
			// Real sleep lets work on other threads finish between idles.
			Thread.sleep(50);
		}

		System.out.println("Screen reached: " + screen.getClass().getName());
		printTexts(screen.getWindow().getDecorView());
		View decor = screen.getWindow().getDecorView();
		// The class's NATIVE graphics mode makes drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless; the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * The dialog already accepted, so it is not clicked again on later passes while it closes.
	 */
	private DialogFragment accepted;

	private void acceptPrivacyPolicy(Activity screen) {
		if (screen instanceof FragmentActivity) {
			DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("PRIVACY_FRAGMENT");
			// getView() stays null until the dialog's view exists; requireView() below would throw
			// before then.
			if (dialog != null && dialog != accepted && dialog.getView() != null) {
				accepted = dialog;
				System.out.println("Privacy policy shown, accepting it");
				dialog.requireView().findViewById(R.id.webDialogOk).performClick();
			}
		}
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
