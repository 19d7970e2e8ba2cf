// Stand-in for Google Play services Maps (not served here): the map a SupportMapFragment hands out.
// It draws nothing; it keeps what the app puts on it and where the camera is, and tapMarker does
// what the renderer does when the user taps a marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	private static final float MAX_ZOOM = 21f;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Context context;
	private final List<Marker> markers = new ArrayList<>();
	private final List<GroundOverlay> groundOverlays = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MapStyleOptions mapStyle;
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraIdleListener onCameraIdleListener;
	private int nextMarkerId;

	GoogleMap(Context context) {
		this.context = context.getApplicationContext();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers);
		markers.add(marker);
		return marker;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options, groundOverlays);
		groundOverlays.add(overlay);
		return overlay;
	}

	/** Removes everything added to the map. */
	public void clear() {
		markers.clear();
		groundOverlays.clear();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<GroundOverlay> getGroundOverlays() {
		return groundOverlays;
	}

	/**
	 * A tap on a shown marker: the click listener gets it first; unless it consumes the tap, the
	 * marker's info window opens and the camera moves to it.
	 */
	public void tapMarker(Marker marker) {
		if (!markers.contains(marker) || !marker.isVisible()) {
			return;
		}
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		marker.showInfoWindow();
		animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * Always 21 here, while the real map's maximum depends on the map type and the place shown.
	 */
	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/** Camera moves take effect at once, so an animation has always finished when this returns. */
	public void moveCamera(CameraUpdate update) {
		CameraPosition moved = update.applyTo(cameraPosition);
		float zoom = Math.max(0f, Math.min(MAX_ZOOM, moved.zoom));
		cameraPosition = new CameraPosition.Builder().target(moved.target).zoom(zoom).tilt(moved.tilt)
				.bearing(moved.bearing).build();
		// Runs inside this call, unlike the real map, which calls the idle listener later, once
		// the camera stops.
		if (onCameraIdleListener != null) {
			onCameraIdleListener.onCameraIdle();
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		moveCamera(update);
		// onFinish runs before this returns, while the real map calls it when the animation ends.
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void stopAnimation() {
		// camera moves finish at once, so no animation is ever running
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The newest last known fix of the device while the my-location layer is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/**
	 * Ignored here, unlike the real map, which turns indoor floor plans on or off.
	 */
	public void setIndoorEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** A style is a JSON array of styling rules; anything else is refused and the style kept. */
	public boolean setMapStyle(MapStyleOptions style) {
		if (style != null) {
			try {
				new JSONArray(style.getJson());
			} catch (JSONException e) {
				return false;
			}
		}
		mapStyle = style;
		return true;
	}

	public MapStyleOptions getMapStyle() {
		return mapStyle;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		onCameraIdleListener = listener;
	}
}
