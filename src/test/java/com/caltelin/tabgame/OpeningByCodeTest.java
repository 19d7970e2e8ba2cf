/*
 * Robolectric tests of opening a waypoint from the task list by scanning a QR code, entering a
 * password or scanning an AR target. They use the WaypointScreens helpers scanQRCode,
 * enterPassword, scanAR and next. Each test joins an event and opens a fresh QuestList. It then
 * checks the title of the Quest screen that opens, whether the waypoint is checked in, or that
 * nothing or something else was started.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Opening a waypoint from the task list by its QR code, password or AR target, and scanning any other code. */
@RunWith(RobolectricTestRunner.class)
public class OpeningByCodeTest extends WaypointScreens {

	/**
	 * Builds a new QuestList for each test; the joined event is already stored by joinEvent.
	 */
	private QuestList openList() {
		return Robolectric.buildActivity(QuestList.class).setup().get();
	}

	private static String title(Quest quest) {
		return ((TextView) quest.findViewById(R.id.quest_title)).getText().toString();
	}

	@Test
	public void theQRCodeOfAWaypointOpensItCheckedIn() throws Exception {
		joinEvent("altstadt2024");
		QuestList list = openList();
		list.findViewById(R.id.questlist_scan_qr).performClick();
		// The scanned code is the one for waypoint 202; the screen that opens must show that
		// waypoint and have it checked in.
		scanQRCode(list, "https://example.org/e/2/d/qr_202");

		Quest quest = next(list, Quest.class);
		assertEquals("Church towers", title(quest));
		assertTrue(waypoint(202).isCheckedIn());
	}

	@Test
	public void thePasswordInOtherLetterCaseChecksTheWaypointIn() throws Exception {
		joinEvent("stadtpark");
		QuestList list = openList();
		list.findViewById(R.id.questlist_password).performClick();
		// The typed password differs from 404's password only in letter case, and it still opens
		// and checks in "Old oak".
		enterPassword("EiChE");

		assertEquals("Old oak", title(next(list, Quest.class)));
		assertTrue(waypoint(404).isCheckedIn());
	}

	@Test
	public void theARTargetOfAWaypointOpensIt() throws Exception {
		joinEvent("stadtpark");
		QuestList list = openList();
		list.findViewById(R.id.questlist_scan_ar).performClick();
		scanAR(list, "statue");

		assertEquals("The statue", title(next(list, Quest.class)));
	}

	@Test
	public void anUnknownARTargetOpensNothing() throws Exception {
		joinEvent("stadtpark");
		QuestList list = openList();
		list.findViewById(R.id.questlist_scan_ar).performClick();
		scanAR(list, "fountain");

		// No started activity means that the unknown target opened no screen.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void withoutQRWaypointsAScannedCodeIsShownOrOpened() throws Exception {
		joinEvent("stadtpark");
		QuestList list = openList();
		list.findViewById(R.id.questlist_scan_qr).performClick();
		// In this event, a code that matches no waypoint and is plain text is shown as an alert,
		// while a web address is handed to a viewer intent.
		scanQRCode(list, "Welcome to the park");
		assertEquals("Welcome to the park", lastAlert());

		list.findViewById(R.id.questlist_scan_qr).performClick();
		scanQRCode(list, "https://example.org/park");
		Intent browser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/park", browser.getDataString());
	}
}
