package com.caltelin.tabgame;

import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.bluetoothOn;
import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.iBeaconRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.caltelin.tabgame.ibeacon.IBeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Checking in on the waypoint screen by the waypoint's beacon, which comes with the event: only a beacon within 3.5 m lets the player in. */
@RunWith(RobolectricTestRunner.class)
public class IBeaconCheckInTest extends WaypointScreens {

	private static final String UUID = "01234567-89ab-cdef-0123-456789abcdef";

	@Test
	public void nearTheBeaconOfTheWaypoint() throws Exception {
		// the app's beacon manager of this run, as in a new process
		ReflectionHelpers.setStaticField(IBeaconManager.class, "instance", null);
		joinEvent("stadtpark");
		BluetoothAdapter adapter = bluetoothOn(RuntimeEnvironment.getApplication());
		// the palm house checks in at the event's beacon 22 (the greenhouse, 405, has no task: the event checks it in by
		// itself, and its row opens nothing); the task list started the scan
		Quest quest = openFromTheList(407);
		// Only one LE scan callback is registered. Readings are fed to it directly, with no real
		// radio.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		View checkIn = quest.findViewById(R.id.quest_checkin);

		// heard about 6 m away: too far
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:22"), -75, iBeaconRecord(UUID, 7, 22, -59));
		checkIn.performClick();
		assertEquals(String.format(quest.getString(R.string.quest_too_far), 30), lastAlert());
		// A refused check-in leaves the stored waypoint unchecked.
		assertFalse(waypoint(407).isCheckedIn());

		// heard about 2 m away: the newer reading counts twice, so the median is within 3.5 m
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:22"), -64, iBeaconRecord(UUID, 7, 22, -59));
		checkIn.performClick();
		// After a check-in, the task becomes visible.
		assertEquals(View.VISIBLE, quest.findViewById(R.id.quest_task).getVisibility());
		// The check-in is then read from the stored waypoints, not only from the screen.
		loadWaypoints();
		assertTrue(waypoint(407).isCheckedIn());
	}
}
