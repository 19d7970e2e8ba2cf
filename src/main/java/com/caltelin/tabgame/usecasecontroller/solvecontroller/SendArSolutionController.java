/*
 * Submits a scanned AR marker's remote id as the one and only solution for a waypoint, through the
 * shared solve flow.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

import java.util.LinkedList;

public class SendArSolutionController extends AbstractSolveWaypointController {
    private static final String LOG_TAG = SendArSolutionController.class.getSimpleName();

    public SendArSolutionController(Activity activity, Integer waypointId, String remoteId) {
        super(activity, waypointId);

        LinkedList<String> solutions = new LinkedList<String>();
        solutions.add(remoteId);
        setSolutions(solutions);
    }
}
