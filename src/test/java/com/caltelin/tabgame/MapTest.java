package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dorvario.core.utils.UtilStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.interfaces.IMapGroundOverlayList;
import com.caltelin.tabgame.map.MapGroundOverlayList;
import com.caltelin.tabgame.model.IndoorFloor;
import com.caltelin.tabgame.model.IndoorMap;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.server.OrganiserClient;

/** The event map, opened from the home screen: waypoint markers, indoor floors, public events, other teams; the team's own position. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends WaypointScreens {

	private TGMap openMap() {
		host.findViewById(R.id.home_menu_map).performClick();
		// Returns the TGMap that the map button of the home screen started.
		return next(host, TGMap.class);
	}

	/** The map the screen's map fragment shows. */
	private static GoogleMap map(TGMap screen) {
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		ShadowLooper.idleMainLooper();
		return map[0];
	}

	/** The waypoint ids of the shown waypoint markers (their snippets). */
	private static List<Integer> waypointMarkers(GoogleMap map) {
		// Only visible markers with an all-digit snippet count, so null or other snippets drop
		// out. The list is sorted to compare with sorted id lists.
		return map.getMarkers().stream().filter(Marker::isVisible).map(Marker::getSnippet)
				.filter(s -> s != null && s.matches("\\d+")).map(Integer::valueOf).sorted().collect(Collectors.toList());
	}

	private static Marker marker(GoogleMap map, String title) {
		// Returns the first marker with the title, or null when there is none.
		return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().orElse(null);
	}

	/** Runs the main looper, with its clock, until the condition holds. */
	private static void awaitTicking(BooleanSupplier condition) throws InterruptedException {
		// Each round advances the looper clock by 500 ms and sleeps 50 ms. 200 rounds give up to
		// 100 s of looper time before the final assert fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void showsAMarkerPerWaypointAndATapOpensTheWaypoint() throws Exception {
		joinEvent("altstadt2024");
		// the event's coins are downloaded with the event
		String gold = UtilStorage.getPrivateDir() + Constants.PATH_COINS + "gold.png";
		// The markers use the gold coin file as their icon, so it must exist first.
		await(new File(gold)::exists);
		TGMap screen = openMap();
		GoogleMap map = map(screen);
		// These are all stored waypoints of the event; the visible markers must match them
		// exactly.
		List<Integer> inPlay = QuestListPreference.INSTANCE.getWaypointList().stream().map(WaypointDB::getWaypointId).sorted().collect(Collectors.toList());
		assertTrue(inPlay.contains(201));
		// Markers are added asynchronously.
		await(() -> waypointMarkers(map).equals(inPlay));
		// get() fails here if no marker carries the snippet "201".
		Marker townHall = map.getMarkers().stream().filter(m -> "201".equals(m.getSnippet())).findFirst().get();
		assertEquals(48.1374, townHall.getPosition().latitude, 1e-9);
		assertEquals(11.5755, townHall.getPosition().longitude, 1e-9);
		// its coin
		assertEquals(gold, townHall.getIcon().path);

		// The tap opens Quest for the waypoint id in the marker's snippet.
		map.tapMarker(townHall);
		Intent quest = EventTestSupport.nextScreen(screen);
		assertEquals(Quest.class.getName(), quest.getComponent().getClassName());
		assertEquals(201, quest.getIntExtra(Quest.KEY_WAYPOINT_ID, 0));
	}

	@Test
	public void theFloorSwitchShowsTheOtherFloorAndItsWaypoints() throws Exception {
		// the floor chosen last is kept for the app's run
		MapGroundOverlayList.clearAll();
		// the museum's one indoor map has the server's id 4
		joinEvent("museum");
		// the floor images are downloaded with the event
		File og = new File(UtilStorage.getPrivateDir() + Constants.PATH_INDOORMAP + "/media/event_9/indoormap/og.png");
		await(og::exists);
		TGMap screen = openMap();
		GoogleMap map = map(screen);
		// the user looks at the museum
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.1400, 11.5800)));
		TextView floor = screen.findViewById(R.id.edt_map_floor);
		// The floor images load in the background and the looper runs timers, so the clock is
		// ticked. Only ground-floor waypoint 901 is shown, on a single overlay.
		awaitTicking(() -> floor.getVisibility() == View.VISIBLE && map.getGroundOverlays().size() == 1 && waypointMarkers(map).equals(List.of(901)));
		assertEquals("EG", floor.getText().toString());
		// the event's map style
		assertTrue(map.getMapStyle().getJson().contains("\"featureType\":\"poi\""));

		screen.findViewById(R.id.btn_map_floor_up).performClick();
		// The upper floor replaces the lower one: still one overlay, and only waypoint 902.
		awaitTicking(() -> map.getGroundOverlays().size() == 1 && waypointMarkers(map).equals(List.of(902)));
		assertEquals("OG", floor.getText().toString());
		assertEquals(1f, map.getGroundOverlays().get(0).getOptions().getZIndex(), 0);
	}

	/** The floor names the switch shows ("-" hidden), and the overlays on the map. */
	private final List<String> floorSwitch = new ArrayList<>();
	/**
	 * Each overlay is built with this list, so clearing the map list empties it too (checked at
	 * the end of the last test).
	 */
	private final List<GroundOverlay> overlays = new ArrayList<>();

	/** An indoor map with the (database) id 7 and the floors EG and OG, drawn from the app's files. */
	private MapGroundOverlayList museum() throws Exception {
		// The chosen floor is kept for the app's run, so it is reset before each build.
		MapGroundOverlayList.clearAll();
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		for (String file : List.of("eg.png", "og.png")) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
				// Any valid 4×4 PNG will do; only the files' existence and decoding matter.
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		List<IndoorFloor> floors = List.of(new IndoorFloor(91, 0, "EG", "eg.png", 48.1395, 11.5795, 48.1405, 11.5805, 0.8, 0),
				new IndoorFloor(92, 1, "OG", "og.png", 48.1395, 11.5795, 48.1405, 11.5805, 0.8, 0));
		MapGroundOverlayList list = new MapGroundOverlayList(new IMapGroundOverlayList() {
			@Override
			public GroundOverlay onDrawGroundOverlay(GroundOverlayOptions options) {
				overlays.add(new GroundOverlay(options, overlays));
				return overlays.get(overlays.size() - 1);
			}

			@Override
			public void onChangeFloorSwitchText(String floorText, Integer floor, boolean visible) {
				// A hidden switch is recorded as "-", so hiding shows up in the list.
				floorSwitch.add(visible ? floorText : "-");
			}
		}, List.of(new IndoorMap(7, false, floors)), dir + "/", 1024);
		// the user stands in the museum
		Location here = new Location("gps");
		here.setLatitude(48.14);
		here.setLongitude(11.58);
		here.setAccuracy(10);
		// 48.14, 11.58 lies inside the floors' bounds of 48.1395–48.1405 and 11.5795–11.5805, so
		// the user is in the museum.
		list.update(here);
		return list;
	}

	/** Waits for the floor images being loaded and lays them on the map. */
	private static void finishImageTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks in order. Once this one has run, every image load queued
		// before it is done, and idling the main looper delivers the results.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theFloorSwitchFindsTheMapByItsId() throws Exception {
		MapGroundOverlayList list = museum();
		list.increaseSelectedFloor();
		// Switching up from EG shows OG, so the switch found indoor map 7 by its id.
		assertEquals(List.of("EG", "OG"), floorSwitch);
	}

	@Test
	public void eachFloorIsLaidOnceAndNoneAfterItWasSwitchedOrCleared() throws Exception {
		MapGroundOverlayList list = museum();
		// a second draw while the first floor is still loading
		list.draw(0);
		list.draw(0);
		finishImageTasks();
		// Two draws of the same floor lay it only once.
		assertEquals(1, overlays.size());
		// up and down again before the upper floor is loaded
		list.increaseSelectedFloor();
		list.decreaseSelectedFloor();
		finishImageTasks();
		// The upper floor's load is dropped because the floor is back on EG before it finished.
		assertEquals(1, overlays.size());
		assertEquals(0f, overlays.get(0).getOptions().getZIndex(), 0);
		// cleared while loading
		list.clear();
		list.draw(0);
		list.clear();
		finishImageTasks();
		// Clearing during a load lays nothing, and the earlier overlay is gone too.
		assertEquals(List.of(), overlays);
	}

	@Test
	public void publicEventsNearbyAreShownOnTheMainEventOnlyAndJoinedFromTheirMarker() throws Exception {
		joinEvent("tabtour");
		allowLocation();
		// These are the coordinates of the town hall, waypoint 201 of "Altstadt-Rallye".
		moveTo(48.1374, 11.5755);
		TGMap screen = openMap();
		GoogleMap map = map(screen);
		await(() -> marker(map, "EventAltstadt-Rallye") != null);
		// the harbour walk is too far away, and the hub itself is not public
		assertEquals(List.of("EventAltstadt-Rallye"), map.getMarkers().stream().map(Marker::getTitle)
				.filter(t -> t != null && t.startsWith("Event")).collect(Collectors.toList()));

		map.tapMarker(marker(map, "EventAltstadt-Rallye"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Altstadt-Rallye", shadowOf(dialog).getTitle().toString());
		// The positive button joins the event and selects it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, (int) SettingsPreference.getSelectedEvent());
		assertEquals(Player.class.getName(), EventTestSupport.nextScreen(screen).getComponent().getClassName());

		// on the event itself the map shows no other events
		TGMap eventMap = openMap();
		GoogleMap eventMapView = map(eventMap);
		// Waiting for the waypoint markers first keeps the absence check from passing too early.
		await(() -> !waypointMarkers(eventMapView).isEmpty());
		assertTrue(eventMapView.getMarkers().stream().noneMatch(m -> m.getTitle() != null && m.getTitle().startsWith("Event")));
	}

	@Test
	public void theIconLoaderOfAPausedMapAddsNoMarkers() throws Exception {
		joinEvent("altstadt2024");
		// the background work waits until the test runs it
		List<Runnable> background = new ArrayList<>();
		// Background tasks are collected, not run, so they can be run after the pause.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		host.findViewById(R.id.home_menu_map).performClick();
		ActivityController<TGMap> screen = Robolectric.buildActivity(TGMap.class, shadowOf(host).getNextStartedActivity()).setup();
		GoogleMap map = map(screen.get());
		await(() -> !background.isEmpty());
		// The screen is paused before the icon loader finishes.
		screen.pause();
		background.forEach(Runnable::run);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(), waypointMarkers(map));
	}

	/** The app logs in to the event's socket, where another team's app is and the organisers are. */
	private OtherTeam onTheSocket(OrganiserClient organiser) throws Exception {
		// the socket is kept statically, and each test has a new app
		Field master = WebSocketMaster.class.getDeclaredField("instance");
		master.setAccessible(true);
		// The static socket is reset.
		master.set(null, null);
		assertTrue(organiser.connectBlocking(5, TimeUnit.SECONDS));
		// The other team joins the same event through its own connection.
		OtherTeam other = new OtherTeam(server, "altstadt2024");
		// the event's home screen logs the team in to the event's socket
		host = Robolectric.buildActivity(Player.class).setup().get();
		// The wait holds until the other team's name is known and this team has been given its id.
		await(() -> ChatSlave.teamname_mapping.containsKey(other.id) && WebSocketMaster.getInstance().getMyTeam().getId() != 0);
		return other;
	}

	@Test
	public void anotherTeamsPositionMovesItsMarker() throws Exception {
		joinEvent("altstadt2024");
		OrganiserClient organiser = new OrganiserClient(server, 2);
		OtherTeam other = onTheSocket(organiser);
		try {
			TGMap screen = openMap();
			GoogleMap map = map(screen);
			other.send("position", JsonParser.parseString("{\"lat\":48.1360,\"lng\":11.5770}").getAsJsonObject());
			// The marker appears only when the first position arrives.
			awaitTicking(() -> marker(map, "Team " + other.name) != null);
			assertEquals(48.1360, marker(map, "Team " + other.name).getPosition().latitude, 1e-9);

			other.send("position", JsonParser.parseString("{\"lat\":48.1370,\"lng\":11.5780}").getAsJsonObject());
			// The wait checks the new latitude because the same marker is moved, not a new one
			// added.
			awaitTicking(() -> marker(map, "Team " + other.name).getPosition().latitude == 48.1370);
			assertEquals(11.5780, marker(map, "Team " + other.name).getPosition().longitude, 1e-9);
		} finally {
			// Both clients leave the socket even on failure, since the socket is shared with later
			// tests.
			EventTestSupport.leaveSocket(organiser, other);
		}
	}

	@Test
	public void theTeamsPositionGoesToTheOrganisersAndTheOtherTeams() throws Exception {
		joinEvent("altstadt2024");
		allowLocation();
		OrganiserClient organiser = new OrganiserClient(server, 2);
		OtherTeam other = onTheSocket(organiser);
		try {
			openMap();
			// over Robolectric's mobile network (EDGE, a slow one) every second position is shared, 30 s apart at least
			moveTo(48.1360, 11.5770);
			moveTo(48.1365, 11.5760);
			// The organisers and the other team each get one message. Its array's first element is
			// the position.
			for (JsonElement seen : List.of(organiser.next("position"), other.next("position"))) {
				JsonObject position = seen.getAsJsonArray().get(0).getAsJsonObject();
				assertEquals(WebSocketMaster.getInstance().getMyTeam().getId(), position.get("teamid").getAsInt());
				// This is the second position; by the comment above, the first one was not shared.
				assertEquals(48.1365, position.get("lat").getAsDouble(), 1e-9);
				assertEquals(11.5760, position.get("lng").getAsDouble(), 1e-9);
			}
		} finally {
			EventTestSupport.leaveSocket(organiser, other);
		}
	}
}
