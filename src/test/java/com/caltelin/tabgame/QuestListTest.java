/*
 * Tests the task list of the "altstadt2024" event: the row order, opening a waypoint from a row or
 * from a map marker, ignoring taps while the list rebinds, and the location and GPS prompts. Each
 * test first joins the event through joinEvent from WaypointScreens, then builds QuestList, Player
 * or TGMap directly. Each test follows the next started activity from Robolectric's record,
 * because Robolectric does not start activities itself.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.tabgame.listadapter.QuestListItemAdapter;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The task list of the stand-in's "Altstadt-Rallye", opening a waypoint from the list or the map, and the GPS prompts. */
@RunWith(RobolectricTestRunner.class)
public class QuestListTest extends WaypointScreens {

	/**
	 * Waypoints are compared by title, in list order, so the assertions do not depend on how
	 * WaypointDB defines equality.
	 */
	private static List<String> titles(List<WaypointDB> waypoints) {
		List<String> titles = new ArrayList<>();
		for (WaypointDB waypoint : waypoints) {
			titles.add(waypoint.getTitle());
		}
		return titles;
	}

	@Test
	public void playerOpensTheListAndARowOpensItsWaypoint() throws Exception {
		joinEvent("altstadt2024");
		Player player = Robolectric.buildActivity(Player.class).setup().get();
		player.findViewById(R.id.home_menu_questlist).performClick();
		QuestList list = next(player, QuestList.class);

		RecyclerView rows = rows(list);
		// the waypoints in game, in the order of the list preference
		List<String> shown = titles(((QuestListItemAdapter) rows.getAdapter()).getWaypointList());
		assertEquals(titles(QuestListPreference.INSTANCE.getWaypointList()), shown);
		// The first two titles are fixed by the event's data and pin the order.
		assertEquals(List.of("Founding year", "Church towers"), shown.subList(0, 2));
		// QR, AR and password: the event has QR and password waypoints
		assertEquals(View.VISIBLE, list.findViewById(R.id.questlist_password).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.questlist_scan_ar).getVisibility());

		// Row 1 is the second waypoint, so the opened Quest must show "Church towers".
		rows.getChildAt(1).performClick();
		Quest quest = next(list, Quest.class);
		assertEquals("Church towers", ((TextView) quest.findViewById(R.id.quest_title)).getText().toString());

		// The icon in row 0 opens the map, not the waypoint, and passes row 0's waypoint as the
		// id.
		rows.getChildAt(0).findViewById(R.id.questlist_item_icon).performClick();
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(TGMap.class.getName(), map.getComponent().getClassName());
		// With 0 as the default, an intent that lacks the extra fails this check.
		assertEquals(201, map.getIntExtra("waypoint_id", 0));
	}

	@Test
	public void aTapWhileTheListChangesIsIgnored() throws Exception {
		joinEvent("altstadt2024");
		QuestList list = Robolectric.buildActivity(QuestList.class).setup().get();
		RecyclerView rows = rows(list);
		// The empty loop drains every intent started while the list was set up, such as location
		// prompts. The final assertNull then sees only what the taps started.
		while (shadowOf(list).getNextStartedActivity() != null) {
		}
		// After notifyDataSetChanged, RecyclerView has no adapter positions for its rows until the
		// next layout. Both taps fall in that window and are expected to start nothing.
		rows.getAdapter().notifyDataSetChanged();
		rows.getChildAt(0).performClick();
		rows.getChildAt(0).findViewById(R.id.questlist_item_icon).performClick();
		// Idling runs anything the taps posted, so a delayed start would show up before the check.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aWaypointMarkerOnTheMapOpensItsWaypoint() throws Exception {
		joinEvent("altstadt2024");
		TGMap tgMap = Robolectric.buildActivity(TGMap.class).setup().get();
		// A one-element array lets the map callback hand back the map from inside a lambda.
		GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) tgMap.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
		// The map arrives asynchronously, and the markers are added after it. Waiting for both
		// keeps the loop below from seeing an empty map.
		await(() -> map[0] != null && !map[0].getMarkers().isEmpty());

		Marker towers = null;
		for (Marker marker : map[0].getMarkers()) {
			// Markers are found by their snippet, which holds the waypoint id. Here 202 is the id
			// expected to open "Church towers".
			if ("202".equals(marker.getSnippet())) {
				towers = marker;
			}
		}
		// Fails here if no marker has that snippet, rather than with a NullPointerException at the
		// tap.
		assertTrue(towers != null);
		map[0].tapMarker(towers);
		Quest quest = next(tgMap, Quest.class);
		assertEquals("Church towers", ((TextView) quest.findViewById(R.id.quest_title)).getText().toString());
	}

	@Test
	public void theListAsksForTheLocationAndThenToTurnOnGPS() throws Exception {
		joinEvent("altstadt2024");
		host.setShouldAskForGps(true);
		// The device reports GPS hardware but the GPS provider is turned off. This is the case in
		// which the list should ask the user to turn GPS on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		QuestList list = Robolectric.buildActivity(QuestList.class).setup().get();
		// The first thing the list does is request fine location.
		ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		// Drains the intents started during setup, so the last assertion sees only the settings
		// intent.
		while (shadowOf(list).getNextStartedActivity() != null) {
		}

		// Permission is granted in the shadow application before the result is delivered, in case
		// the screen checks the granted state and not just the result array.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(list.getString(R.string.gps_enable_message), lastAlert());
		// The positive button of the GPS dialog is expected to open the system location settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
	}
}
