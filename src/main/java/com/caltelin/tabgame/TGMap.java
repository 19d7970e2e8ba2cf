/*
 * Shows the selected event's waypoints, events and team positions as markers on a Google map, with
 * a follow mode, a compass-driven tilted camera, a satellite toggle and indoor floor controls.
 * onCreate finds the views and reads the event settings and sensors. onResume requests the map and
 * starts a once-per-second update loop. onMapReady then configures the map and requests the
 * waypoint and event lists, whose callbacks add markers. Waypoint icons are built by a background
 * task and added on the UI thread, and team markers are driven by web-socket messages and the chat
 * connection's static team maps. onPause unregisters listeners and sensors, removes every marker
 * and cancels the icon task, so each resume rebuilds the map from scratch; the zoom level is kept
 * in a static field across visits.
 */
package com.caltelin.tabgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.location.DorvarioLocationClient;
import com.dorvario.pixcore.utils.UtilDrawable;
import com.dorvario.websocket.model.WebSocketTeam;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.caltelin.tabgame.model.TeamPosition;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.model.lists.MapEventList;
import com.caltelin.tabgame.model.lists.interfaces.IEventsResponseCallback;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.DrawableStorage;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.ChatSlave;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, marker, camera-idle, sensor and map-ready listeners itself, so registering
 * and clearing them is done by passing this or null.
 */
public class TGMap extends BaseMapActivity implements View.OnClickListener,
		IWaypointResponseCallback, IEventsResponseCallback,
		GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener,
		SensorEventListener, OnMapReadyCallback {

	private static final String LOG_TAG = "TGMap";
	/**
	 * Static, so the zoom stored by one instance is read by the next; onCameraIdle and onPause
	 * write it, and a value below 1 makes refreshMapPosition pick a default.
	 */
	public static float currentZoomLevel;
	/**
	 * Weight of the previous reading in the low-pass filter of onSensorChanged: with 0.5 each
	 * value is half old and half new, e.g. old 2 and new 4 give 3.
	 */
	private static final float alpha = 0.5f;

    /**
     * First position is always 4 zoom steps up.
     * Afterwards we like have it 3.
     */
    private static final int ZOOM_DISTANCE_FIRST = 4;
    /**
     * The first value is used by refreshMapPosition only while no zoom is stored yet, this one by
     * enableFollowMode; with a maximum zoom of 21 they give 17 and 18.
     */
    private static final int ZOOM_DISTANCE = 3;

    /**
	 * Fabrik Methode, setzt Beschreibung, Start- und Endzeit des Events
	 * im MarkerDialog
	 * 
	 * @param r
	 *            EventResponse mit den entsprechenden Eigenschaften
	 * @param context
	 * @return String zum Anzeigen als MarkerDialogNachricht
	 */
	public static String createEventDialogMessage(EventResponse r,
			Context context) {
		// Stays empty for a null response, so callers get an empty message instead of an
		// exception.
		String s = "";
		if (r != null) {
			// HTML tags are stripped from the description, then the start and end labels are
			// appended, each followed by its date and time separated by a space.
			s = Util.removeHtmlTags(r.getEvcommentdt())
					+ "\n\n"
					+ context
							.getString(R.string.events_listitem_start)
					+ r.getEvdatum()
					+ " "
					+ r.getEvstart()
					+ "\n"
					+ context
							.getString(R.string.events_listitem_end)
					+ r.getEvenddatum() + " " + r.getEvende();
		}
		return s;
	}

	/**
	 * Intent extra key; checkIfMapShowsOneWaypoint reads it, and a non-zero id limits waypoint
	 * markers to that waypoint and makes it the camera target.
	 */
	public static final String PARAM_IN_WAYPOINT_ID = "waypoint_id";

	// ui
	private ImageButton btn_map_center, btn_map_compass, btn_map_satellite;
	/**
	 * Held as a plain View because only its click listener is used.
	 */
	private View btn_map_refresh;
    /**
     * Indoor floor controls; onChangeFloorSwitchText sets the floor text and shows or hides all
     * three together.
     */
    private Button btn_map_floor_up;
    private Button btn_map_floor_down;
    private EditText edt_map_floor;
	/**
	 * Looked up once in initMapAndSensor; onResume asks it for the map each time, which leads to
	 * onMapReady.
	 */
	private SupportMapFragment mapFragment;
	/**
	 * Update time of the waypoint list last drawn; updatePuzzleOverlays skips redrawing when it is
	 * unchanged and markers exist.
	 */
	private long lastWaypointUpdate = 0;
	/**
	 * 0 means all waypoints; any other value filters the markers and picks the camera target.
	 */
	private int showOnlyWaypointId = 0;

	// layers
	private TeamsLayer teams = new TeamsLayer();

    // data for marker responses
    private Map<String, EventResponse> eventMarkerMap = new HashMap<String, EventResponse>();
    /**
     * Start coordinates of the selected event, used as the camera target when GPS is disabled.
     */
    private double eventLat;
    private double eventLon;
    /**
     * Copied from the selected event in init. gpsDisabled makes the center button jump to a fixed
     * point instead of following; mapDisabled hides the satellite toggle and blanks the base map.
     */
    private boolean gpsDisabled = false;
    private boolean mapDisabled = false;

    // gps / compass
	private Handler handler;

	/**
	 * Set in initMapAndSensor and nulled in onDestroy; toggle3D returns false while it is null.
	 */
	private SensorManager mSensorManager = null;

	/**
	 * Taken from the package manager's declared features. Compass mode needs the compass feature,
	 * and locking the map gestures also needs the accelerometer feature.
	 */
	private boolean hasAccelerometerSensor = false;
	private boolean hasMagnetometerSensor = false;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;
	private Location mLocation;

	/**
	 * 3x3 matrices reused on every sensor event: the raw rotation from gravity and magnetic field,
	 * and the same matrix remapped onto the X and Z axes.
	 */
	private float[] inRotation = new float[9];
	private float[] outRotation = new float[9];
	/**
	 * Low-pass filtered accelerometer and magnetometer vectors. Both start at zero, so
	 * getRotationMatrix returns false until both sensors have reported.
	 */
	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];
	/**
	 * Latest heading in degrees, normalized to 0..360.
	 */
	private float mCurrentDegree = 0f;
	/**
	 * State returned by toggle3D; if it is still set when the map becomes ready, onMapReady
	 * re-enables compass mode.
	 */
	private boolean compassMode = false;
	/**
	 * Set while a follow-mode camera animation runs and cleared by its callback; while set, sensor
	 * events in the 3D view start no rotation, which would otherwise stop that animation.
	 */
	private boolean sensorIsPaused = false;

	private boolean followMode = false;

	/**
	 * animateTo3DMode stays false until the first tilt animation ends or is cancelled;
	 * isInAnimationMode blocks a new animation while one runs; compassStartTime marks when compass
	 * mode was enabled.
	 */
	private boolean animateTo3DMode = false;
	private boolean isInAnimationMode = false;
	private long compassStartTime;

	// Handle the first position of the user
	private boolean isFirstReceivedPosition = true;
	/**
	 * Only the first follow-mode update also sets the zoom; later ones only pan. isSatelliteMap
	 * tracks which type toggleMapSat switches to next.
	 */
	private boolean isSatelliteMap = false;

	/**
	 * The running icon-loading task; clearAsyncTasks cancels it before a new one starts and on
	 * pause.
	 */
	private LoadWaypointIcons loadWaypointIcons = null;
	private String logText = "";
	private int count = 0;
	
	/**
	 * Null until onMapReady and after onDestroy; most methods check it before use.
	 */
	private GoogleMap googleMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tgmap);

        followMode = false;

        btn_map_center = ((ImageButton) findViewById(R.id.mapCenterBtn));
        btn_map_refresh = findViewById(R.id.mapRefreshBtn);
        btn_map_satellite = ((ImageButton) findViewById(R.id.mapSatelliteBtn));
        btn_map_compass = ((ImageButton) findViewById(R.id.mapCompassBtn));
        btn_map_floor_up = ((Button) findViewById(R.id.btn_map_floor_up));
        btn_map_floor_down = ((Button) findViewById(R.id.btn_map_floor_down));
        edt_map_floor = (EditText) findViewById(R.id.edt_map_floor);
    	// init reads the intent and the event settings before initMapAndSensor looks up the
    	// fragment and sensors; the map itself only arrives later, through getMapAsync in
    	// onResume.
    	this.init();
		this.initMapAndSensor();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Requested on every resume, so onMapReady runs again and rebuilds the markers that
        // onPause removed.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
		this.setListeners();
        // Starts the once-per-second update loop, which onPause stops.
        this.startPositionReadingLoop();

        // No map type can be chosen when the event disables the map.
        if (mapDisabled) {
            btn_map_satellite.setVisibility(View.GONE);
        } else {
            btn_map_satellite.setVisibility(View.VISIBLE);
        }
	}

	protected void onPause() {
		super.onPause();
        this.stopPositionReadingLoop();
        if (googleMap != null) {
			// Saves the zoom before anything is cleared, so the next onMapReady animates back to
			// it.
			storeZoomLevel(googleMap.getCameraPosition().zoom);
		}
		this.clearListeners();
		clearMapListeners();
		// Unregisters the sensors and flattens the camera whatever the compass state.
		// clearAllMarkers then wipes the map, so the next onMapReady starts from an empty map.
		disableCompassMode();
		disableFollowMode();
		resetCamera3D();
	    clearAllMarkers();
		this.clearAsyncTasks();
	}

	@Override
	protected void onDestroy() {
		// The sensor manager is dropped and the map cleared and released before the activity is
		// destroyed.
		mSensorManager = null;
		if (googleMap != null) {
			googleMap.clear();
			googleMap = null;
		}
		super.onDestroy();
	}


	public void onClick(View v) {
		// Clicks are ignored until the map is ready.
		if (googleMap == null) {
			return;
		}
		// Vibrate
		Util.singleButtonVibration(v.getContext());

        if (v.getId() == R.id.mapCenterBtn) {
            // With GPS disabled the center button re-centers on the fixed target, a single
            // waypoint or the event start, and selects that waypoint's floor; otherwise it toggles
            // follow mode.
            if (gpsDisabled) {
                refreshMapPosition();
                selectFloorByWaypoint(showOnlyWaypointId);
            } else {
                toggleFollowMode();
            }
        } else if (v.getId() == R.id.mapRefreshBtn) {
            Log.v(LOG_TAG, "refresh button clicked");
            this.reloadQuestList();
        } else if (v.getId() == R.id.mapSatelliteBtn) {
            toggleMapSat();
        } else if (v.getId() == R.id.mapCompassBtn) {
            Log.v(LOG_TAG, "compass button clicked");
            // toggle3D returns the new state, or false when the compass can't be used, which keeps
            // compassMode off.
            compassMode = toggle3D(compassMode);
        } else if (v.getId() == R.id.btn_map_floor_up) {
            Log.v(LOG_TAG, "Indoor floor up button clicked");
            increaseSelectedFloor();
        } else if (v.getId() == R.id.btn_map_floor_down) {
            Log.v(LOG_TAG, "Indoor floor down button clicked");
            decreaseSelectedFloor();
        }
    }

	@Override
	public void onMapReady(GoogleMap map) {
		if (map == null) {
			return;
		}
		googleMap = map;
		// A stored style string is applied as JSON map style; if the map rejects it, this is only
		// logged.
		String style = EventPreference.getInstance().getMapStyle(this);
		if (style != null && !style.isEmpty()) {
			if (!map.setMapStyle(new MapStyleOptions(style))) {
				Log.e(LOG_TAG, "Could not set map style!");
			}
		}

		// Turns on the location layer only with permission and when the event allows GPS.
		setLocationEnabled(true);
		googleMap.setIndoorEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		// Animates to the static zoom, which may come from an earlier visit or be 0 if none was
		// stored.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(getZoomLevel()));
		this.setMapListeners();
        // The satellite button icon follows the map type the map reports.
        if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_sat));
        } else {
            btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_map));
        }
        // With the map disabled, base tiles are turned off and a black image about 40,000 km by
        // 19,000 km centered at 0,0 covers roughly the whole globe.
        if (mapDisabled) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
            groundOverlayOptions.position(new LatLng(0,0), 40000000, 19000000);
            groundOverlayOptions.image(BitmapDescriptorFactory.fromResource(R.drawable.black_pixel));
            googleMap.addGroundOverlay(groundOverlayOptions);
        }
        if (compassMode) {
            enableCompassMode();
        }
        // Must run after googleMap is set, since onDrawGroundOverlay returns null without it.
        drawGroundOverlays(showOnlyWaypointId);
        // Registers this as the callback, then requests waypoints (loaded only if the stored list
        // is empty) and map events near the current location; their callbacks add the markers.
        setWaypointListResponseClb(this);
        QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty, this);
        MapEventList.retrieveMapEventsList(this, this, getCurrentLocation());
        // Runs one update right away instead of waiting for the first tick of the loop.
        this.onUpdateDistance(null);
        refreshMapPosition();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Synchronized on the activity while the shared arrays, heading and animation flags are
		// updated.
		synchronized (this) {
			// Each axis blends with its previous value, e.g. previous 0 and reading 9.8 give 4.9,
			// then a second 9.8 gives 7.35.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				mGravity[0] = alpha * mGravity[0] + (1 - alpha)
						* event.values[0];
				mGravity[1] = alpha * mGravity[1] + (1 - alpha)
						* event.values[1];
				mGravity[2] = alpha * mGravity[2] + (1 - alpha)
						* event.values[2];
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				mGeomagnetic[0] = (alpha * mGeomagnetic[0]) + (1 - alpha)
						* event.values[0];
				mGeomagnetic[1] = (alpha * mGeomagnetic[1]) + (1 - alpha)
						* event.values[1];
				mGeomagnetic[2] = (alpha * mGeomagnetic[2]) + (1 - alpha)
						* event.values[2];
			}
			// No inclination matrix is needed. While the vectors are unusable this returns false
			// and the previous heading is kept.
			boolean success = SensorManager.getRotationMatrix(inRotation, null,
					mGravity, mGeomagnetic);
			if (success) {
				float orientation[] = new float[3];
				// Remaps so that X stays X and the device's Z becomes Y before the orientation is
				// read.
				SensorManager.remapCoordinateSystem(inRotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, outRotation);
				SensorManager.getOrientation(outRotation, orientation);
				// getOrientation gives the azimuth in radians in -π..π; adding 360 and taking the
				// remainder maps e.g. -90 degrees to 270.
				float azimuth = (float) Math.toDegrees(orientation[0]);
				mCurrentDegree = (azimuth + 360) % 360;
			}
			// Before the 3D view is reached, one animation tilts the camera and turns it to the
			// heading; finishing or being cancelled both mark the 3D view as reached.
			if (!animateTo3DMode) {
				// The nanoTime difference divided by 1e9 gives seconds, e.g. 800,000,000 ns is 0.8
				// s, past the 0.75 s threshold.
				if (((double) (System.nanoTime() - compassStartTime) / 1000000000.0) >= 0.75
						&& !isInAnimationMode) {
					// Animate beginning of camera rotation after 750
					// milliseconds
					isInAnimationMode = true;

					GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
							animateTo3DMode = true;
							isInAnimationMode = false;
						}

						@Override
						public void onCancel() {
							animateTo3DMode = true;
							isInAnimationMode = false;
						}
					};
					// Keeps the current zoom and target, so only bearing and tilt change.
					animateToCamera3D(mCurrentDegree,
							googleMap.getCameraPosition().zoom, googleMap
									.getCameraPosition().target, callback);
				}
			} else {
				// Leaves a running follow-mode animation alone; animateToCamera3D would stop it.
				if (sensorIsPaused) {
					Log.v(LOG_TAG, "skipped 3D Mode");
					return;
				}

				// In 3D view, each sensor event that arrives while no animation runs starts
				// another rotation to the latest heading, so the camera tracks the compass in
				// steps.
				if (((double) (System.nanoTime() - compassStartTime) / 1000000000.0) >= 0.75
						&& !isInAnimationMode) {
					// Animate beginning of camera rotation after 750
					// milliseconds
					isInAnimationMode = true;

					GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
							isInAnimationMode = false;
						}

						@Override
						public void onCancel() {
							isInAnimationMode = false;
						}
					};
					animateToCamera3D(mCurrentDegree,
							googleMap.getCameraPosition().zoom, googleMap
									.getCameraPosition().target, callback);
				}
			}
		}
	}

    // save current zoom level
    @Override
    public void onCameraIdle() {
        // Runs after every camera move, including user gestures, so the stored zoom follows the
        // user.
        if (googleMap != null) {
            storeZoomLevel(googleMap.getCameraPosition().zoom);
        }
    }

    private void init() {
        // Must run before refreshMapPosition, because it sets showOnlyWaypointId and the event
        // fields that the camera target is chosen from.
        checkIfMapShowsOneWaypoint();
        EventResponse er = EventPreference.getInstance().getEventResponse(this);
        // Without a stored event the fields keep their defaults: coordinates 0, GPS and map
        // enabled.
        if (er != null) {
            eventLat = er.getEvstartlat();
            eventLon = er.getEvstartlon();
            gpsDisabled = er.isGPSDisabled();
            mapDisabled = er.isMapDisabled();
        }
        initGroundOverlays();
    }

    private void setLocationEnabled(boolean enable) {
        // Reads the GPS flag from the preference, not from gpsDisabled. Without permission or with
        // GPS disabled, the call does nothing, also when asked to disable.
        if (DorvarioLocationClient.hasLocationPermission(this) &&
                !EventPreference.getInstance().isGPSDisabled()) {
            googleMap.setMyLocationEnabled(enable);
        }
    }

	private void initMapAndSensor() {
		// Looked up once; onResume calls getMapAsync on it.
		if (mapFragment == null) {
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		}

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagnetometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // The feature flags decide whether compass mode may start and whether gestures are locked.
        PackageManager packageManager = getPackageManager();
        hasAccelerometerSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        hasMagnetometerSensor = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
	}

	private void checkIfMapShowsOneWaypoint() {
		Intent i = getIntent();
		// Without the extra the id stays 0, meaning all waypoints.
		if (i.hasExtra(PARAM_IN_WAYPOINT_ID)) {
			showOnlyWaypointId = i.getIntExtra(PARAM_IN_WAYPOINT_ID, 0);
		}
	}

    private void startPositionReadingLoop() {
        // A new Handler on the calling thread. The runnable reposts itself every 1000 ms, so
        // onUpdateDistance(null) runs about once a second until stopPositionReadingLoop removes
        // it.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                onUpdateDistance(null);
                handler.postDelayed(this, 1000);
            }
        }, 1000);
    }


    private void stopPositionReadingLoop() {
        if (handler != null) {
            // Passing null removes every pending post of this handler, ending the loop; nulling
            // the field makes a repeated call do nothing.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

	private void reloadQuestList() {
		// Offline, a dialog is shown whose retry callback calls this method again, so the user can
		// retry until a connection exists.
		if (Util.isOnline(this)) {
			QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadNewList, this);
		} else {
			Util.showNotOnlineDialog(this,
				new Callback() {
					@Override
					public void call() {
						reloadQuestList();
					}
				}, null
			);
		}
	}

	/**
	 * Set in onResume and removed in onPause, so clicks reach the activity only while it is
	 * resumed.
	 */
	private void setListeners() {
		btn_map_center.setOnClickListener(this);
		btn_map_refresh.setOnClickListener(this);
		btn_map_satellite.setOnClickListener(this);
		btn_map_compass.setOnClickListener(this);
        btn_map_floor_up.setOnClickListener(this);
        btn_map_floor_down.setOnClickListener(this);
	}

	private void clearListeners() {
		btn_map_center.setOnClickListener(null);
		btn_map_refresh.setOnClickListener(null);
		btn_map_satellite.setOnClickListener(null);
		btn_map_compass.setOnClickListener(null);
        btn_map_floor_up.setOnClickListener(null);
        btn_map_floor_down.setOnClickListener(null);
	}

	/**
	 * Called from onMapReady after googleMap is set.
	 */
	private void setMapListeners() {
		if (googleMap != null) {
			googleMap.setOnMarkerClickListener(this);
			googleMap.setOnCameraIdleListener(this);
		}
	}

	private void clearMapListeners() {
		if (googleMap != null) {
			// Also turns off the location layer under the same permission and GPS checks.
			setLocationEnabled(false);
			googleMap.setOnMarkerClickListener(null);
			googleMap.setOnCameraIdleListener(null);
		}
	}

	/**
	 * move map to current position
	 */
	private void refreshMapPosition() {
		LatLng currentPosition;
        // Target priority is a single waypoint, then the event start when GPS is disabled, then
        // the last known user position; an unknown waypoint id gives 0,0.
        if (showOnlyWaypointId != 0) {
            WaypointDB wp = QuestListPreference.INSTANCE.getWaypoint(showOnlyWaypointId);
            double lat = 0;
            double lon = 0;
            if (wp != null) {
                lat = wp.getMapLat();
                lon = wp.getMapLon();
            }
            currentPosition = new LatLng(lat, lon);
        } else if (gpsDisabled) {
            currentPosition = new LatLng(eventLat, eventLon);
        } else {
            LatLng lastPosition = getCurrentLatLng();
            // Without a known position the camera is left where it is.
            if (lastPosition == null) {
                Log.e(LOG_TAG, "--Current position is null, don't move camera");
                return;
            } else {
                currentPosition = new LatLng(lastPosition.latitude, lastPosition.longitude);
            }
        }
        Log.i(LOG_TAG, "set map position to " + currentPosition.latitude + " " + currentPosition.longitude);
		if (googleMap != null) {
			// A stored zoom below 1 means none was set yet; it defaults to 4 steps below the
			// maximum, e.g. 21 - 4 = 17.
			if (getZoomLevel() < 1) {
		    	storeZoomLevel(googleMap.getMaxZoomLevel() - ZOOM_DISTANCE_FIRST);
			}
			// Jumps without animation, using the stored zoom.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, getZoomLevel()));
		}
	}

	/**
	 * stay centered at gps position
	 */
	private void toggleFollowMode() {
	    if (!followMode) {
	    	enableFollowMode();
	    } else {
	    	disableFollowMode();
	    }
	}


	private void enableFollowMode() {
		// Needs the map's location layer; when it is off (no permission or GPS disabled), the
		// button does nothing.
		if (googleMap != null && googleMap.isMyLocationEnabled()) {
			btn_map_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_center_02));
			followMode = true;
			// Only with a location fix does the camera move; otherwise follow mode is on and the
			// update loop moves it later.
			if (googleMap.getMyLocation() != null) {
				GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						sensorIsPaused = false;
					}

					@Override
					public void onCancel() {
						sensorIsPaused = false;
					}
				};
				// Pauses sensor-driven rotation until the animation ends or is cancelled.
				// stopAnimation first cancels any running compass animation, whose callback then
				// clears its flag.
				sensorIsPaused = true;
			    storeZoomLevel(googleMap.getMaxZoomLevel() - ZOOM_DISTANCE);
				googleMap.stopAnimation();
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(googleMap.getMyLocation().getLatitude(),
								googleMap.getMyLocation().getLongitude()),
						TGMap.this.getZoomLevel()), callback);
			}
		}		
	}


	private void disableFollowMode() {
		followMode = false;
		// Checked because onPause also calls this.
		if (btn_map_center != null) {
            btn_map_center.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_center));
        }
	}


	/**
	 * switch between map types
	 */
	private void toggleMapSat() {
		if (googleMap != null && btn_map_satellite != null) {
			// isSatelliteMap starts false, so the first press switches to hybrid.
			if (isSatelliteMap) {
				btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_map));
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			} else {
				btn_map_satellite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_sat));
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			}
			isSatelliteMap = !isSatelliteMap;
		}
	}

	//Toggle 3D mode with the camera
	private boolean toggle3D(boolean currentMode) {
		// Without the compass feature an alert is shown and compass mode stays off.
		if (hasMagnetometerSensor == false) {
			Util.showAlertOkay(this,
					getString(R.string.dialog_no_magnet_sensor_message),
					getString(R.string.dialog_no_magnet_sensor_title));
			return false;
		}
		if (mSensorManager == null || btn_map_compass == null) {
		    return false;
		}
		if (!currentMode) {
            enableCompassMode();
		} else {
			// Resetting this makes the next enable start again with the delayed initial tilt.
			animateTo3DMode = false;
            disableCompassMode();
		}
		return !currentMode;
	}

	private void disableCompassMode() {
		// Called from onPause whatever the compass state; it also restores the gestures and
		// flattens the camera.
		mSensorManager.unregisterListener(this, mAccelerometer);
		mSensorManager.unregisterListener(this, mMagnetometer);
		btn_map_compass.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_compass_disabled));
		if (googleMap != null) {
			googleMap.getUiSettings().setRotateGesturesEnabled(true);
			googleMap.getUiSettings().setZoomControlsEnabled(true);
			googleMap.getUiSettings().setZoomGesturesEnabled(true);
			googleMap.getUiSettings().setTiltGesturesEnabled(true);
		}
		TGMap.this.resetCamera3D();
		return;
	}

	private void enableCompassMode() {
		if (hasMagnetometerSensor == false) {
			return;
		}
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, mMagnetometer,
				SensorManager.SENSOR_DELAY_UI);

		btn_map_compass.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.map_compass_enabled));

		// Start time for the 0.75 s delay that onSensorChanged checks.
		compassStartTime = System.nanoTime();

		// Gestures and zoom controls are locked while the heading drives the camera, and only when
		// an accelerometer is declared; disableCompassMode unlocks them.
		if (hasAccelerometerSensor) {
			if (googleMap != null) {
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setZoomGesturesEnabled(false);
				googleMap.getUiSettings().setTiltGesturesEnabled(false);
			}
		}
	}

	// Animate 3D Camera to a certain degree, zoom level, location and a cancelable callback
	public void animateToCamera3D(float degree, float zoomLvl, LatLng position, GoogleMap.CancelableCallback callback) {
		// Stops any running animation first, which triggers its cancel callback. Then tilts 65.5
		// degrees and turns to the given bearing at the given zoom and target.
		if (googleMap != null) {
			googleMap.stopAnimation();
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(position.latitude, position.longitude))
					.bearing(degree).tilt(65.5f).zoom(zoomLvl).build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition), callback);
		}
	}

	public void resetCamera3D() {
		if (googleMap != null) {
			googleMap.stopAnimation();
			// Keeps target and zoom and resets bearing and tilt to 0, giving a flat north-up view.
			CameraPosition tempCameraPosition = googleMap.getCameraPosition();
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(tempCameraPosition.target)
					.bearing(0).tilt(0).zoom(tempCameraPosition.zoom).build();
			googleMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The search key is consumed, so it has no effect on this screen.
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// A long press of search is consumed as well.
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

    @Override
    public GroundOverlay onDrawGroundOverlay(GroundOverlayOptions options) {
        // Returns null when options or map are missing or adding fails. Errors of any kind,
        // including Error subclasses, are logged, not thrown.
        if(options != null && googleMap != null) {
            try {
                return googleMap.addGroundOverlay(options);
            } catch (Exception | Error e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return null;
    }

    @Override
    public void onChangeFloorSwitchText(String floorText, Integer floor, boolean visible) {
        if(floor != null) {
            // An empty label falls back to the floor number, e.g. floor 2 shows "2". With a null
            // floor the text is left as is, but visibility still applies.
            if(floorText.equals("")) {
                floorText = floor+"";
            }
            edt_map_floor.setText(floorText);
        }
        setIndoorControlVisibility(visible);
    }

    private void setIndoorControlVisibility(boolean visible) {
        // Guards against views that were not found in the layout.
        if (btn_map_floor_up == null || btn_map_floor_down == null || edt_map_floor == null) {
            return;
        }
        btn_map_floor_up.setVisibility(visible ? View.VISIBLE : View.GONE);
        btn_map_floor_down.setVisibility(visible ? View.VISIBLE : View.GONE);
        edt_map_floor.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updatePuzzleOverlays(ArrayList<WaypointDB> waypointList) {
        long newDate = QuestListPreference.INSTANCE.getLastWaypointUpdate();
        // Skips rebuilding when markers already exist and the list's update time equals the one
        // last drawn; an empty marker map is always rebuilt.
        if (this.waypointMarkerMap == null ||
                (this.waypointMarkerMap.size() > 0 && this.lastWaypointUpdate == newDate)) {
            return;
        }
        Log.v(LOG_TAG, "refresh map markers");
        this.lastWaypointUpdate = newDate;
        // Old markers and any running icon task are discarded before a new task loads the icons
        // for this list.
        this.clearPuzzleOverlays();
        this.clearAsyncTasks();
        loadWaypointIcons = new LoadWaypointIcons(waypointList);
        loadWaypointIcons.execute();
    }

	/**
	 * @return gespeicherten Zoom-Level
	 */
	protected float getZoomLevel() {
		return currentZoomLevel;
	}

	/**
	 * speichert aktuellen Zoom-Level
	 */
	protected void storeZoomLevel(float zoom) {
		currentZoomLevel = zoom;
	}

	@Override
	public void onWaypointListRetrieved() {
		Log.v(LOG_TAG, "onWaypointListRetrieved");
		updateWaypoints();
	}

	@Override
	public void errorRetrievingWaypointList(ErrorResponse errorResponse) {
		Log.v(LOG_TAG, "" + errorResponse);
		// An error also redraws, using whatever list is stored.
		updateWaypoints();
	}

	@Override
	public void combatSpotHasBeenSolvedBySomeone() {
		updateWaypoints();
	}

	/**
	 * Redraws waypoint markers from the stored list and re-places every known team's marker.
	 */
	private void updateWaypoints() {
		this.clearPuzzleOverlays();
		this.updatePuzzleOverlays(QuestListPreference.INSTANCE.getWaypointList());
		this.updateAllTeamPositionOnMap();
	}

	/**
	 * Builds marker options on a background thread, since icons may be read from files, and hands
	 * each one to onProgressUpdate, which runs on the main thread and adds it to the map.
	 */
	private class LoadWaypointIcons extends AsyncTask<Void, WaypointMarker, Void> {

        private ArrayList<WaypointDB> waypointList;

        public LoadWaypointIcons(ArrayList<WaypointDB> waypointList) {
            this.waypointList = waypointList;
        }

		@Override
		protected Void doInBackground(Void... args) {
			this.refreshWaypointMarkers();
			return null;
		}

		@Override
		protected void onProgressUpdate(WaypointMarker... params) {
		    // Each publishProgress call passes one marker, so only the first element is used.
		    if(params != null && params.length > 0) {
		        if(googleMap == null) {
		            return;
                }
                WaypointMarker marker = params[0];
                if(marker != null) {
                    Marker tmpMarker = googleMap.addMarker(marker.getMarkerOptions());
                    if(tmpMarker != null) {
                        // A marker for id 0 stays on the map but is not recorded, so onMarkerClick
                        // can't match it to a waypoint.
                        if(marker.getWaypointId() == 0) {
                            return;
                        }
                        WaypointDB w = QuestListPreference.INSTANCE.getWaypoint(marker.getWaypointId());
                        if(w != null) {
                            // Shown only when its indoor floor is visible.
                            tmpMarker.setVisible(isFloorVisible(w.getIndoorFloorId()));
                            marker.setMarker(tmpMarker);
                            waypointMarkerMap.put(marker);
                        }
                    }
                }
            }
		}

        /**
         * Runs on the background thread and reads showOnlyWaypointId directly.
         */
        private void refreshWaypointMarkers() {
            if (waypointList == null) {
                return;
            }
            for (WaypointDB w : waypointList) {
                if(w.isHidden()) {
                    continue;
                }
                int wpId = w.getWaypointId();
                // With a single-waypoint view, every other waypoint is skipped.
                if(showOnlyWaypointId != 0 && showOnlyWaypointId != wpId) {
                    continue;
                }

                double poiLat = w.getMapLat();
                double poiLon = w.getMapLon();

                String imageKey = DrawableStorage.getWaypointImageKey(w);

                // A latitude or longitude of exactly 0 counts as no position, and the waypoint
                // gets no marker.
                if (poiLat != 0 && poiLon != 0) {

                    int drawableId = DrawableStorage.getWaypointDrawableId(imageKey);
                    try {
                        BitmapDescriptor bmd;
                        // Icon lookup order is a bundled drawable for the key, then a PNG named
                        // after the key in the private coins folder, then the waypoint's fallback
                        // drawable.
                        if(drawableId > -1) {
                            bmd = BitmapDescriptorFactory.fromResource(drawableId);
                        } else {
                            String path = UtilStorage.getPrivateDir() + Constants.PATH_COINS + imageKey + ".png";
                            File file = new File(path);
                            if(!UtilStorage.checkIfFileExistsAndIsNotDir(file)) {
                                // use fallback icons
                                drawableId = DrawableStorage.getWaypointFallbackDrawableId(w);
                                bmd = BitmapDescriptorFactory.fromResource(drawableId);
                            } else { // existiert das externe bild?
                                bmd = BitmapDescriptorFactory.fromPath(path);
                            }
                        }
                        WaypointMarker waypointMarker = new WaypointMarker();
                        waypointMarker.setWaypointId(w.getWaypointId());
                        waypointMarker.setMarkerOptions(new MarkerOptions()
                                .position(new LatLng(poiLat, poiLon))
                                .title(imageKey).snippet(String.valueOf(wpId)).icon(bmd));
                        publishProgress(waypointMarker);
                    } catch (OutOfMemoryError | Exception e) {
                        Log.e(LOG_TAG, "", e);
                    }
                }
            }
        }
    }

	@Override
	public void retrievedMapEventsList(MapEventList eventList) {
		// Each event becomes a marker at its start coordinates with the shared event icon.
		Collection<EventResponse> events = eventList.getList();
		if (events != null) {
			for (EventResponse e : events) {
				try {
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(e.getEvstartlat(), e.getEvstartlon()));
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.events));
					// The "Event" title prefix is how onMarkerClick recognizes event markers.
					markerOptions.title("Event" + e.getName());
					markerOptions.snippet(Util.removeHtmlTags(e.getEvcommentdt()) + "\n" + e.getEvdatum() + "("
							+ e.getEvstart() + ") - " + e.getEvenddatum() + "(" + e.getEvende() + ")");
					// Without a map this throws, and the exception is caught and logged for each
					// event.
					Marker eventMarker = googleMap.addMarker(markerOptions);
					if (eventMarker != null) {
						// Links the marker id to its event for the click dialog.
						eventMarkerMap.put(eventMarker.getId(), e);
					}
				} catch (OutOfMemoryError | Exception ex) {
					Log.e(LOG_TAG, "", ex);
				}
			}
		}
	}

	@Override
	public void noChangesToEvents(MapEventList eventList) {
		// An unchanged list is drawn the same way, so event markers come back after onPause
		// removed them.
		retrievedMapEventsList(eventList);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		super.onServiceConnected(name, binder);
		refreshMapPosition();
	}

	/**
	 * OVERRIDE für User-Location
     * @param location
	 */
	@Override
	public void onUpdateDistance(Location location) {
		// The loop passes null; then the base handling is skipped and the last known location is
		// used.
		if (location != null) {
			super.onUpdateDistance(location);
		}
		// A significant move while the selected event is the main event forces a new waypoint list
		// to be loaded.
		if (location != null &&
		        EventPreference.getInstance().isSelectedEventMainEvent(this) &&
                this.isDistanceChangeSignificant(location)) {
            QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadNewList, this);
        }
		Location loc = location;
		if (loc == null) {
			loc = getCurrentLocation();
		}
		updateViewInFollowMode(loc);

        // Overlays follow the camera center, not the user, so panning updates them; without a map
        // the user's location is used.
        Location camLoc;
        if (googleMap != null) {
            camLoc = new Location("TGMapLocation");
            camLoc.setLatitude(googleMap.getCameraPosition().target.latitude);
            camLoc.setLongitude(googleMap.getCameraPosition().target.longitude);
        } else {
            camLoc = getCurrentLocation();
        }
		updateGroundOverlays(camLoc);
	}

	private void updateViewInFollowMode(Location location) {
		if (followMode && googleMap != null) {
			if (location == null) {
				location = getCurrentLocation();
			}
	        // A fix with an accuracy value of 100 m or more is replaced by the map's own location
	        // when the map has one; e.g. accuracy 150 with a map fix uses the map fix.
	        if (location == null || (location.getAccuracy() >= 100 && googleMap.getMyLocation() != null)) {
	        	location = googleMap.getMyLocation();
	        }
			LatLng tmpPosition = DorvarioLocationClient.locationToLatLng(location);
			GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
					sensorIsPaused = false;
				}
				@Override
				public void onCancel() {
					sensorIsPaused = false;
				}
			};
			// Sensor-driven rotation pauses until this pan ends or is cancelled.
			sensorIsPaused = true;
			// Only the first update also applies the stored zoom; later ones keep the user's zoom
			// and only pan.
			if(!isFirstReceivedPosition) {
				googleMap.stopAnimation();
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(tmpPosition), callback);
			} else {
				isFirstReceivedPosition = false;
				googleMap.stopAnimation();
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tmpPosition,
						TGMap.this.getZoomLevel()), callback);
			}
		}
	}


	@Override
	public boolean onMarkerClick(Marker marker) {

        if(marker == null)
            return false;

        Util.singleButtonVibration(this);

        // Non-null only for markers added by retrievedMapEventsList.
        EventResponse e = eventMarkerMap.get(marker.getId());

        // Dispatch by title and link. Event markers open the event dialog, other markers linked to
        // an event show their info window, team markers show their title in a toast, and anything
        // else is looked up as a waypoint to start its quest.
        if (!TextUtils.isEmpty(marker.getTitle()) && marker.getTitle().startsWith("Event")) {
            showEventDialog(e);
        } else if (e != null) {
            marker.showInfoWindow();
            // Only this branch leaves the info window open. Returning true on every path stops the
            // map's default click handling.
            return true;
        } else if (marker.getTitle().startsWith("Team")) {
            Toast.makeText(this, "" + marker.getTitle(), Toast.LENGTH_SHORT).show();
        } else {
            int waypointId = waypointMarkerMap.getWaypointIdByMarker(marker);
            WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
            if (waypoint != null) {
                this.startQuestForWaypoint(waypoint);
            }
        }

		marker.hideInfoWindow();
		return true;
	}

    public void showEventDialog(final EventResponse event) {
        final TGMap self = this;
        // On confirmation the event is joined directly when logged in, otherwise after the login
        // dialog completes.
        Callback callback = new Callback() {

            @Override
            public void call() {
                if (SettingsPreference.isLoggedIn()) {
                    self.loginEvent(event);
                } else {
                    showLoginDialog(new Callback() {
                        @Override
                        public void call() {
                            self.loginEvent(event);
                        }
                    });
                }
            }
        };
        // A null event shows no dialog.
        if(event != null) {
            Util.showAlertOkay(this, createEventDialogMessage(event, self), event.getName(), callback, true);
        }
    }

    public void loginEvent(final EventResponse evt) {
        // Offline, a dialog offers a retry that calls this method again.
        if (!Util.isOnline(this)) {
            Util.showNotOnlineDialog(
                this,
                new Callback() {
                    @Override
                    public void call() {
                        loginEvent(evt);
                    }
                },
                null
            );
            return;
        }
        initEventAfterIsOnlineCheck(evt);
    }

    private void initEventAfterIsOnlineCheck(EventResponse response) {
        if(response != null)
        {
            // Makes the event the selected one before returning to the start screen.
            EventsUtil.Companion.chooseEvent(response);

            // return to start screen (Player)
            Intent intent = new Intent(getApplicationContext(), Player.class);
            // CLEAR_TOP closes the activities above an existing Player instance, and this screen
            // then finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

	/**
	 * methode sobald im WebSocket eine Nachricht empfangen wurde
	 */
	@Override
	public void onTextMessage(final JSONObject data) {
        // Base handling runs first on the calling thread; the marker updates are posted to the UI
        // thread.
        super.onTextMessage(data);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					String type = data.getString("type");
					// position and team messages carry an array of entries with a teamid each.
					// position moves or creates the marker; team also refreshes its icon, title
					// and visibility.
					if ("position".equalsIgnoreCase(type) || "team".equalsIgnoreCase(type)) {
						JSONArray messageJsonArray = data.getJSONArray("message");
						int length = messageJsonArray.length();
						for (int i = 0; i < length; i++) {

							JSONObject msgobject = (JSONObject) messageJsonArray
									.get(i);
							int senderId = msgobject.getInt("teamid");
							if ("position".equalsIgnoreCase(type)) {
								TGMap.this.updateTeamPositionOnMap(senderId);
							} else {
								TGMap.this.updateTeamOnMap(senderId);
							}

						}
					} else if ("online".equalsIgnoreCase(type)) {
						try {
							JSONObject msgobject = data
									.getJSONObject("message");

							if (msgobject.has("teamid")) {
								int senderId = msgobject.getInt("teamid");
								TGMap.this.updateTeamPositionOnMap(senderId);
							}
						} catch (Exception e) {
							Log.e(LOG_TAG, "could not read online message", e);
						}
					}

				} catch (JSONException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
		});
	}

	/**
	 * Aktualisiert die Positionen aller Teams auf der Karte.
	 */
	protected void updateAllTeamPositionOnMap() {
		// Visits every team in the chat connection's static name map.
		if (ChatSlave.teamname_mapping != null) {
			Set<Integer> teamIds = ChatSlave.teamname_mapping.keySet();
			Iterator<Integer> it = teamIds.iterator();
			while (it.hasNext()) {
				updateTeamPositionOnMap(it.next());
			}
		}
	}

	/**
	 * Aktualisiert die Positionen eines Teams auf der Karte.
	 * 
	 * @param teamid
	 *            ID des Teams
	 */
	protected void updateTeamPositionOnMap(final int teamid) {

		Marker marker = teams.getMarkerOfTeam(teamid);

		TeamPosition teamPosition = ChatSlave.teamposition_mapping.get(teamid);
		WebSocketTeam team = ChatSlave.teamname_mapping.get(teamid);

		// Without a position nothing happens. An existing marker is only moved; a new one is made
		// only for an online team once the map is ready.
		if (teamPosition != null) {
			if (marker != null) {
				marker.setPosition(new LatLng(teamPosition.getLat(), teamPosition.getLng()));
			} else {
				try {
					if(team != null && team.isOnline() && googleMap != null) {
						String iconbase64 = team.getIcon();
						BitmapDescriptor bitmapDescriptor;
						if (iconbase64 != null && !iconbase64.equals("")) {
                            // The decoded icon is scaled by a factor that differs between phones
                            // and tablets.
                            float modifier = Constants.MAP_SCALING_FAC_PHONE;
                            if (Util.isTablet(this)) {
                                modifier = Constants.MAP_SCALING_FAC_TABLET;
                            }
                            Bitmap originalBm = UtilDrawable.decodeAndScaleBase64(this, iconbase64, modifier);
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(originalBm);
						} else {
							bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.team);
						}
						String teamTitle = "Team " + team.getName();
						MarkerOptions markerOptions = new MarkerOptions()
                                .position(
                                        new LatLng(teamPosition.getLat(), teamPosition.getLng()))
                                .title(teamTitle).icon(bitmapDescriptor)
                                .visible(team.getVisible());
						Marker tempMarker = googleMap.addMarker(markerOptions);
						// Records the marker in all three of the layer's collections, so later
						// updates find it by team id.
						teams.addMarker(teamid, tempMarker, markerOptions);
					}
				} catch (OutOfMemoryError | Exception e) {
					Log.e(LOG_TAG, "", e);
				}
			}
		}
	}

	/**
	 * Aktualisiert das Aussehen eines Teams auf der Karte.
	 * 
	 * @param teamid
	 *            ID des Teams
	 */
	protected void updateTeamOnMap(int teamid) {

		Marker marker = teams.getMarkerOfTeam(teamid);

		TeamPosition teamPosition = ChatSlave.teamposition_mapping.get(teamid);
		WebSocketTeam team = ChatSlave.teamname_mapping.get(teamid);
		// Unlike updateTeamPositionOnMap, an existing marker also gets its icon, title and
		// visibility refreshed. The base64 icon is decoded here without scaling.
		if (teamPosition != null && team != null) {

			try {
				if(team.isOnline() && googleMap != null) {
					String iconbase64 = team.getIcon();
					BitmapDescriptor bitmapDescriptor;
					if (iconbase64 != null && !iconbase64.equals("")) {
						byte[] decodedString = Base64.decode(iconbase64, Base64.DEFAULT);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(decodedByte);
					} else {
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.team);
					}
					String teamTitle = "Team " + team.getName();
					if (marker == null) {
						MarkerOptions markerOptions = new MarkerOptions()
								.position(new LatLng(teamPosition.getLat(), teamPosition.getLng()))
								.title(teamTitle).icon(bitmapDescriptor)
								.visible(team.getVisible());
						Marker tempMarker = googleMap.addMarker(markerOptions);
						teams.addMarker(teamid, tempMarker, markerOptions);
					} else {
                        marker.setPosition(new LatLng(teamPosition.getLat(), teamPosition.getLng()));
						marker.setVisible(team.getVisible());
						marker.setIcon(bitmapDescriptor);
						marker.setTitle(teamTitle);
					}
				}
			} catch (OutOfMemoryError e) {
				Log.e(LOG_TAG, "", e);
			}
		}
	}

	/**
	 * Entfernt alle Marker von der Karte.
	 */
	protected void clearAllMarkers() {
		// Drops the app's references first; googleMap.clear then removes everything drawn,
		// including ground overlays.
		this.clearTeamIcons();
		this.clearEvents();
        this.clearPuzzleOverlays();
		if (googleMap != null) {
			googleMap.clear();
		}
	}

	/**
	 * Entfernt alle Teamicons von der Karte.
	 */
	protected void clearTeamIcons() {
		if (teams == null) {
			return;
		}
		// Each marker is removed from the map and all three collections are emptied, so the next
		// update creates fresh markers.
		ArrayList<Marker> markerOverlays = teams.getMarkerOverlays();
		if (markerOverlays != null) {
			// alle overlays einzeln entfernen
			for (Marker marker : markerOverlays) {
				if (marker != null) {
                    marker.remove();
                }
			}
			markerOverlays.clear();
		}
        for (Marker marker : teams.getMarkers().values()) {
            marker.remove();
        }
        if (teams.getMarkers() != null) {
			teams.getMarkers().clear();
		}
		if (teams.getMarkerOptions() != null) {
			teams.getMarkerOptions().clear();
		}
	}

	/**
	 * Entfernt alle Icons der Fundpositionen von der Karte.
	 */
	protected void clearPuzzleOverlays() {
		// Forgets the recorded waypoint markers.
		if (this.waypointMarkerMap != null) {
			waypointMarkerMap.clear();
		}
	}

	protected void clearEvents() {
		// Only forgets the marker-to-event links; clearAllMarkers removes the markers themselves
		// through googleMap.clear.
		if (eventMarkerMap != null) {
			eventMarkerMap.clear();
		}
	}

	// teamlayer
	private class TeamsLayer {
		/**
		 * Markers and their options by team id, plus a flat list of all added markers; addMarker
		 * writes all three.
		 */
		private ConcurrentHashMap<Integer, Marker> markers = new ConcurrentHashMap<Integer, Marker>();
		private ConcurrentHashMap<Integer, MarkerOptions> markerOptions = new ConcurrentHashMap<Integer, MarkerOptions>();
		/**
		 * A marker added again for the same team id stays in this list, while the maps replace the
		 * old entry.
		 */
		private ArrayList<Marker> mOverlays = new ArrayList<Marker>();

		public TeamsLayer() {
		}

		public void addMarker(Integer key, Marker marker, MarkerOptions options) {
			TeamsLayer.this.mOverlays.add(marker);
			markers.put(key, marker);
			markerOptions.put(key, options);
		}

		public ConcurrentHashMap<Integer, MarkerOptions> getMarkerOptions() {
			return markerOptions;
		}

		public ConcurrentHashMap<Integer, Marker> getMarkers() {
			return markers;
		}

		public ArrayList<Marker> getMarkerOverlays() {
			return mOverlays;
		}

		public Marker getMarkerOfTeam(Integer key) {
			return markers.get(key);
		}

		/**
		 * Counts the flat list, including markers added again for the same team.
		 */
		public int size() {
			return mOverlays.size();
		}
	}

	// clear solved or unused stuff
	protected void clearAsyncTasks() {
		// Cancels with interruption. Once cancelled, the task publishes no further progress, so it
		// adds no more markers.
		if (this.loadWaypointIcons != null) {
			this.loadWaypointIcons.cancel(true);
			this.loadWaypointIcons = null;
		}
	}

}
