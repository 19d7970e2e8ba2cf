/*
 * Base for screens that start and bind DorvarioService, listen to the timer manager and iBeacon
 * scans, and check in waypoints automatically. onResume registers the listeners, starts a single
 * scan loop per instance, and starts the service. On Android P and later, the service is started
 * only when the first running process entry is at foreground importance. onPause undoes these
 * steps and saves the last known position for use when no service is bound. Service location
 * updates, group action countdowns and finished scan intervals all lead to startAutoCheckIn. That
 * method checks in active waypoints when the stored event is active, the user is logged in and the
 * event is not paused.
 */
package com.caltelin.tabgame;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.location.DorvarioLocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.gps.DorvarioService;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.ibeacon.IBeaconsListener;
import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.timer.DorvarioTimerManager;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens that bind to DorvarioService, listen to timers and iBeacon scans, and run
 * automatic waypoint check-ins.
 */
public abstract class AbstractServiceActivity extends BaseActivity implements ServiceConnection, DorvarioService.DorvarioServiceListener,
        DorvarioTimerManager.DorvarioTimerListener, IBeaconsListener {

    private static final String LOG_TAG = AbstractServiceActivity.class.getSimpleName();
    private static final int REQUEST_CODE_BLUETOOTH = 444;

    /**
     * Null until onServiceConnected receives a DorvarioService.MyBinder; location getters fall
     * back to the stored position while it is null.
     */
    private DorvarioService dorvarioService;
    /**
     * Per instance, so startIBeaconLoop starts the scan loop only on the first resume of each
     * screen.
     */
    private boolean askedForBluetooth = false;
    /**
     * Prevents stacking several offline dialogs while auto check-in keeps being triggered; the
     * dialog's callbacks clear it, and so does onResume.
     */
    private boolean offlineDialogIsOpen = false;

    private Location oldLocation;

    /**
     * Static, so once the GPS question has been asked it is not asked again on any screen until
     * setShouldAskForGps(true) is called.
     */
    private static boolean shouldAskForGps = true;

    @Override
    protected void onResume() {
        super.onResume();
        offlineDialogIsOpen = false;

        IBeaconManager.getInstance(this).registerIBeaconsListener(this);
        startIBeaconLoop();

        DorvarioTimerManager.INSTANCE.addListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (DorvarioCoreApplication.wasInBackground) {
                Log.d(LOG_TAG, "--App IS in background");
            } else {
                Log.d(LOG_TAG, "--App IS NOT in background");
            }

            ActivityManager.RunningAppProcessInfo myProcess = null;
            ActivityManager activityManager = (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                    .getRunningAppProcesses();
            if (runningAppProcesses != null) {
                // Only the first entry of the running process list is examined. Lower importance
                // values mean higher priority, so values at or below IMPORTANCE_FOREGROUND allow
                // the start.
                myProcess = runningAppProcesses.get(0);
                int importance = myProcess.importance;
                Log.d(LOG_TAG, "--importance: " + importance);

                if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.d(LOG_TAG, "--App IS allowed to start service");
                    startDorvarioService();
                } else {
                    Log.d(LOG_TAG, "--App IS NOT allowed to start service");
                }
            }
        } else {
            startDorvarioService();
        }
    }

    private void startDorvarioService() {
        // Started first so the service keeps running on its own; the bind flags are 0 (no
        // BIND_AUTO_CREATE), so the bind only attaches to a service that already exists.
        startService(new Intent(this, DorvarioService.class));
        Intent intent = new Intent(this, DorvarioService.class);
        boolean bindSuccessful = bindService(intent, this, 0);
        Log.d(LOG_TAG, "--Successful bind: " + bindSuccessful);
    }

    @Override
    protected void onPause() {
        super.onPause();

        IBeaconManager.getInstance(this).unregisterIBeaconsListener(this);

        // Saves the current position, from the service or the stored fallback, so
        // getCurrentLocation can return it while no service is bound.
        EventPreference.getInstance().setLastPosition(this, getCurrentLocation());
        DorvarioTimerManager.INSTANCE.removeListener(this);

        if (dorvarioService != null) {
            dorvarioService.setDorvarioServiceListener(null);
        }

        // unbindService throws IllegalArgumentException when this connection is not bound, for
        // example when the service start was skipped on Android P or later.
        try {
            unbindService(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                // After the user turns Bluetooth on, the scan loop is started again; this does not
                // depend on askedForBluetooth.
                IBeaconManager.getInstance(this).startScanLoop(false);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(LOG_TAG, "Activity " + getClass().getSimpleName() + " onServiceConnected");
        if (service instanceof DorvarioService.MyBinder) {
            dorvarioService = ((DorvarioService.MyBinder) service).getService();
            dorvarioService.setDorvarioServiceListener(this);
            dorvarioService.onBindCallFromActivity();
        }
        // Runs even if the binder is of another type, so an auto check-in attempt follows each
        // connection, using the stored location when needed.
        onUpdateDistance(getCurrentLocation());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(LOG_TAG, "Activity " + getClass().getSimpleName() + " onServiceDisconnected");
    }

    @Override
    public void onEventTimerFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkFinishText();
            }
        });
    }

    @Override
    public void onGroupActionCountDown() {
        // Actions are evaluated before the check-in so that waypoint states changed by the
        // countdown are already in place.
        QuestListPreference.INSTANCE.evaluateActions();
        startAutoCheckIn();
    }

    @Override
    public void onTimerFinished(ArrayList<String> extras) {
    }

    @Override
    public void checkEventTimer() {
        DorvarioTimerManager.INSTANCE.checkEventTimer();
    }

    @Override
    public void onTimerTick() {
    }

    @Override
    public void onUpdateDistance(Location location) {
        startAutoCheckIn();
    }

    @Override
    public void onQuestImageTimerFinished() {
    }

    @Override
    public void scannerNotAvailable() {
    }

    @Override
    public void initializationFailed(BleError bleError) {
        if (BleError.BLUETOOTH_NOT_ENABLED.equals(bleError)) {
            Intent enableBlueToothIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBlueToothIntent, REQUEST_CODE_BLUETOOTH);
        }
    }

    @Override
    public void scanIntervalStopped() {
        startAutoCheckIn();
    }

    protected void doOnBindCall() {
        if (dorvarioService != null) {
            dorvarioService.onBindCallFromActivity();
        }
    }

    public Location getCurrentLocation() {
        if (dorvarioService != null) {
            return dorvarioService.getCurrentLocation();
        } else {
            // This is the position saved in onPause; it may be old.
            return EventPreference.getInstance().getLastLocation(this);
        }
    }

    protected LatLng getCurrentLatLng() {
        if (dorvarioService != null) {
            return dorvarioService.getCurrentLatLng();
        }
        return DorvarioLocationClient.locationToLatLng(getCurrentLocation());
    }

    public void resetToEventLocation() {
        if (dorvarioService != null) {
            dorvarioService.resetToEventLocation();
        }
    }

    /**
     * Check whether the given location is far away from the first stored location
     *
     * @param location Location to check the distance to.
     * @return true if the location is more than 5000 meters away from the stored location.
     */
    protected boolean isDistanceChangeSignificant(Location location) {
        if (location == null) {
            return false;
        }

        if (oldLocation == null) {
            oldLocation = location;
        }

        // On the first call the baseline equals the location, so the distance is 0 and the result
        // is false. The baseline is never moved afterwards.
        float distance = location.distanceTo(oldLocation);
        return distance > Constants.WAYPOINTLIST_SIGNIFICANT_DISTANCE_CHANGE;
    }

    protected void startIBeaconLoop() {
        if (!askedForBluetooth) {
            askedForBluetooth = true;
            IBeaconManager.getInstance(this).startScanLoop(false);
        }
    }

    protected void setShouldAskForGps(boolean shouldAskForGps) {
        AbstractServiceActivity.shouldAskForGps = shouldAskForGps;
    }

    protected void askForGps() {
        if (EventPreference.getInstance().isGPSDisabled()) {
            return;
        }

        if (shouldAskForGps) {
            shouldAskForGps = false;
            // When requestLocationPermission returns true, the GPS prompt follows at once. The
            // callback, when that method invokes it, first calls doOnBindCall so the bound service
            // can act on the new permission, then prompts.
            if (requestLocationPermission(new Callback() {
                @Override
                public void call() {
                    doOnBindCall();
                    askToTurnOnGps();
                }
            }, null)) {
                askToTurnOnGps();
            }
        }
    }

    private void askToTurnOnGps() {
        // The prompt appears only on devices with GPS hardware whose GPS provider is off.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            final android.location.LocationManager manager = (android.location.LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (manager != null && !manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                // Display prompt for enabling GPS
                Util.displayPromptForEnablingGPS(this);
            }
        }
    }

    public void startAutoCheckIn() {
        // Posted to the UI thread because the dialogs and check-in controllers it may start run on
        // that thread, whatever thread the caller is on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventResponse eventResponse = EventPreference.getInstance()
                        .getEventResponse(AbstractServiceActivity.this);
                // This call may also update the stored active state of the event, and it runs
                // before the other conditions are tested.
                boolean isEventActive = EventPreference.getInstance()
                        .setEventActiveOrInactiveIfTimeHasCome(AbstractServiceActivity.this);
                if (eventResponse != null && isEventActive && SettingsPreference.isLoggedIn()
                        && !eventResponse.isPaused()) {
                    checkInWaypointsAutomatically(eventResponse);
                }
            }
        });
    }

    private void checkInWaypointsAutomatically(EventResponse response) {
        if (response != null && response.getAutoCheckin()) {
            checkInWaypointAutomatically(response, QuestListPreference.INSTANCE.getWaypointIdsForAutoCheckIn(false), false);
        }
        // Hidden waypoints are always checked in automatically
        checkInWaypointAutomatically(response, QuestListPreference.INSTANCE.getWaypointIdsForAutoCheckIn(true), true);
    }

    /**
     * An empty list does nothing. If the event requires server sync and the device is offline, the
     * loop stops at the current waypoint and shows one dialog; retry walks the whole list again,
     * where only waypoints still aktiv are checked in.
     */
    private void checkInWaypointAutomatically(final EventResponse eventResponse, final List<Integer> wpList, final boolean isHidden) {
        if (!offlineDialogIsOpen && eventResponse != null) {
            boolean forceToSyncWithServer = eventResponse.forceToSyncWithServer();
            for (Integer waypointId : wpList) {
                int id = waypointId;
                if (forceToSyncWithServer && !Util.isOnline(this)) {
                    offlineDialogIsOpen = true;
                    Util.showNotOnlineDialog(this, new Callback() {
                        @Override
                        public void call() {
                            offlineDialogIsOpen = false;
                            checkInWaypointAutomatically(eventResponse, wpList, isHidden);
                        }
                    }, new Callback() {
                        @Override
                        public void call() {
                            offlineDialogIsOpen = false;
                        }
                    });
                    return;
                }
                WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(id);
                if (waypoint != null && waypoint.getStatus() == WaypointStatus.aktiv) {
                    doAutoCheckIn(waypoint, isHidden);
                }
            }
        }
    }

    private void doAutoCheckIn(WaypointDB waypoint, boolean isHidden) {
        Log.i(LOG_TAG, "Auto Check-In waypoint: " + waypoint.getWaypointId());
        // A new controller is made for each waypoint, and execute runs only when isCheckinAllowed
        // agrees; its UseCaseControllerException is logged and the remaining waypoints are still
        // tried.
        AutoCheckInController controller = new AutoCheckInController(this, waypoint.getWaypointId());
        if (waypointListResponseClb != null) {
            controller.setWaypointListClb(waypointListResponseClb);
        }
        try {
            if (controller.isCheckinAllowed()) {
                controller.execute();
            }
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }
}
