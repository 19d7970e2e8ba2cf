package com.caltelin.tabgame.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dorvario.location.DorvarioLocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.websockets.WebSocketMaster;

/**
 * Tracks the device position for the screens bound to it, tells the bound screen about every new position and shares it
 * through the event's socket.
 * Without GPS (disabled for the event or no permission) the last stored position or the event's position is used.
 */
public class DorvarioService extends Service implements LocationListener {

	private static final String LOG_TAG = DorvarioService.class.getSimpleName();

	public interface DorvarioServiceListener {
		void onUpdateDistance(Location location);
	}

	public class MyBinder extends Binder {
		public DorvarioService getService() {
			return DorvarioService.this;
		}
	}

	private final IBinder binder = new MyBinder();
	private DorvarioServiceListener listener;
	private Location currentLocation;
	/**
	 * Keeps a second bind from registering twice, and lets stopLocationUpdates skip removeUpdates
	 * when nothing was requested.
	 */
	private boolean updatesRequested = false;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY: the system recreates the service after killing it, then with a null
		// intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregisters from LocationManager, which would otherwise keep delivering to a destroyed
		// service.
		stopLocationUpdates();
		super.onDestroy();
	}

	/**
	 * @param listener receives the new positions; null detaches the screen
	 */
	public void setDorvarioServiceListener(DorvarioServiceListener listener) {
		this.listener = listener;
	}

	/**
	 * Called when a screen binds and again after the location permission was granted: starts the location updates
	 * if they may run now.
	 */
	@SuppressLint("MissingPermission")
	public void onBindCallFromActivity() {
		// GPS switched off for the event also stops updates already running, so the stored or
		// event position stays in use.
		if (EventPreference.getInstance().isGPSDisabled()) {
			stopLocationUpdates();
			return;
		}
		// Without fine location permission nothing is requested; the screen calls again once it is
		// granted.
		if (updatesRequested || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			// Both providers are registered when present, and every fix replaces currentLocation,
			// whichever provider delivered it.
			if (manager.getAllProviders().contains(provider)) {
				manager.requestLocationUpdates(provider, Constants.POS_MEASURE_MIN_TIME, Constants.POS_MEASURE_MIN_DST, this);
				// Stays false when neither provider exists, so the next bind tries again.
				updatesRequested = true;
			}
		}
	}

	private void stopLocationUpdates() {
		if (updatesRequested) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			updatesRequested = false;
		}
	}

	public Location getCurrentLocation() {
		if (currentLocation != null) {
			return currentLocation;
		}
		// Used until the first fix arrives.
		return EventPreference.getInstance().getLastLocation(this);
	}

	public LatLng getCurrentLatLng() {
		return DorvarioLocationClient.locationToLatLng(getCurrentLocation());
	}

	/**
	 * Moves the current position to the event's start position.
	 */
	public void resetToEventLocation() {
		// Goes through onLocationChanged so the socket and the bound screen get the event position
		// too; a null position changes nothing.
		onLocationChanged(EventPreference.getInstance().getEventLocation(this));
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		Log.d(LOG_TAG, "new position " + location);
		currentLocation = location;
		// Every fix is shared, including the one from resetToEventLocation.
		WebSocketMaster.getInstance().sendPosition(this, location);
		if (listener != null) {
			listener.onUpdateDistance(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
