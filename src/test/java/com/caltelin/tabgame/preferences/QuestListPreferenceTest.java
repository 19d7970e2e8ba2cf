package com.caltelin.tabgame.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.StandInServer;
import com.caltelin.tabgame.WaypointScreens;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.response.AnonymousRegisterPersonResponse;
import com.caltelin.tabgame.usecasecontroller.usercontroller.AnonymousRegisterSendController;
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The waypoint list of the stand-in's "Altstadt-Rallye" (event 2): stored, then asked for as the app does. */
@RunWith(RobolectricTestRunner.class)
public class QuestListPreferenceTest {

	/**
	 * Up to 200 rounds of 50 ms, about 10 s, running the main looper between them for callbacks.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.shadowMainLooper().idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static List<Integer> ids(List<WaypointDB> waypoints) {
		List<Integer> ids = new ArrayList<>();
		for (WaypointDB waypoint : waypoints) {
			ids.add(waypoint.getWaypointId());
		}
		return ids;
	}

	@Test
	public void storesTheListAndAnswersTheQueries() throws Exception {
		StandInServer.start();
		Quest activity = Robolectric.buildActivity(Quest.class).setup().get();
		// a new player, so that no other test's progress on the stand-in counts
		AtomicReference<AnonymousRegisterPersonResponse> player = new AtomicReference<>();
		new AnonymousRegisterSendController(activity, "Tester", player::set, null).execute();
		await(() -> player.get() != null);
		AtomicBoolean done = new AtomicBoolean();
		// Logs in with the e-mail and password the registration returned.
		new LoginController(activity, player.get().getEmail(), player.get().getPassword(), false, response -> done.set(true), null).execute();
		await(done::get);
		// The list loaded next is that of event 2.
		SettingsPreference.storeSelectedEventID(2);

		// The shared helper loads as the screens do and waits up to 30 s.
		WaypointScreens.loadWaypoints(activity);

		assertEquals("Founding year", QuestListPreference.INSTANCE.getWaypoint(201).getTitle());
		// Waypoint number 2 maps to id 202.
		assertEquals(202, QuestListPreference.INSTANCE.getWaypointByNr(2).getWaypointId());
		// waypoint 202 ends the chain of the main group (no next waypoint), and the "Bonus" group is not active yet
		assertEquals(List.of(201, 202), ids(QuestListPreference.INSTANCE.getWaypointList()));

		// solving waypoint 201 activates the "Bonus" group (trigger: waypoint solved)
		WaypointDB solved = QuestListPreference.INSTANCE.getWaypoint(201);
		// The status is set on the object before it is handed over.
		solved.setStatus(WaypointStatus.geloest);
		QuestListPreference.INSTANCE.updateWaypointAfterSolving(solved);
		// 206 comes after the main group's chain.
		assertEquals(List.of(201, 202, 206), ids(QuestListPreference.INSTANCE.getWaypointList()));
	}
}
