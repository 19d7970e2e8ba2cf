package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.bluetoothOn;
import static com.caltelin.tabgame.ibeacon.scanService.BluLocScanServiceTest.iBeaconRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;

import com.caltelin.tabgame.StandInServer;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.WaypointScreens;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.AnonymousRegisterPersonResponse;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.usecasecontroller.usercontroller.AnonymousRegisterSendController;
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginController;
import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.vidinoti.models.DorvarioQR;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** An info spot of the stand-in's event 2, made a beacon spot: passed only while its beacon is heard nearby. */
@RunWith(RobolectricTestRunner.class)
public class WaypointIBeaconPassControllerTest {

	private static final String UUID = "01234567-89ab-cdef-0123-456789abcdef";

	public static class Screen extends DorvarioCoreActivity {
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.shadowMainLooper().idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void hear(BluetoothAdapter adapter, int rssi) {
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), rssi,
				iBeaconRecord(UUID, 7, 1, -59));
	}

	private static void assertTooFar(Screen activity) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		new WaypointIBeaconPassController(activity, 206).execute();
		ShadowLooper.shadowMainLooper().idle();
		assertTrue(before != ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(latestAlert().startsWith("You are too far away."));
		assertEquals(WaypointStatus.inaktiv, QuestListPreference.INSTANCE.getWaypoint(206).getStatus());
	}

	@Test
	public void passesTheSpotOnlyNearItsBeacon() throws Exception {
		StandInServer.start();
		Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
		// a new player, so no other test sees the spot passed
		AtomicReference<AnonymousRegisterPersonResponse> player = new AtomicReference<>();
		new AnonymousRegisterSendController(activity, "Beacon", player::set, null).execute();
		await(() -> player.get() != null);
		AtomicBoolean done = new AtomicBoolean();
		// as LoginUtil does for a demo player
		new LoginController(activity, player.get().getEmail(), player.get().getPassword(), true, person -> {
			SettingsPreference.storeTestToken(person.getToken());
			done.set(true);
		}, null).execute();
		await(done::get);
		AtomicBoolean chosen = new AtomicBoolean();
		EventsUtil.Companion.readNewEventQRCode(activity, new DorvarioQR(activity, "altstadt2024"), false, event -> chosen.set(true));
		await(chosen::get);
		WaypointScreens.loadWaypoints(activity);
		// the bonus station, an info spot, behind beacon 11
		WaypointDB spot = QuestListPreference.INSTANCE.getWaypoint(206);
		spot.setCheckInType(CheckInType.withIBeacon);
		spot.setIbeacons(new ArrayList<>(List.of(11)));
		TabtourApp.getWaypointBox().put(spot);

		BluetoothAdapter adapter = bluetoothOn(activity);
		ReflectionHelpers.setStaticField(IBeaconManager.class, "instance", null);
		IBeaconManager beacons = IBeaconManager.getInstance(activity);
		beacons.addBluLoc(new BlBluloc(11, UUID, 7, 1, 0, 0, null, null));
		beacons.startScanLoop(false);

		// not heard at all
		assertTooFar(activity);
		// heard about 6 m away
		hear(adapter, -75);
		assertTooFar(activity);
		// heard about 2 m away: the newer reading counts twice, so the median is within 3.5 m
		hear(adapter, -64);
		new WaypointIBeaconPassController(activity, 206).execute();
		await(() -> QuestListPreference.INSTANCE.getWaypoint(206).getStatus() == WaypointStatus.geloest);
		assertEquals("Spot passed.", latestAlert());

		beacons.stopScanning();
		beacons.clear();
	}
}
