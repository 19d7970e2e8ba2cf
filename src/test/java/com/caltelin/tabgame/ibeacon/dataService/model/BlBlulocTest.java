package com.caltelin.tabgame.ibeacon.dataService.model;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.caltelin.tabgame.ibeacon.bleScanner.ProximityEnum;
import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** A beacon's distance: the median over its last five readings, newer ones counting more, and none once it was not heard for 13 s. */
@RunWith(RobolectricTestRunner.class)
public class BlBlulocTest {

	/**
	 * Each call adds one reading at the current elapsed time, always with tx power -59.
	 */
	private static void hear(BlBluloc beacon, int rssi) {
		beacon.setRssi(rssi);
		beacon.setTxPower(-59);
		beacon.setDistanceTimeStamp(SystemClock.elapsedRealtime());
	}

	@Test
	public void medianOverTheScanWindow() {
		// The distance for an rssi equal to the tx power.
		double near = 1.011;
		double far = Utils.rssiToProximity(-59, -90);
		BlBluloc beacon = new BlBluloc();
		hear(beacon, -59);
		hear(beacon, -59);
		hear(beacon, -59);
		// The window is now -59, -59, -59, -90.
		hear(beacon, -90);
		// one outlier, even the newest, does not move the median
		assertEquals(near, beacon.getLastKnownDistance(), 0);
		assertEquals(ProximityEnum.NEAR, Utils.getProximityEnum(beacon.getLastKnownDistance()));
		hear(beacon, -59);
		assertEquals(near, beacon.getLastKnownDistance(), 0);
		// The window is now -59, -59, -90, -59, -90.
		hear(beacon, -90);
		// the first reading has left the window of five, and the far ones now count most
		assertEquals(far, beacon.getLastKnownDistance(), 0.001);
		assertEquals(ProximityEnum.FAR, Utils.getProximityEnum(beacon.getLastKnownDistance()));
	}

	@Test
	public void beaconNotHeardLatelyIsOutOfRange() {
		BlBluloc beacon = new BlBluloc();
		// -1 stands for no distance, also before any reading.
		assertEquals(-1.0, beacon.getLastKnownDistance(), 0);
		hear(beacon, -40);
		assertEquals(ProximityEnum.IMMEDIATE, Utils.getProximityEnum(beacon.getLastKnownDistance()));
		// 13001 ms is one ms past the 13 s limit.
		ShadowSystemClock.advanceBy(Duration.ofMillis(13001));
		assertEquals(-1.0, beacon.getLastKnownDistance(), 0);
		assertEquals(ProximityEnum.UNKNOWN, Utils.getProximityEnum(beacon.getLastKnownDistance()));
	}
}
