/*
 * Tests registration started from the login screen against the game server. Register is opened for
 * a result from EasyLogin, and its result fills the login email, which then logs in with the new
 * password. A second test checks that an empty username shows its error on the field and keeps the
 * screen open.
 */
package com.caltelin.tabgame;

import static com.caltelin.tabgame.Screens.click;
import static com.caltelin.tabgame.Screens.error;
import static com.caltelin.tabgame.Screens.type;
import static com.caltelin.tabgame.Screens.waitFor;
import static com.caltelin.tabgame.Screens.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.caltelin.tabgame.preferences.SettingsPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Registering from the login screen against the stand-in, which keeps the new user. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Clears the person cached by an earlier test and starts the server, through Screens.
	 */
	@Before
	public void setUp() throws Exception {
		Screens.setUp();
	}

	/**
	 * Both password fields get the same value, so only the email or the username can make the form
	 * fail.
	 */
	private void fill(Register register, String mail, String username, String password) {
		type(register, R.id.register_email, mail);
		type(register, R.id.register_username, username);
		type(register, R.id.register_pw, password);
		type(register, R.id.register_pw_confirm, password);
	}

	@Test
	public void theNewAccountsEmailIsFilledInAndLogsIn() throws Exception {
		EasyLogin login = Robolectric.buildActivity(EasyLogin.class).setup().get();
		click(login, R.id.login_register);
		// The login screen opens registration for a result, so the intent is taken from the
		// for-result record.
		ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
		Register register = Robolectric.buildActivity(Register.class, opened.intent).setup().get();

		fill(register, "igel@example.org", "Igel", "stachel1");
		click(register, R.id.register_send);
		waitFor(register::isFinishing);
		// Robolectric does not pass a finished activity's result on by itself. The test hands
		// Register's result code and intent to the login screen.
		shadowOf(login).receiveResult(opened.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("igel@example.org", ((TextView) login.findViewById(R.id.login_email)).getText().toString());

		type(login, R.id.login_pw, "stachel1");
		click(login, R.id.login_login);
		waitFor(login::isFinishing);
		assertTrue(SettingsPreference.isLoggedIn());
	}

	@Test
	public void aFieldErrorIsShownOnItsField() throws Exception {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// The username is empty while every other field is valid.
		fill(register, "dachs@example.org", "", "bau12345");
		click(register, R.id.register_send);

		String empty = register.getString(R.string.error_code_empty);
		waitForAlert(empty);
		assertEquals(empty, String.valueOf(error(register, R.id.register_username)));
		// A field error keeps the registration screen open.
		assertFalse(register.isFinishing());
	}
}
