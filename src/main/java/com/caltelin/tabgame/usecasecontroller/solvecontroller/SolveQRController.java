/*
 * Solves a QR waypoint through exactly the text-answer flow, adding no behaviour of its own.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

public class SolveQRController extends SolveTextController {

    private static final String LOG_TAG = SolveQRController.class.getSimpleName();

    public SolveQRController(Activity activity, Integer waypointId) {
        super(activity, waypointId);
    }
}
