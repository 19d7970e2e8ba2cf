/*
 * Robolectric tests of info spots that build on WaypointScreens for the host screen, joining,
 * location and waypoint lookup. A spot is passed either by hand on the Quest screen after a
 * check-in, or automatically when moveTo puts the player inside its radius. They also cover an
 * offline pass of an unknown id and an offline automatic check-in that is retried once forced sync
 * is on. Statuses go from aktiv to geloest, and most tests confirm geloest again after reloading
 * the waypoints.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.WaypointPassController;
import com.dorvario.client.exceptions.OfflineException;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Info spots of the stand-in's "Stadtpark": passed by hand, or automatically when the player comes in range. */
@RunWith(RobolectricTestRunner.class)
public class InfoSpotTest extends WaypointScreens {

	@Test
	public void anInfoSpotIsPassedAfterTheCheckIn() throws Exception {
		joinEvent("stadtpark");
		// The Quest screen is opened directly for waypoint 402 through its id extra, not from the
		// list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Quest.class).putExtra(Quest.KEY_WAYPOINT_ID, 402);
		Quest quest = Robolectric.buildActivity(Quest.class, intent).setup().get();
		// The check-in has to come first; the pass button is then expected to be visible.
		quest.findViewById(R.id.quest_checkin).performClick();
		View pass = quest.findViewById(R.id.quest_solve);
		assertEquals(View.VISIBLE, pass.getVisibility());
		pass.performClick();
		// Runs pending main-thread work so that the after-answer fragment is committed before it
		// is looked up.
		ShadowLooper.idleMainLooper();

		// the text after the answer is shown, and can be shown again
		assertNotNull(quest.getSupportFragmentManager().findFragmentByTag("AFTER_ANSWER_FRAGMENT"));
		assertEquals(View.GONE, pass.getVisibility());
		assertEquals(View.VISIBLE, quest.findViewById(R.id.quest_after_answer).getVisibility());
		loadWaypoints();
		assertEquals(WaypointStatus.geloest, waypoint(402).getStatus());
	}

	@Test
	public void passingOfflineASpotNoLongerListedChangesNothing() throws Exception {
		joinEvent("stadtpark");
		// 499 is not a waypoint of the event; the offline failure is fed to the controller
		// directly, and the lookup staying null shows that no entry was created.
		new WaypointPassController(host, 499).onOfflineException(new OfflineException("offline", null));
		assertNull(waypoint(499));
	}

	@Test
	public void aHiddenSpotIsPassedInRangeAndItsInfoShown() throws Exception {
		joinEvent("stadtpark");
		allowLocation();
		QuestList list = Robolectric.buildActivity(QuestList.class).setup().get();
		// 403 is at 48.1520, 11.5620, with a radius of 30 m
		moveTo(48.1530, 11.5620);
		// Still aktiv, and no info fragment is shown, because the player is outside the radius.
		assertEquals(WaypointStatus.aktiv, waypoint(403).getStatus());
		assertNull(list.getSupportFragmentManager().findFragmentByTag("WAYPOINT_INFO_FRAGMENT"));

		// 0.0002 degrees of latitude is about 22 m, inside the 30 m radius, so the hidden spot is
		// passed and its info fragment opens.
		moveTo(48.1522, 11.5620);
		assertEquals(WaypointStatus.geloest, waypoint(403).getStatus());
		assertNotNull(list.getSupportFragmentManager().findFragmentByTag("WAYPOINT_INFO_FRAGMENT"));
		loadWaypoints();
		assertEquals(WaypointStatus.geloest, waypoint(403).getStatus());
	}

	@Test
	public void withTheEventsAutoCheckInASpotInRangeIsPassed() throws Exception {
		joinEvent("stadtpark");
		allowLocation();
		Robolectric.buildActivity(QuestList.class).setup();
		// 406 is at 48.1560, 11.5600, with a radius of 30 m
		moveTo(48.1570, 11.5600);
		assertEquals(WaypointStatus.aktiv, waypoint(406).getStatus());

		// 0.0001 degrees is about 11 m, inside the radius, so the event's auto check-in passes
		// 406.
		moveTo(48.1561, 11.5600);
		loadWaypoints();
		assertEquals(WaypointStatus.geloest, waypoint(406).getStatus());
	}

	@Test
	public void withForcedSyncAnAutoCheckInWithoutConnectionIsDoneOnRetry() throws Exception {
		joinEvent("stadtpark");
		// the app's run remembers the waypoints it checked in automatically, and 406 was one in another test
		Field sent = AutoCheckInController.class.getDeclaredField("lastSentWaypoints");
		sent.setAccessible(true);
		((List<?>) sent.get(null)).clear();
		EventResponse event = EventPreference.getInstance().getEventResponse(host);
		// Turns on force_sync in the stored event; it is saved back before QuestList is built, so
		// the screen reads the changed event.
		event.getDataElement().addProperty("force_sync", true);
		EventPreference.getInstance().saveEventResponse(event, host);
		allowLocation();
		Robolectric.buildActivity(QuestList.class).setup();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Kept so that the same network can be restored before the retry.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the automatic check-in fails and shows the not-online alert.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// 406 is at 48.1560, 11.5600, with a radius of 30 m
		moveTo(48.1561, 11.5600);
		AlertDialog offline = Screens.waitForAlert(host.getString(R.string.not_online_message));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The positive button retries with the network back; the status is polled because the
		// retry completes asynchronously.
		Screens.click(offline, AlertDialog.BUTTON_POSITIVE);
		await(() -> waypoint(406).getStatus() == WaypointStatus.geloest);
	}
}
