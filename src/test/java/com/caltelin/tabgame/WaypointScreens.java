package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.vidinoti.ARActivity;
import com.dorvario.vidinoti.models.DorvarioQR;
import com.vidinoti.android.vdarsdk.VDARSDKController;
import com.caltelin.tabgame.gps.DorvarioService;
import com.caltelin.tabgame.listadapter.QuestListItemAdapter;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.views.EditTextWithMargin;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.GameServer;

/**
 * What the waypoint tests share: a new player of an event of the stand-in server, the device position, and the way
 * screens start each other and hand back their results, as Android does.
 */
public abstract class WaypointScreens {

	/** the stand-in server the app is pointed at */
	protected static GameServer server;

	/** the home screen, where the player joins the event */
	protected Player host;

	/**
	 * A new demo player joins the event with this QR code ("altstadt2024": event 2, "stadtpark": event 4) and loads
	 * its waypoints.
	 */
	protected void joinEvent(String eventQR) throws Exception {
		// Each join starts the server again and keeps it in the static field the tests share.
		server = StandInServer.start().server;
		// setup() takes the home screen through create, start and resume, so it is resumed before
		// the login uses it.
		host = Robolectric.buildActivity(Player.class).setup().get();

		AtomicBoolean loggedIn = new AtomicBoolean();
		// System.nanoTime() makes the name differ on each run, so no earlier progress on the
		// server counts. NO_WRAP leaves out the line breaks Base64.DEFAULT would add.
		String demo = Base64.encodeToString(("tester" + System.nanoTime() + "_autoLogin").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		// Only an explicit TRUE counts as logged in; null or false leave the flag unset, and await
		// then fails after its 30 s.
		LoginUtil.Companion.doCheckInQRLogin(host, new DorvarioQR(host, demo), false, ok -> loggedIn.set(Boolean.TRUE.equals(ok)));
		// The event can be joined only once the login has finished.
		await(loggedIn::get);
		AtomicBoolean joined = new AtomicBoolean();
		// A null event means the code was not taken; the join then fails in await.
		EventsUtil.Companion.readNewEventQRCode(host, new DorvarioQR(host, eventQR), false, event -> joined.set(event != null));
		await(joined::get);
		loadWaypoints();
		// the screens the home screen opened until now (the login screen of a player without login) are left out
		while (shadowOf(host).getNextStartedActivity() != null) {
		}
	}

	/**
	 * Loads the waypoints from the server once the requests waiting in the queue have been sent.
	 */
	protected void loadWaypoints() throws Exception {
		// Waits until the request client has sent every queued request, so the list request does
		// not run ahead of them.
		await(() -> RequestClient.INSTANCE.queueIsEmpty());
		loadWaypoints(host);
	}

	/**
	 * Loads the selected event's waypoints from the server into the list preference.
	 */
	public static void loadWaypoints(Activity activity) throws InterruptedException {
		AtomicBoolean loaded = new AtomicBoolean();
		QuestListPreference.INSTANCE.retrieveWaypointList(activity, LoadingBehavior.LoadNewList, new IWaypointResponseCallback() {
			@Override
			public void onWaypointListRetrieved() {
				loaded.set(true);
			}

			// An error leaves the flag unset, so await fails the test after its 30 s.
			@Override
			public void errorRetrievingWaypointList(ErrorResponse errorResponse) {
			}
		}, false);
		await(loaded::get);
	}

	/**
	 * The player opens the task list on the home screen and taps the waypoint's row.
	 */
	protected Quest openFromTheList(int waypointId) {
		host.findViewById(R.id.home_menu_questlist).performClick();
		QuestList list = next(host, QuestList.class);
		// Without measure and layout the list has no child views, and getChildAt would give null.
		RecyclerView rows = rows(list);
		List<WaypointDB> shown = ((QuestListItemAdapter) rows.getAdapter()).getWaypointList();
		// Child i matches entry i only while all rows fit the 2000 px height and none is scrolled
		// away. An id not in the list clicks nothing, and next then fails.
		for (int i = 0; i < shown.size(); i++) {
			if (shown.get(i).getWaypointId() == waypointId) {
				rows.getChildAt(i).performClick();
			}
		}
		return next(list, Quest.class);
	}

	/**
	 * @return the rows of the task list, laid out on the screen
	 */
	protected static RecyclerView rows(QuestList list) {
		RecyclerView rows = list.findViewById(R.id.questlist_recycler);
		// A fixed 1000 × 2000 px with EXACTLY, since the view gets no size of its own here.
		rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1000, 2000);
		return rows;
	}

	protected static WaypointDB waypoint(int id) {
		return QuestListPreference.INSTANCE.getWaypoint(id);
	}

	/**
	 * The device may use its position, and the location service is bound by the screens as on a device.
	 */
	protected static void allowLocation() {
		// The screens check this permission before asking for positions.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// bindService for this component then returns the binder of this one instance.
		DorvarioService service = Robolectric.setupService(DorvarioService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), DorvarioService.class), service.onBind(null));
	}

	/**
	 * The location service reports this position.
	 */
	protected static void moveTo(double latitude, double longitude) {
		// the app asks for a new position at most every 25 s
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// The elapsed time is that of the clock just advanced, so the fix is as new as the clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// The fix is handed to the registered listeners.
		shadowOf(manager).simulateLocation(location);
		// Their callbacks run on the main looper, which runs only when idled.
		ShadowLooper.idleMainLooper();
	}

	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 600 rounds of 50 ms, about 30 s. Each round runs the main looper, so callbacks
		// posted to it can set the condition, and sleeps so background threads can answer.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// Fails the test if the condition still does not hold.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * @return the screen that the given one started last, started as Android would
	 */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return started(from, type).activity;
	}

	private static <T extends Activity> Started<T> started(Activity from, Class<T> type) {
		// Runs posted work first, so screens started from it are recorded.
		ShadowLooper.idleMainLooper();
		// Each started intent is taken off once, so the next call gets the screen after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// the system's permission prompt is no screen of the app
		while (intent != null && intent.getComponent() == null) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertNotNull("no screen started", intent);
		// Compared by class name; any other screen fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The intent is kept because the result is handed back with it.
		return new Started<>(intent, Robolectric.buildActivity(type, intent).setup());
	}

	/**
	 * The screen hands its result back to the one that started it, and is closed.
	 */
	private static void returnResult(Activity to, Started<?> finished) {
		// Only a screen that has finished itself hands back a result.
		assertTrue(finished.activity.isFinishing());
		// receiveResult finds the request by the intent the screen was started with.
		shadowOf(to).receiveResult(finished.intent, shadowOf(finished.activity).getResultCode(), shadowOf(finished.activity).getResultIntent());
		// The closed screen goes through the rest of its lifecycle, as after finish().
		finished.controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The screen scans a QR code: the camera sees the code.
	 */
	protected static void scanQRCode(Activity screen, String code) {
		Started<ScanQRCode> scan = started(screen, ScanQRCode.class);
		Started<ARActivity> camera = started(scan.activity, ARActivity.class);
		VDARSDKController.getInstance().presentCode(code, false);
		// The camera's result goes to the scanner first, then the scanner's to the screen. The
		// other order would reach the screen before the scanner has its result.
		returnResult(scan.activity, camera);
		returnResult(screen, scan);
	}

	/**
	 * The screen looks for an AR target: the camera sees the target; if the scanner does not take it, the user goes
	 * back.
	 */
	protected static void scanAR(Activity screen, String target) {
		Started<ScanAR> scan = started(screen, ScanAR.class);
		Started<ARActivity> camera = started(scan.activity, ARActivity.class);
		VDARSDKController.getInstance().presentContext(target);
		// The target is lost right after it was seen.
		VDARSDKController.getInstance().loseContext();
		// If the scanner took the target, the camera screen has already finished. Back is pressed
		// only otherwise, so returnResult never gets an unfinished screen.
		if (!camera.activity.isFinishing()) {
			camera.activity.onBackPressed();
		}
		returnResult(scan.activity, camera);
		returnResult(screen, scan);
	}

	/**
	 * The password dialog shown last gets the password and its OK.
	 */
	protected static void enterPassword(String password) {
		// Only the latest dialog is reached; an earlier one still open is not.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditTextWithMargin) shadowOf(dialog).getView()).getEditText().setText(password);
		// The OK's work posted to the main looper runs before the test goes on.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * @return the message of the dialog shown last
	 */
	protected static String lastAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog shown", dialog);
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * The intent is needed to hand the result back, and the controller to close the screen.
	 */
	private static final class Started<T extends Activity> {
		final Intent intent;
		final ActivityController<T> controller;
		final T activity;

		Started(Intent intent, ActivityController<T> controller) {
			this.intent = intent;
			this.controller = controller;
			this.activity = controller.get();
		}
	}
}
