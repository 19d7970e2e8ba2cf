/*
 * Exercises the EasyLogin screen: a login started from Player, a wrong password, empty fields,
 * playing under a chosen name without an account, and the forgotten-password request. Each test
 * builds the activity, fills fields with Screens.type or a dialog's input, clicks, then waits with
 * waitFor or waitForAlert because the requests answer asynchronously. Success shows as the screen
 * finishing with RESULT_OK and as the login state in SettingsPreference and PersonPreference, and
 * a refusal shows as an alert with the screen left open and nobody logged in.
 */
package com.caltelin.tabgame;

import static com.caltelin.tabgame.Screens.MAIL;
import static com.caltelin.tabgame.Screens.PASSWORD;
import static com.caltelin.tabgame.Screens.click;
import static com.caltelin.tabgame.Screens.error;
import static com.caltelin.tabgame.Screens.input;
import static com.caltelin.tabgame.Screens.type;
import static com.caltelin.tabgame.Screens.waitFor;
import static com.caltelin.tabgame.Screens.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The login screen against the stand-in: log in, refusals, play without an account, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class EasyLoginTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from the shared setup in Screens.
		Screens.setUp();
	}

	private EasyLogin easyLogin() {
		return Robolectric.buildActivity(EasyLogin.class).setup().get();
	}

	@Test
	public void logInFromPlayer() throws Exception {
		// Player is kept as a controller, not just as the activity, so that it can be paused and
		// resumed later to read the new login state.
		ActivityController<Player> player = Robolectric.buildActivity(Player.class).setup();
		click(player.get(), R.id.home_menu_login);
		// The login menu item must start EasyLogin, and its intent is reused below so that the
		// login screen gets what Player sent.
		Intent next = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(EasyLogin.class.getName(), next.getComponent().getClassName());

		EasyLogin login = Robolectric.buildActivity(EasyLogin.class, next).setup().get();
		type(login, R.id.login_email, MAIL);
		type(login, R.id.login_pw, PASSWORD);
		click(login, R.id.login_login);
		// The login answer arrives asynchronously, and the screen finishing marks that it came
		// back and was stored.
		waitFor(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(SettingsPreference.isLoggedIn());
		assertEquals(MAIL, PersonPreference.getInstance().getPersonResponse(login).getEmail());
		// Pausing and resuming makes Player refresh its menu, which must now hide the login entry.
		player.pause().resume();
		assertEquals(View.GONE, player.get().findViewById(R.id.home_menu_login).getVisibility());
	}

	@Test
	public void aWrongPasswordShowsTheServersError() throws Exception {
		EasyLogin login = easyLogin();
		type(login, R.id.login_email, MAIL);
		type(login, R.id.login_pw, "wrong");
		click(login, R.id.login_login);

		// The alert carries the app's login-failed string, the same text the empty-fields test
		// expects.
		waitForAlert(login.getString(R.string.error_code_login_failed));
		assertFalse(login.isFinishing());
		assertFalse(SettingsPreference.isLoggedIn());
	}

	@Test
	public void emptyFieldsAreRefusedOnTheEmailField() throws Exception {
		EasyLogin login = easyLogin();
		click(login, R.id.login_login);

		String refused = login.getString(R.string.error_code_login_failed);
		// The alert is dismissed with its positive button before the field is read, and the same
		// text must then stand as the error on the email field.
		click(waitForAlert(refused), AlertDialog.BUTTON_POSITIVE);
		assertEquals(refused, String.valueOf(error(login, R.id.login_email)));
		assertFalse(login.isFinishing());
		assertFalse(SettingsPreference.isLoggedIn());
	}

	@Test
	public void playWithoutAccount() throws Exception {
		EasyLogin login = easyLogin();
		click(login, R.id.login_without_login);
		AlertDialog askName = waitForAlert(login.getString(R.string.demo_question));

		// a blank name is not taken: the question comes again
		input(askName).setText("  ");
		// Confirming a name made only of spaces must close this dialog and open a new one, and
		// assertNotSame checks that it is not the first instance again.
		click(askName, AlertDialog.BUTTON_POSITIVE);
		AlertDialog askAgain = waitForAlert(login.getString(R.string.demo_question));
		assertNotSame(askName, askAgain);

		input(askAgain).setText("Team Igel");
		click(askAgain, AlertDialog.BUTTON_POSITIVE);
		// The screen finishing shows that the name was taken and a session was stored.
		waitFor(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(SettingsPreference.isLoggedIn());
		// A non-empty test token shows that a demo login happened, since no account was used.
		assertFalse(SettingsPreference.getTestToken().isEmpty());
		assertEquals("Team Igel", PersonPreference.getInstance().getPersonResponse(login).getUsername());
	}

	@Test
	public void forgotPassword() throws Exception {
		EasyLogin login = easyLogin();
		click(login, R.id.login_pw_forgotten);
		AlertDialog askMail = waitForAlert(login.getString(R.string.forgot_pw_text));

		// The address is padded with spaces, and the expected answer shows that the padded input
		// is still accepted.
		input(askMail).setText(" " + MAIL + " ");
		click(askMail, AlertDialog.BUTTON_POSITIVE);
		// Only the answer alert is checked here, because the request changes no login state.
		waitForAlert(login.getString(R.string.forgot_pw_answer));
	}
}
