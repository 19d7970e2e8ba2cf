/*
 * Checks how the app keeps the selected event current and reacts to time: the update that runs
 * every minute while a screen is shown, an update that finishes in the background, server time
 * after a reboot, a waypoint group that opens by time, the finish text and the demo banner. Each
 * test starts the server, logs in on a Player and selects an event through choose. Time is moved
 * with ShadowLooper.idleFor. Tests that must not receive the server's own clock stop
 * RequestClient's queue and start it again in finally, so later tests get a running queue.
 */
package com.caltelin.tabgame;

import static com.caltelin.tabgame.EventTestSupport.await;
import static com.caltelin.tabgame.EventTestSupport.login;
import static com.caltelin.tabgame.EventTestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.vidinoti.models.DorvarioQR;
import com.dorvario.client.RequestClient;
import com.dorvario.client.queue.OfflineRequestObject;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.core.DorvarioCoreApplication;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.client.OfflineQueueHandler;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.listadapter.QuestListItemAdapter;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.AbstractPreferences;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.PreferenceStorage;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.timer.DorvarioTimerManager;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Keeping the chosen event current: the minute's update, an event reset, time-triggered groups, the end, demo mode. */
@RunWith(RobolectricTestRunner.class)
public class EventUpdateTest {

	/**
	 * Kept so that tests can change server data, such as resetting an event.
	 */
	private StandInServer stand;
	/**
	 * The logged-in Player, used as the context for preference reads and for choose.
	 */
	private Player player;

	@Before
	public void setUp() throws Exception {
		stand = EventTestSupport.start();
		player = Robolectric.buildActivity(Player.class).setup().get();
		login(player);
	}

	private void choose(String qr) throws InterruptedException {
		AtomicBoolean chosen = new AtomicBoolean();
		// Reads the code the way a scan would; the callback reports whether an event came back,
		// and await polls until it has.
		EventsUtil.Companion.readNewEventQRCode(player, new DorvarioQR(player, qr), false, event -> chosen.set(event != null));
		await(chosen::get);
	}

	@Test
	public void resetFoundByTheMinutesUpdateReturnsToPlayer() throws Exception {
		choose("altstadt2024");
		// The reset time before the reset, for comparison after the update.
		long before = EventPreference.getInstance().getEventResponse(player).getLastEventResetTimestamp();
		stand.server.resetEvent(2);

		// Player keeps the selected event up to date from its resume on
		Player home = Robolectric.buildActivity(Player.class).setup().get();
		// 61 seconds takes the one-minute update past its first run, which fetches the event and
		// finds the newer reset.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(61));
		Intent next = nextScreen(home);
		assertEquals(Player.class.getName(), next.getComponent().getClassName());
		// Masking keeps only the clear-top bit, so the check holds whatever other flags the
		// restart sets; with clear-top, the screens above Player are removed.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(EventPreference.getInstance().getEventResponse(player).getLastEventResetTimestamp() > before);
	}

	@Test
	public void aCombatSpotUpdateInTheBackgroundIsSaved() throws Exception {
		choose("altstadt2024");
		JsonObject fresh = EventPreference.getInstance().getEventResponse(player).getJson();
		// The copy differs only by an old last_cs_time, so the saved value shows whether the
		// background update was written.
		JsonObject stale = fresh.deepCopy();
		stale.getAsJsonObject("data").addProperty("last_cs_time", "1");
		EventPreference.getInstance().saveEventResponse(new EventResponse(stale), player);

		// the app is in the background: no current activity
		DorvarioCoreApplication.setCurrentActivity(null);
		// A queued request named as the event update is handled as a finished worker with the
		// fresh JSON as its response, the path an update takes when it completes in the
		// background.
		OfflineRequestObject update = new OfflineRequestObject();
		update.setRequestName(UseCase.UPDATE_EVENT.requestName);
		new OfflineQueueHandler().onWorkerSuccess(update, new CoreResponse(fresh));
		assertEquals(fresh.getAsJsonObject("data").get("last_cs_time").getAsString(),
				EventPreference.getInstance().getEventResponse(player).getLastCSTime());
	}

	@Test
	public void afterARebootTheServerTimeIsNotBeforeTheResponse() throws Exception {
		choose("altstadt2024");
		// the elapsed time stored with the response was counted before the reboot
		Method storage = AbstractPreferences.class.getDeclaredMethod("getPref", Context.class);
		storage.setAccessible(true);
		((PreferenceStorage) storage.invoke(EventPreference.getInstance(), player))
				.write("timestamp_tsb_response", SystemClock.elapsedRealtime() + Duration.ofDays(10).toMillis());
		EventResponse event = EventPreference.getInstance().getEventResponse(player);
		// The server time must not fall before the moment of the response, even though the stored
		// elapsed time lies ahead of the clock.
		assertTrue(EventPreference.getInstance().getCurrentServerTimeStamp(player) >= event.getTimeOfResponse().getTime());
	}

	@Test
	public void withoutAScreenTheMinutesUpdateWaitsForTheNextMinute() throws Exception {
		choose("altstadt2024");
		long before = EventPreference.getInstance().getEventResponse(player).getLastEventResetTimestamp();
		stand.server.resetEvent(2);
		DorvarioCoreApplication.setCurrentActivity(null);
		// The loop is restarted with no current activity, so the minute passes with nothing on
		// screen.
		DorvarioTimerManager.INSTANCE.restartEventUpdateLoop();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(61));
		// After 61 s the reset time is unchanged, so no update ran without a screen.
		assertEquals(before, EventPreference.getInstance().getEventResponse(player).getLastEventResetTimestamp());

		// with a screen again, the minute's update finds the reset
		Player home = Robolectric.buildActivity(Player.class).setup().get();
		// The new Player is the current activity again; the next minute finds the reset and
		// restarts Player.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(61));
		assertEquals(Player.class.getName(), nextScreen(home).getComponent().getClassName());
	}

	/**
	 * Linear search by id, returning true at the first match.
	 */
	private static boolean listed(List<WaypointDB> waypoints, int waypointId) {
		for (WaypointDB waypoint : waypoints) {
			if (waypoint.getWaypointId() == waypointId) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void groupTurnsActiveAMinuteAfterItsWaypointWasSolved() throws Exception {
		choose("hafen");
		WaypointScreens.loadWaypoints(player);
		// Waypoint 301 is marked solved at the current server time, which starts the one-minute
		// wait before waypoint 302 appears.
		WaypointDB lighthouse = QuestListPreference.INSTANCE.getWaypoint(301);
		lighthouse.setStatus(WaypointStatus.geloest);
		lighthouse.getCheckOutDate().setDate(EventPreference.getInstance().getCurrentServerTimeStamp(player));
		QuestListPreference.INSTANCE.updateWaypointAfterSolving(lighthouse);
		// Right after solving, 302 is not listed yet.
		assertFalse(listed(QuestListPreference.INSTANCE.getWaypointList(), 302));
		QuestList tasks = Robolectric.buildActivity(QuestList.class).setup().get();
		// The list view is taken before time passes, so the last check reads its adapter as it
		// stands after the group opens.
		RecyclerView shown = tasks.findViewById(R.id.questlist_recycler);

		// the minute's event update would bring the stand-in's own clock, which the looper's minute runs ahead of
		RequestClient.INSTANCE.stopQueue();
		try {
			// At 59 s the minute has not passed; 2 s more takes it to 61 s, so 302 must appear
			// between the two checks.
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(59));
			assertFalse(listed(QuestListPreference.INSTANCE.getWaypointList(), 302));
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
			assertTrue(listed(QuestListPreference.INSTANCE.getWaypointList(), 302));
			// the open task list shows it at once
			assertTrue(listed(((QuestListItemAdapter) shown.getAdapter()).getWaypointList(), 302));
		} finally {
			RequestClient.INSTANCE.startQueue();
		}
	}

	@Test
	public void finishTextOnlyOnceTheEventHasEnded() throws Exception {
		choose("altstadt2024");
		// altstadt2024 is still running, so no finish text is recorded.
		player.checkFinishText();
		assertFalse(EventPreference.getInstance().hasFinishTextDisplayed(player));

		choose("winter2024");
		// winter2024 has ended, so the same check records the finish text and adds its fragment.
		player.checkFinishText();
		// The fragment is added through the main looper, which is idled before the fragment is
		// looked up.
		ShadowLooper.shadowMainLooper().idle();
		assertTrue(EventPreference.getInstance().hasFinishTextDisplayed(player));
		assertNotNull(player.getSupportFragmentManager().findFragmentByTag("FINISH_TEXT_FRAGMENT"));
	}

	@Test
	public void finishTextAsTheTeamsOwnTimeEnds() throws Exception {
		// "Flexrallye": each team has 25 1/2 hours from joining
		choose("flexrallye");
		Robolectric.buildActivity(Player.class).setup();
		// as above, without the minute's update
		RequestClient.INSTANCE.stopQueue();
		try {
			// 25 1/2 hours is 1530 minutes, so 1531 minutes go one minute past the team's end.
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(1531));
			assertTrue(EventPreference.getInstance().hasFinishTextDisplayed(player));
		} finally {
			RequestClient.INSTANCE.startQueue();
		}
	}

	@Test
	public void demoBannerAfterFiveMinutesOfATestModeEventOutsideItsTime() throws Exception {
		choose("altstadt2024");
		Player running = Robolectric.buildActivity(Player.class).setup().get();
		// Five minutes of a running event leave the banner hidden.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(5));
		assertEquals(View.GONE, running.findViewById(R.id.demo_brand).getVisibility());

		choose("winter2024");
		Player ended = Robolectric.buildActivity(Player.class).setup().get();
		assertEquals(View.GONE, ended.findViewById(R.id.demo_brand).getVisibility());
		// An ended test-mode event shows no banner at first and shows it only after five minutes.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(5));
		assertEquals(View.VISIBLE, ended.findViewById(R.id.demo_brand).getVisibility());
	}
}
