/*
 * Checks how Player, Splash and EasyEventSelection turn a QR code into a selected event, whether
 * the code arrives as a start extra, through a deep link or from the scanner. Tests log in through
 * EventTestSupport.login, hand over the code, then poll with await until EventPreference holds the
 * expected event and SettingsPreference the expected event id. The codes covered are event codes,
 * waypoint codes whose event is looked up, and login codes that sign in a demo player or an
 * account before passing the code on. One test also connects an organiser client to event 2's
 * socket and waits for its message to reach the app as a dialog.
 */
package com.caltelin.tabgame;

import static com.caltelin.tabgame.EventTestSupport.await;
import static com.caltelin.tabgame.EventTestSupport.login;
import static com.caltelin.tabgame.EventTestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorvario.vidinoti.ARActivity;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.dialogs.OpcallDialog;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Security;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.OrganiserClient;

/** Joining an event by its QR code: each kind of code, as the app gets it at start or from the scanner. */
@RunWith(RobolectricTestRunner.class)
public class EventQRTest {

	@Before
	public void setUp() throws Exception {
		// Starts the server and clears the stored event, so that awaitEvent cannot pass on an
		// event left over from an earlier test.
		EventTestSupport.start();
	}

	private void awaitEvent(String name) throws InterruptedException {
		// The null check comes first because no event is stored until the code's request has
		// answered; the name then tells the expected event apart from any other.
		await(() -> EventPreference.getInstance().getEventResponse() != null
				&& EventPreference.getInstance().getEventResponse().getName().equals(name));
	}

	/** Player joins the event of the code the app was started with. */
	private void startPlayerWith(String qr) throws Exception {
		// Logging in on a first Player means the second Player, built with the code, finds a
		// session and joins at once instead of opening the login screen.
		login(Robolectric.buildActivity(Player.class).setup().get());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra(Player.KEY_QR_CODE_AT_START, qr);
		Robolectric.buildActivity(Player.class, intent).setup();
	}

	@Test
	public void eventCodeSelectsItsEvent() throws Exception {
		// The code names event 2, which must become the selected event.
		startPlayerWith("https://example.org/e/2/d/altstadt2024");
		awaitEvent("Altstadt-Rallye");
		assertEquals(2, (int) SettingsPreference.getSelectedEvent());
	}

	@Test
	public void eventCodeWaitsForTheLoginThatPlayerAsksFor() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra(Player.KEY_QR_CODE_AT_START, "https://example.org/e/2/d/altstadt2024");
		Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
		// With nobody logged in, Player first starts EasyLogin and keeps the code until that
		// screen's result comes back.
		Intent loginScreen = shadowOf(player).getNextStartedActivity();
		assertEquals(EasyLogin.class.getName(), loginScreen.getComponent().getClassName());
		EasyLogin login = Robolectric.buildActivity(EasyLogin.class, loginScreen).setup().get();
		Screens.type(login, R.id.login_email, Screens.MAIL);
		Screens.type(login, R.id.login_pw, Screens.PASSWORD);
		Screens.click(login, R.id.login_login);
		await(login::isFinishing);
		// Robolectric does not pass a result from one activity to another by itself, so the
		// login's result code and intent are handed to Player here; Player then acts on the code
		// it kept.
		shadowOf(player).receiveResult(loginScreen, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		awaitEvent("Altstadt-Rallye");
	}

	@Test
	public void homeListensToTheSocketOfTheCodesEvent() throws Exception {
		// the socket is kept statically, and each test has a new app
		Field master = WebSocketMaster.class.getDeclaredField("instance");
		master.setAccessible(true);
		master.set(null, null);
		// The organiser client joins event 2's socket before the player does, so that it can send
		// to that event once the app is connected.
		OrganiserClient organiser = new OrganiserClient(StandInServer.start().server, 2);
		assertTrue(organiser.connectBlocking(5, TimeUnit.SECONDS));
		try {
			startPlayerWith("https://example.org/e/2/d/altstadt2024");
			// A non-zero team id shows that the app's socket has joined its team, so the message
			// sent next can reach it.
			await(() -> WebSocketMaster.getInstance().getMyTeam().getId() != 0);
			organiser.send("opcall", JsonParser.parseString("[{\"text\":\"Start!\",\"checksum\":\"s1\"}]"));
			// The opcall with its text and checksum must appear as the latest dialog.
			await(() -> ShadowDialog.getLatestDialog() instanceof OpcallDialog);
		} finally {
			// Closing in finally keeps an open socket from carrying over into later tests even
			// when an await fails.
			EventTestSupport.leaveSocket(organiser);
		}
	}

	@Test
	public void waypointCodeSelectsTheEventOfTheWaypoint() throws Exception {
		// The code names a waypoint, and the test expects the app to select that waypoint's event,
		// id 3.
		startPlayerWith("https://example.org/e/3/d/qr_lighthouse");
		awaitEvent("Hafenrunde");
		assertEquals(3, (int) SettingsPreference.getSelectedEvent());
	}

	/** Splash opened by a login code ("tabtour://.../e/<event>/d/<base64 code>") logs in, then passes the code to Player. */
	static Intent startSplashWith(String decodedCode) throws InterruptedException {
		SettingsPreference.setPrivacyPolicyKey();
		// The code is Base64-encoded and then URI-encoded, because Base64 output can contain plus,
		// slash and equals signs, which have meaning in a URI.
		String code = Base64.getEncoder().encodeToString(decodedCode.getBytes(StandardCharsets.UTF_8));
		Uri uri = Uri.parse("tabtour://example.org/e/2/d/" + Uri.encode(code));
		Splash splash = Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		// the splash's second passes in real time, as on a device: the logged-out person request that Splash sends at
		// once (answered with no person) is back before the code's login, whose person it would otherwise overwrite
		for (int i = 0; i < 20; i++) {
			// Each of the 20 rounds moves the main looper on by 50 ms and sleeps 50 ms, so both
			// clocks advance by one second in total.
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		Intent next = nextScreen(splash);
		assertEquals(Player.class.getName(), next.getComponent().getClassName());
		// Player receives the whole deep link unchanged, so that it can join the event itself.
		assertEquals(uri.toString(), next.getStringExtra(Player.KEY_QR_CODE_AT_START));
		assertEquals(2, (int) SettingsPreference.getSelectedEvent());
		return next;
	}

	@Test
	public void demoUserCodeLogsInAsANewDemoPlayerOfItsEvent() throws Exception {
		// The decoded code is a name followed by the _autoLogin marker, which makes Splash log in
		// as a new demo player under that name.
		Intent player = startSplashWith("Gast 7_autoLogin");
		assertEquals("Gast 7", SettingsPreference.getTestName());
		// The demo player's test token is the one used as the session token.
		assertEquals(SettingsPreference.getTestToken(), SettingsPreference.getToken());
		assertEquals("Gast 7", PersonPreference.getInstance().getPersonResponse(RuntimeEnvironment.getApplication()).getUsername());
		// Player joins the event of the code
		Robolectric.buildActivity(Player.class, player).setup();
		awaitEvent("Altstadt-Rallye");
	}

	@Test
	public void accountCodeLogsIntoTheAccount() throws Exception {
		String mail = EventTestSupport.MAIL;
		// An account code is the mail, the _autoLogin marker and a SHA-1 hash of the password
		// joined with the mail, the same credential that EventTestSupport.login sends.
		startSplashWith(mail + "_autoLogin_" + Security.hash("fuchs123" + mail, "SHA-1"));
		assertEquals(mail, PersonPreference.getInstance().getPersonResponse(RuntimeEnvironment.getApplication()).getEmail());
		assertTrue(SettingsPreference.isLoggedIn());
	}

	@Test
	public void codeScannedOnEasyEventSelectionSelectsItsEventAndReturnsToPlayer() throws Exception {
		login(Robolectric.buildActivity(Player.class).setup().get());
		ActivityController<EasyEventSelection> controller = Robolectric.buildActivity(EasyEventSelection.class).setup();
		EasyEventSelection screen = controller.get();
		// The scan button must open the scanner activity.
		screen.findViewById(R.id.easyEventScan).performClick();
		Intent scanner = shadowOf(screen).getNextStartedActivity();
		assertEquals(ARActivity.class.getName(), scanner.getComponent().getClassName());

		// Pausing before the result and resuming after it follows the order Android uses when a
		// started activity returns.
		controller.pause();
		// The scanner's result carries the scanned text, and hafen must select event 3.
		shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(ARActivity.KEY_QR_SCANNED, "hafen"));
		controller.resume();

		// The screen then moves on to Player with event 3 selected and its data saved.
		Intent next = nextScreen(screen);
		assertEquals(Player.class.getName(), next.getComponent().getClassName());
		assertEquals(3, (int) SettingsPreference.getSelectedEvent());
		assertEquals("Hafenrunde", EventPreference.getInstance().getEventResponse(screen).getName());
	}
}
