package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.bluetoothOn;
import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.iBeaconRecord;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.caltelin.tabgame.QuestList;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.WaypointScreens;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.ibeacon.IBeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The stand-in's beacon spot 405 of "Stadtpark", whose beacon 21 comes with the event: passed only while its beacon is heard nearby. */
@RunWith(RobolectricTestRunner.class)
public class WaypointIBeaconPassControllerTest extends WaypointScreens {

	@Test
	public void passesTheSpotOnlyNearItsBeacon() throws Exception {
		// the app's beacon manager of this run, as in a new process
		ReflectionHelpers.setStaticField(IBeaconManager.class, "instance", null);
		joinEvent("stadtpark");
		BluetoothAdapter adapter = bluetoothOn(host);
		// the task list starts the scan
		QuestList list = Robolectric.buildActivity(QuestList.class).setup().get();

		// not heard at all
		new WaypointIBeaconPassController(list, 405).execute();
		assertEquals(String.format(list.getString(R.string.quest_too_far), 30), lastAlert());
		assertEquals(WaypointStatus.aktiv, waypoint(405).getStatus());

		// heard about 2 m away
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:21"), -64,
				iBeaconRecord("01234567-89ab-cdef-0123-456789abcdef", 7, 21, -59));
		new WaypointIBeaconPassController(list, 405).execute();
		await(() -> waypoint(405).getStatus() == WaypointStatus.geloest);
		assertEquals("Spot passed.", lastAlert());
	}
}
