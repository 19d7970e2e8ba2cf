package com.caltelin.tabgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltelin.tabgame.preferences.PersonPreference;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app's screens in tests against the stand-in game server. */
final class Screens {

	static final String MAIL = "player@example.org";
	static final String PASSWORD = "fuchs123";

	private Screens() {
	}

	/** Drops the person an earlier test left in its static cache and points the app at the stand-in. */
	static void setUp() throws Exception {
		// Sets the static "instance" field to null by reflection, so the next use builds the
		// person afresh.
		Field person = PersonPreference.class.getDeclaredField("instance");
		person.setAccessible(true);
		person.set(null, null);
		StandInServer.start();
	}

	/** Runs the main looper until the condition holds (e.g. the stand-in has answered), for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds of 50 ms give ten seconds. The looper runs before each sleep, so work posted
		// by answers gets done.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.shadowMainLooper().idle();
			Thread.sleep(50);
		}
		// Fails the test if the condition never held.
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the dialog on top shows the message, and returns it. */
	static AlertDialog waitForAlert(String message) throws InterruptedException {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Messages are compared as strings, so a null message reads as "null".
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work the click posted, so its result can be seen at once.
		ShadowLooper.shadowMainLooper().idle();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		ShadowLooper.shadowMainLooper().idle();
	}

	/**
	 * The looper is not run here; the following click does that.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static CharSequence error(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getError();
	}

	/** The text field of an input dialog. */
	static EditText input(AlertDialog dialog) {
		return findEditText(dialog.getWindow().getDecorView());
	}

	/**
	 * Searches depth first in child order and returns the first EditText found, or null if there
	 * is none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
