package com.caltelin.tabgame;

import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.bluetoothOn;
import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.iBeaconRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Checking in on the waypoint screen by the waypoint's beacon: the screen starts the scan, and only a beacon within 3.5 m lets the player in. */
@RunWith(RobolectricTestRunner.class)
public class IBeaconCheckInTest extends WaypointScreens {

	private static final String UUID = "01234567-89ab-cdef-0123-456789abcdef";

	@Test
	public void nearTheBeaconOfTheWaypoint() throws Exception {
		joinEvent("stadtpark");
		BluetoothAdapter adapter = bluetoothOn(RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(IBeaconManager.class, "instance", null);
		IBeaconManager beacons = IBeaconManager.getInstance(RuntimeEnvironment.getApplication());
		// 405 checks in at beacon 21
		beacons.addBluLoc(new BlBluloc(21, UUID, 7, 21, 0, 0, null, null));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Quest.class).putExtra(Quest.KEY_WAYPOINT_ID, 405);
		Quest quest = Robolectric.buildActivity(Quest.class, intent).setup().get();
		// the screen started the scan
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		View checkIn = quest.findViewById(R.id.quest_checkin);

		// heard about 6 m away: too far
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:21"), -75, iBeaconRecord(UUID, 7, 21, -59));
		checkIn.performClick();
		assertEquals(String.format(quest.getString(R.string.quest_too_far), 30), lastAlert());
		assertFalse(waypoint(405).isCheckedIn());

		// heard about 2 m away: the newer reading counts twice, so the median is within 3.5 m
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:21"), -64, iBeaconRecord(UUID, 7, 21, -59));
		checkIn.performClick();
		loadWaypoints();
		assertTrue(waypoint(405).isCheckedIn());
		beacons.clear();
	}
}
