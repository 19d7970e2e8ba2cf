/*
 * Tests the profile screen of a player who is already logged in: showing and saving the profile,
 * the offline retry, a field error, the linked legal pages and the language switch. setUp clears
 * the cached person, starts the game server through Screens, builds Player and logs in with MAIL
 * and PASSWORD. openProfile then goes through Player's menu to Profile. The tests change static
 * settings such as the base URL, the default locale and the core application's language. They put
 * those settings back so later tests in the same JVM see the original values.
 */
package com.caltelin.tabgame;

import static com.caltelin.tabgame.Screens.MAIL;
import static com.caltelin.tabgame.Screens.PASSWORD;
import static com.caltelin.tabgame.Screens.click;
import static com.caltelin.tabgame.Screens.error;
import static com.caltelin.tabgame.Screens.type;
import static com.caltelin.tabgame.Screens.waitFor;
import static com.caltelin.tabgame.Screens.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Security;
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginController;
import com.dorvario.core.DorvarioCoreApplication;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile of a logged-in player against the stand-in, and the pages and language change it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Player player;

	@Before
	public void setUp() throws Exception {
		Screens.setUp();
		player = Robolectric.buildActivity(Player.class).setup().get();
		// The login callback runs inside a lambda, so the flag needs a final holder that the
		// lambda can set and waitFor can read.
		AtomicBoolean loggedIn = new AtomicBoolean();
		// The controller gets the SHA-1 hash of PASSWORD followed by MAIL, not the plain password.
		// The callback only sets the flag. waitFor idles the main looper for up to 200 rounds of
		// 50 ms and then asserts that the login has finished.
		new LoginController(player, MAIL, Security.hash(PASSWORD + MAIL, "SHA-1"), false, person -> loggedIn.set(true), null).execute();
		waitFor(loggedIn::get);
	}

	private Profile openProfile() throws InterruptedException {
		click(player, R.id.home_menu_profile);
		// Robolectric only records the intent that Player started. The test asserts its target
		// class and builds Profile from that same intent, so the screen receives whatever extras
		// Player put in.
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(Profile.class.getName(), next.getComponent().getClassName());
		Profile profile = Robolectric.buildActivity(Profile.class, next).setup().get();
		// The email field shows MAIL only once the logged-in person's data has reached the screen.
		// Every test waits for this before it reads or edits fields.
		waitFor(() -> MAIL.equals(text(profile, R.id.profile_email)));
		return profile;
	}

	private static String text(Profile profile, int id) {
		return ((TextView) profile.findViewById(id)).getText().toString();
	}

	@Test
	public void showAndSaveTheProfile() throws Exception {
		Profile profile = openProfile();
		// the version that every request names
		assertEquals(BuildConfig.VERSION_NAME, text(profile, R.id.profile_app_version));
		// The name holds a space and an ampersand, which a URL-encoded form body must escape.
		// Reading the same name back after the save shows that it survived the round trip.
		type(profile, R.id.profile_username, "Fuchs & Co");
		click(profile, R.id.profile_save);

		waitForAlert(profile.getString(R.string.profile_sent_ok));
		// Checks the person cached in PersonPreference after the server confirms, not just the
		// text field.
		assertEquals("Fuchs & Co", PersonPreference.getInstance().getPersonResponse(profile).getUsername());
	}

	@Test
	public void aSaveWithoutConnectionKeepsTheChangesAndRetrySendsThem() throws Exception {
		Profile profile = openProfile();
		type(profile, R.id.profile_username, "Fuchs & Co");
		// The real address is kept so it can be restored before the retry.
		String server = SettingsPreference.getBaseUrl();
		// nothing answers there
		SettingsPreference.setBaseUrl("http://127.0.0.1:1");
		click(profile, R.id.profile_save);
		AlertDialog offline = waitForAlert(profile.getString(R.string.not_online_message));
		// After the offline message, the typed name is still in the field and has not been reset
		// from the cached person.
		assertEquals("Fuchs & Co", text(profile, R.id.profile_username));

		// The address must be restored before the dialog's positive button is pressed, or the
		// retry would fail offline again.
		SettingsPreference.setBaseUrl(server);
		click(offline, AlertDialog.BUTTON_POSITIVE);
		waitForAlert(profile.getString(R.string.profile_sent_ok));
		assertEquals("Fuchs & Co", PersonPreference.getInstance().getPersonResponse(profile).getUsername());
	}

	@Test
	public void aFieldErrorIsShownOnItsField() throws Exception {
		Profile profile = openProfile();
		// The value has no "@", so the server is expected to reject the email field.
		type(profile, R.id.profile_email, "no address");
		click(profile, R.id.profile_save);

		String invalid = profile.getString(R.string.error_code_invalid_email);
		waitForAlert(invalid);
		// String.valueOf turns a missing error into "null", so the assertion fails with a readable
		// mismatch instead of a NullPointerException.
		assertEquals(invalid, String.valueOf(error(profile, R.id.profile_email)));
	}

	@Test
	public void privacyPolicyImprintAndLicenses() throws Exception {
		Profile profile = openProfile();
		click(profile, R.id.profile_licenses);
		Intent licenses = shadowOf(profile).getNextStartedActivity();
		assertEquals(Licenses.class.getName(), licenses.getComponent().getClassName());
		// The license screen is only built, which checks that it starts from this intent without
		// throwing.
		Robolectric.buildActivity(Licenses.class, licenses).setup();

		click(profile, R.id.profile_privacy);
		Intent privacy = shadowOf(profile).getNextStartedActivity();
		assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
		PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();

		// The imprint is reached through a link handled inside the privacy policy, not from a
		// profile button. The returned true means the link was handled there.
		assertTrue(policy.onLinkClicked(policy.getString(R.string.imprint_file_name)));
		Intent imprint = shadowOf(policy).getNextStartedActivity();
		assertEquals(Imprint.class.getName(), imprint.getComponent().getClassName());
		Robolectric.buildActivity(Imprint.class, imprint).setup();
	}

	@Test
	public void changingTheLanguageRestartsTheApp() throws Exception {
		Profile profile = openProfile();
		// Switching the language can change the JVM's default locale. The finally block restores
		// it and resets the core application's language field so later tests do not run in German.
		Locale before = Locale.getDefault();
		try {
			profile.selectNewLanguage(Locale.GERMAN);
			assertEquals("de", SettingsPreference.getSelectedLanguage());
			// Restarting means Splash is started and the profile screen finishes itself.
			Intent restart = shadowOf(profile).getNextStartedActivity();
			assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
			assertTrue(profile.isFinishing());
		} finally {
			Locale.setDefault(before);
			DorvarioCoreApplication.language = "";
		}
	}
}
