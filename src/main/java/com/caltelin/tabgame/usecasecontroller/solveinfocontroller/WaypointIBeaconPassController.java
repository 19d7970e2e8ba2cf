/*
 * Adds a proximity gate in front of the normal waypoint pass for iBeacon waypoints. It refreshes
 * the waypoint's distance first. The server request runs only when the beacon distance is valid
 * and within the check-in limit; otherwise the user sees a "too far" alert with the current range.
 */
package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import android.app.Activity;

import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;

public class WaypointIBeaconPassController extends WaypointPassController {
    private static final String LOG_TAG = WaypointIBeaconPassController.class.getSimpleName();

    public WaypointIBeaconPassController(Activity activity, Integer waypointID) {
        super(activity, waypointID);
    }

    @Override
    public void execute() throws UseCaseControllerException {
        WaypointDB waypoint = this.getWaypoint(this.getWaypointId());
        // An unknown waypoint id ends the call quietly, with no request and no alert.
        if (waypoint == null) {
            return;
        }
        // force a waypoint distance update
        waypoint.updateDistance(null);
        float distance = waypoint.getDistance();
        Activity activity = TabtourApp.getCurrentActivity();
        // Both conditions must hold, and the limit is inclusive: a distance exactly equal to
        // MIN_IBEACON_CHECKIN_DISTANCE still passes.
        if (waypoint.isValidBeaconDistance() && distance <= Constants.MIN_IBEACON_CHECKIN_DISTANCE) {
            super.execute();
        } else {
            // The alert goes to the app's current activity, not the one this controller was built
            // with.
            Util.showAlertOkayWithoutTitle(activity, String.format(activity.getString(R.string.quest_too_far), waypoint.getCurrentRange(false)));
        }
    }

}
