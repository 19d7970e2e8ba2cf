/*
 * Tests the indoor scan path. Registered beacons go into the shared data service, and a scan
 * service hears hand-built LE advertisements through the adapter's single scan callback. After a
 * scan interval on the main looper, its listeners get one location: the floor with most heard
 * beacons and a signal-weighted mean of their positions. The two public helpers build raw iBeacon
 * scan records and switch on Bluetooth LE, and the beacon manager test reuses them. A second test
 * checks that a scanner started again runs its full period.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.bleScanner.BleScanner_;
import com.caltelin.tabgame.ibeacon.dataService.BluLocDataService;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.ibeacon.scanService.model.BlulocLocation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Indoor position: beacons heard in one scan interval give the floor most of them are on and a weighted position there. */
@RunWith(RobolectricTestRunner.class)
public class BluLocScanServiceTest {

	static final String UUID = "01234567-89ab-cdef-0123-456789abcdef";

	/** An iBeacon scan record: flags, then the manufacturer data with uuid, major, minor and tx power. */
	public static byte[] iBeaconRecord(String uuid, int major, int minor, int txPower) {
		// The record is 30 bytes: the fixed head fills indexes 0 to 8, the uuid 9 to 24, major 25
		// to 26, minor 27 to 28 and tx power 29.
		byte[] r = new byte[30];
		byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 21};
		System.arraycopy(head, 0, r, 0, head.length);
		// The uuid must give exactly 32 hex digits once the dashes are gone, since each pair
		// becomes one byte; a shorter string makes substring throw.
		String hex = uuid.replace("-", "");
		for (int i = 0; i < 16; i++)
			r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		// Major and minor are written high byte first, and only their low 16 bits are kept; major
		// 7 gives the bytes 0 and 7.
		r[25] = (byte) (major >> 8);
		r[26] = (byte) major;
		r[27] = (byte) (minor >> 8);
		r[28] = (byte) minor;
		// The tx power is stored as its signed byte, so -59 comes back as -59 when the byte is
		// read as signed.
		r[29] = (byte) txPower;
		return r;
	}

	/** Turns Bluetooth LE on as the host offers it and returns the adapter. */
	public static BluetoothAdapter bluetoothOn(Context context) {
		// Both the LE feature flag and the adapter's enabled state are set on Robolectric shadows,
		// so this only changes what the test process sees.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	private static BlBluloc indoor(int id, int minor, double lat, double lng, int floor) {
		// Every test beacon shares the test uuid and major 7 and differs only in minor, which
		// equals its id here; that minor is what ties each advertised record below to a registered
		// beacon.
		BlBluloc b = new BlBluloc(id, UUID, 7, minor, lat, lng, 100 + floor, floor);
		b.setUseForIndoorNavigation(true);
		return b;
	}

	@Test
	public void scanIntervalGivesFloorAndPosition() {
		Context context = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = bluetoothOn(context);
		BluLocDataService data = BluLocDataService.getInstance();
		// The data service is a singleton, so it is cleared first to drop beacons an earlier test
		// in the same process may have added.
		data.clear();
		data.addBluloc(indoor(1, 1, 0, 0, 1));
		data.addBluloc(indoor(2, 2, 10, 20, 1));
		data.addBluloc(indoor(3, 3, 20, 40, 1));
		data.addBluloc(indoor(4, 4, 100, 100, 2));

		final List<BlulocLocation> found = new ArrayList<>();
		final BluLocScanService service = new BluLocScanService(context);
		// a listener that leaves once it has its location, before the next one hears it
		service.registerListener(new IOnScanServiceMessage() {
			@Override
			public void onLocationFound(BlulocLocation location) {
				service.unregisterListener(this);
			}

			@Override
			public void onError(BleError error) {
			}
		});
		service.registerListener(new IOnScanServiceMessage() {
			@Override
			public void onLocationFound(BlulocLocation location) {
				found.add(location);
			}

			@Override
			public void onError(BleError error) {
			}
		});
		// The scan callback used below exists only once the service has started scanning.
		service.start();

		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// the first beacon is heard twice, at -48 and -52: it counts with their average, -50
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -48, iBeaconRecord(UUID, 7, 1, -59));
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -52, iBeaconRecord(UUID, 7, 1, -59));
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -60, iBeaconRecord(UUID, 7, 2, -59));
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:03"), -70, iBeaconRecord(UUID, 7, 3, -59));
		// the strongest signal, but alone on its floor
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:04"), -40, iBeaconRecord(UUID, 7, 4, -59));
		// a beacon nobody registered
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:05"), -30, iBeaconRecord(UUID, 7, 9, -59));
		// Nothing is reported yet, because a location is delivered only when the scan interval
		// ends.
		assertEquals(0, found.size());

		// Ending the interval: beacon 4 loses to floor 1's three beacons despite its -40, and
		// minor 9 is unknown, so only beacons 1 to 3 enter the position.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(2000));
		// Exactly one location shows that the second listener was still called after the first one
		// removed itself during the dispatch.
		assertEquals(1, found.size());
		BlulocLocation location = found.get(0);
		assertEquals(1, location.getFloor());
		// weights 1.4, 1.2 and 1.0 for -50, -60 and -70
		assertEquals(32 / 3.6, location.getLat(), 1e-9);
		// Worked: lat = (0·1.4 + 10·1.2 + 20·1.0) / 3.6 = 32/3.6, and lng = (0·1.4 + 20·1.2 +
		// 40·1.0) / 3.6 = 64/3.6.
		assertEquals(64 / 3.6, location.getLng(), 1e-9);
		service.stop();
	}

	@Test
	public void aScanStartedAgainIsNotEndedByTheStoppedOnesPeriod() {
		bluetoothOn(RuntimeEnvironment.getApplication());
		// Timeline with a 2000 ms period: the first start at 0 would end at 2000, and the restart
		// at 1000 ends at 3000.
		BleScanner_.setScanPeriod(2000);
		BleScanner_ scanner = new BleScanner_(RuntimeEnvironment.getApplication());
		assertTrue(scanner.initBlueToothScanner());
		scanner.startScan();
		scanner.stopScan();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1000));
		scanner.startScan();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1500));
		// At 2500 ms the scan still runs, so the stopped scan's pending end at 2000 did not stop
		// the new one.
		assertTrue(scanner.isScanning());
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
		// At 3000 ms the restarted scan's own period has ended it.
		assertFalse(scanner.isScanning());
	}
}
