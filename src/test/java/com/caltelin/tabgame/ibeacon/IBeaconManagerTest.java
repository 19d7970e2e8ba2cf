package com.caltelin.tabgame.ibeacon;

import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.bluetoothOn;
import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.iBeaconRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.bleScanner.ProximityEnum;
import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.model.WaypointDB;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The app's beacon loop: advertisements heard give the registered beacons a distance; a beacon waypoint takes its nearest one, valid for check-in when heard lately within 30 m. */
@RunWith(RobolectricTestRunner.class)
public class IBeaconManagerTest {

	private static final String UUID = "01234567-89ab-cdef-0123-456789abcdef";

	/**
	 * Counted by the listener. JUnit makes a new object per test, so it starts at 0.
	 */
	private int intervals;

	private static WaypointDB waypoint(Integer... beaconIds) {
		WaypointDB waypoint = new WaypointDB();
		waypoint.setCheckInType(CheckInType.withIBeacon);
		waypoint.setIbeacons(new ArrayList<>(Arrays.asList(beaconIds)));
		return waypoint;
	}

	@Test
	public void scanGivesBeaconDistances() {
		Context context = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = bluetoothOn(context);
		// The manager is a single instance. Clearing it keeps beacons and listeners of other tests
		// out.
		ReflectionHelpers.setStaticField(IBeaconManager.class, "instance", null);
		IBeaconManager manager = IBeaconManager.getInstance(context);
		// the server's uuid may differ in letter case from the advertised one
		manager.addBluLoc(new BlBluloc(11, UUID.toUpperCase(), 7, 1, 0, 0, null, null));
		manager.addBluLoc(new BlBluloc(12, UUID, 7, 2, 0, 0, null, null));
		manager.registerIBeaconsListener(new IBeaconsListener() {
			@Override
			public void scanIntervalStopped() {
				intervals++;
			}

			@Override
			public void initializationFailed(BleError bleError) {
			}

			@Override
			public void scannerNotAvailable() {
			}
		});
		manager.startScanLoop(false);

		// getSingleLeScanCallback asserts that exactly one LE scan is running.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// -57 is 2 dB stronger than the tx power of -59, so it reads as near.
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -57, iBeaconRecord(UUID, 7, 1, -59));
		// about 35 m: farther than a beacon counts
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -95, iBeaconRecord(UUID, 7, 2, -59));

		// The nearer beacon is listed last: the waypoint takes the shortest distance, not the
		// first.
		WaypointDB both = waypoint(12, 11);
		both.updateDistance(null);
		assertEquals(Utils.rssiToProximity(-59, -57), both.getDistance(), 0.001);
		assertEquals(ProximityEnum.NEAR, Utils.getProximityEnum(both.getDistance()));
		assertTrue(both.isValidBeaconDistance());
		// Beacon 12 alone is heard only at about 35 m, and 13 is not registered.
		assertFalse(waypoint(12).isValidBeaconDistance());
		assertFalse(waypoint(13).isValidBeaconDistance());

		// the loop goes on after each interval, and a beacon not heard again for 13 s is out of range
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(14000));
		// 7 intervals in 14 s: each interval takes 2 s, and the loop starts the next one itself.
		assertEquals(7, intervals);
		assertTrue(manager.isRunning());
		// Beacon 11 was last heard 14 s ago, past the 13 s limit.
		assertFalse(both.isValidBeaconDistance());
		// Stopped and cleared, so the single instance keeps no scan or beacons for the next test.
		manager.stopScanning();
		manager.clear();
	}
}
