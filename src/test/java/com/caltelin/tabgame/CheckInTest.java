/*
 * Drives the waypoint screen Quest through each way of checking in (location, QR code, password
 * and AR target) and checks both the screen and the server's waypoint state afterwards. Each test
 * joins an event, opens Quest for one waypoint id, presses the check-in button through checkIn,
 * then feeds its input through helpers inherited from WaypointScreens. A successful check-in hides
 * the button and, once loadWaypoints has fetched the list again, shows the waypoint as checked in.
 * A refusal leaves the button visible, and some tests also read the alert with lastAlert.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Checking in on the waypoint screen, by each check-in type, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends WaypointScreens {

	/**
	 * Builds Quest through create, start and resume with the waypoint id as an extra, so the
	 * screen opens on that waypoint.
	 */
	private static Quest open(int waypointId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Quest.class).putExtra(Quest.KEY_WAYPOINT_ID, waypointId);
		return Robolectric.buildActivity(Quest.class, intent).setup().get();
	}

	private static void checkIn(Quest quest) {
		View button = quest.findViewById(R.id.quest_checkin);
		// The button must be visible before the click, so a test cannot pass by clicking a button
		// that an earlier check-in already hid.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	/** The screen shows the waypoint checked in, and so does the server. */
	private void assertCheckedIn(Quest quest, int waypointId) throws Exception {
		assertEquals(View.GONE, quest.findViewById(R.id.quest_checkin).getVisibility());
		// The waypoints are fetched again so that the check below reads the server's state and not
		// the screen's.
		loadWaypoints();
		assertTrue(waypoint(waypointId).isCheckedIn());
	}

	@Test
	public void inRangeOfAGPSWaypoint() throws Exception {
		joinEvent("altstadt2024");
		allowLocation();
		Quest quest = open(201);
		// 201 is at 48.1374, 11.5755; its check-in radius is 30 m
		moveTo(48.1376, 11.5755);
		checkIn(quest);
		// after the check-in the task shows
		assertEquals(View.VISIBLE, quest.findViewById(R.id.quest_task).getVisibility());
		assertCheckedIn(quest, 201);
	}

	@Test
	public void outOfRangeIsRefused() throws Exception {
		joinEvent("altstadt2024");
		allowLocation();
		Quest quest = open(201);
		// 0.0026 degrees north is about 290 m, well outside 30 m, so the alert carries the radius
		// 30 formatted into the too-far text.
		moveTo(48.1400, 11.5755);
		checkIn(quest);

		assertEquals(String.format(quest.getString(R.string.quest_too_far), 30), lastAlert());
		assertEquals(View.VISIBLE, quest.findViewById(R.id.quest_checkin).getVisibility());
		assertFalse(waypoint(201).isCheckedIn());
	}

	@Test
	public void byTheQRCodeOfTheWaypoint() throws Exception {
		joinEvent("altstadt2024");
		Quest quest = open(202);
		checkIn(quest);
		scanQRCode(quest, "qr_202");
		assertCheckedIn(quest, 202);
	}

	@Test
	public void theQRCodeOfAnotherWaypointIsRefused() throws Exception {
		joinEvent("altstadt2024");
		Quest quest = open(202);
		checkIn(quest);
		// The code of waypoint 201 belongs to the same event but does not match the opened
		// waypoint 202.
		scanQRCode(quest, "qr_201");

		assertEquals(quest.getString(R.string.qr_another_qr), lastAlert());
		assertFalse(waypoint(202).isCheckedIn());
	}

	@Test
	public void byPasswordAfterAWrongOne() throws Exception {
		joinEvent("stadtpark");
		Quest quest = open(404);
		checkIn(quest);
		enterPassword("birke");
		// a wrong password asks again
		assertEquals(quest.getString(R.string.password_wrong), lastAlert());
		assertFalse(waypoint(404).isCheckedIn());

		// The right password checks in on the same screen without pressing check-in a second time.
		enterPassword("eiche");
		assertCheckedIn(quest, 404);
	}

	@Test
	public void byTheARTargetOfTheWaypoint() throws Exception {
		joinEvent("stadtpark");
		Quest quest = open(401);
		checkIn(quest);
		scanAR(quest, "statue");
		assertCheckedIn(quest, 401);
	}

	@Test
	public void anUnknownARTargetChecksNothingIn() throws Exception {
		joinEvent("stadtpark");
		Quest quest = open(401);
		checkIn(quest);
		scanAR(quest, "fountain");

		// A target that matches nothing leaves the button in place and records nothing for the
		// waypoint.
		assertEquals(View.VISIBLE, quest.findViewById(R.id.quest_checkin).getVisibility());
		assertFalse(waypoint(401).isCheckedIn());
	}
}
