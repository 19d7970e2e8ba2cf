package com.caltelin.tabgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.system.Security;
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginController;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInSocketClient;

/** What the event tests share: the stand-in, fresh settings, the stand-in's player logged in, waiting. */
class EventTestSupport {

	static final String MAIL = "player@example.org";

	/** Starts the stand-in (which forgets the cached settings of earlier tests) and forgets the last event. */
	static StandInServer start() throws Exception {
		StandInServer server = StandInServer.start();
		EventPreference.getInstance().clear(RuntimeEnvironment.getApplication());
		return server;
	}

	static void login(Activity activity) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// Uses the same SHA-1 of password followed by mail that the account QR code carries. The
		// callback only flags that the answer came.
		new LoginController(activity, MAIL, Security.hash("fuchs123" + MAIL, "SHA-1"), false, response -> done.set(true), null).execute();
		await(done::get);
		// screens started before the login (the login screen) are not the tests' business
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	/** Runs the main looper until the condition holds, thirty seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked once before idling, so one that already holds costs no sleep.
		boolean holds = condition.getAsBoolean();
		// 600 rounds of 50 ms make the thirty seconds. The sleep lets answers on other threads
		// arrive between idles.
		for (int i = 0; i < 600 && !holds; i++) {
			ShadowLooper.shadowMainLooper().idle();
			Thread.sleep(50);
			holds = condition.getAsBoolean();
		}
		assertTrue(holds);
	}

	/** The stand-in's other clients close, the app leaves the socket, and the closed socket's notice runs here. */
	static void leaveSocket(StandInSocketClient... clients) throws InterruptedException {
		for (StandInSocketClient client : clients) {
			// Each client is fully closed before the app disconnects.
			client.closeBlocking();
		}
		WebSocketMaster.getInstance().disconnect();
		// Gives the close 200 ms to reach the app's socket thread. Then the looper runs the notice
		// it posted.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	/** The next screen the activity starts, waited for. */
	static Intent nextScreen(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// Each poll takes the next started screen off the queue. The one found is kept in the
		// array, since a lambda cannot assign a local variable.
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
