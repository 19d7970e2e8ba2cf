/*
 * Submits the answers set with setSolutions for a waypoint, using the shared solve flow unchanged.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

public class SolveTextController extends AbstractSolveWaypointController {

    private static final String LOG_TAG = SolveTextController.class.getSimpleName();

    public SolveTextController(Activity activity, Integer waypointId) {
        super(activity, waypointId);
    }
}
