/*
 * Provides map screens with a registry of waypoint markers and their optional circles, and ties
 * their visibility to the indoor floor chosen in a ground-overlay list. Subclasses call
 * initGroundOverlays before drawing or changing floors. Until then, and after onDestroy, the
 * overlay list is null, so the overlay calls do nothing and every floor counts as visible. Raising
 * or lowering the floor, or selecting it by waypoint, re-runs updateWaypointMarkerMap, which looks
 * up each waypoint's indoor floor and shows or hides its marker and circle to match. onPause
 * clears the drawn overlays but keeps the list object.
 */
package com.caltelin.tabgame;

import android.location.Location;
import android.util.Log;

import com.dorvario.core.utils.UtilStorage;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.interfaces.IMapGroundOverlayList;
import com.caltelin.tabgame.map.MapGroundOverlayList;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointController;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMapActivity extends AbstractServiceActivity implements IMapGroundOverlayList {

	private static final String LOG_TAG = BaseMapActivity.class.getSimpleName();

	private MapGroundOverlayList mapGroundOverlayList;
	/**
	 * Static, so the texture size is queried once and then shared by every map activity in the
	 * process; it is filled lazily by initGroundOverlays.
	 */
	private static Integer maxSizeForGroundOverlay;

	protected WaypointMarkerMap waypointMarkerMap = new WaypointMarkerMap();

	/**
	 * Pairs a placed marker with the options it was built from and the waypoint it stands for; a
	 * waypoint id of 0 counts as unset, and put skips such entries.
	 */
	protected class WaypointMarker {
		private Marker marker;
		private MarkerOptions markerOptions;
		private int waypointId;

		public WaypointMarker() {
		}

		public Marker getMarker() {
			return marker;
		}

		public void setMarker(Marker marker) {
			this.marker = marker;
		}

		public MarkerOptions getMarkerOptions() {
			return markerOptions;
		}

		public void setMarkerOptions(MarkerOptions markerOptions) {
			this.markerOptions = markerOptions;
		}

		public int getWaypointId() {
			return waypointId;
		}

		public void setWaypointId(int waypointId) {
			this.waypointId = waypointId;
		}
	}

	protected class WaypointMarkerMap {
		/**
		 * Keyed by Marker.getId(), so a marker handed back by the map can be traced to its
		 * waypoint; circleMap uses the same key, which links a circle to its marker.
		 */
		private Map<String, WaypointMarker> waypointMarkerMap = new HashMap<>();
		private Map<String, Circle> circleMap = new HashMap<>();

		public int getWaypointIdByMarker(Marker marker) {
			// Throws NullPointerException for a marker that was never stored, for example one
			// whose waypoint id was 0, because get returns null.
			return waypointMarkerMap.get(marker.getId()).getWaypointId();
		}

		public void put(WaypointMarker waypointMarker) {
			this.put(waypointMarker, null);
		}

		public void put(WaypointMarker waypointMarker, Circle circle) {
			if (waypointMarkerMap == null) {
				waypointMarkerMap = new HashMap<>();
			}
			// A null entry or waypoint id 0 is dropped silently; otherwise the marker itself must
			// be set, or getMarker().getId() throws. A second entry with the same marker id
			// replaces the first.
			if ((waypointMarker == null) || (waypointMarker.getWaypointId() == 0)) {
				return;
			}
			String markerId = waypointMarker.getMarker().getId();
			waypointMarkerMap.put(markerId, waypointMarker);
			if (circleMap == null) {
				circleMap = new HashMap<>();
			}
			// A null circle leaves any circle already stored for this marker id in place.
			if (circle != null) {
				circleMap.put(markerId, circle);
			}
		}

		public int size() {
			if (waypointMarkerMap == null) {
				return 0;
			}
			return waypointMarkerMap.size();
		}

		public void clear() {
			if (waypointMarkerMap == null) {
				return;
			}
			// Markers and circles are removed from the map before the entries are dropped;
			// clearing only the maps would leave them drawn but no longer reachable.
			for (String markerId : waypointMarkerMap.keySet()) {
				WaypointMarker waypointMarker = waypointMarkerMap.get(markerId);
				if ((waypointMarker != null) && (waypointMarker.getMarker() != null)) {
					waypointMarker.getMarker().remove();
				}
				Circle circle = circleMap.get(markerId);
				if (circle != null) {
					circle.remove();
				}
			}

			waypointMarkerMap.clear();
			circleMap.clear();
		}

		public void update() {
			if (waypointMarkerMap == null) {
				return;
			}
			for (String markerId : waypointMarkerMap.keySet()) {
				WaypointMarker waypointMarker = waypointMarkerMap.get(markerId);
				if (waypointMarker != null) {
					// Waypoints not found in QuestListPreference keep whatever visibility they
					// had.
					WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointMarker.getWaypointId());
					if (waypoint != null) {
						// With no overlay list this is always true, so all markers and circles are
						// shown.
						boolean visible = isFloorVisible(waypoint.getIndoorFloorId());
						waypointMarker.getMarker().setVisible(visible);
						Circle circle = circleMap.get(markerId);
						if (circle != null) {
							circle.setVisible(visible);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList = null;
		}
	}

	@Override
	protected String getActivityTitle() {
		// this can be static function content, but it's needed as override-function from super class
		return EventPreference.getInstance().getCustomMap(this, EventPreference.getInstance().getEventResponse());
	}

	protected void startQuestForWaypoint(WaypointDB waypoint) {
		if (waypoint != null) {
			try {
				new SelectWaypointController(this, waypoint.getWaypointId()).execute();
			} catch (UseCaseControllerException e) {
				Util.showErrorAlert(e, this);
			}
		} else {
			Log.e(LOG_TAG, "waypoint not found");
		}
	}

	protected void initGroundOverlays() {
		if (maxSizeForGroundOverlay == null) {
			maxSizeForGroundOverlay = Util.getMaxTextureSize();
		}
		// Builds the overlay list from the event's indoor maps, a folder under private storage,
		// and the texture-size limit, replacing any earlier list.
		mapGroundOverlayList = new MapGroundOverlayList(this, EventPreference.getInstance().getIndoorMaps(this), UtilStorage.getPrivateDir() + Constants.PATH_INDOORMAP,
				maxSizeForGroundOverlay);
	}

	protected void drawGroundOverlays(int selectedFloorTargetId) {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.draw(selectedFloorTargetId);
		}
	}

	protected void updateGroundOverlays(Location currentLocation) {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.update(currentLocation);
		}
	}

	protected void increaseSelectedFloor() {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.increaseSelectedFloor();
		}
		// Runs even without an overlay list; in that case every marker is made visible.
		updateWaypointMarkerMap();
	}

	protected void decreaseSelectedFloor() {
		if (mapGroundOverlayList != null) {
			mapGroundOverlayList.decreaseSelectedFloor();
		}
		updateWaypointMarkerMap();
	}

	protected void selectFloorByWaypoint(Integer waypointId) {
		if (waypointId == null) {
			return;
		}

		if (mapGroundOverlayList != null) {
			// Markers are refreshed only when the overlay list returns true for this waypoint.
			if (mapGroundOverlayList.setSelectedFloorByWaypointId(waypointId)) {
				updateWaypointMarkerMap();
			}
		}
	}

	protected boolean isFloorVisible(Integer floorId) {
		return (mapGroundOverlayList == null) || mapGroundOverlayList.isFloorVisible(floorId);
	}

	protected void updateWaypointMarkerMap() {
		if (waypointMarkerMap != null) {
			waypointMarkerMap.update();
		}
	}
}
