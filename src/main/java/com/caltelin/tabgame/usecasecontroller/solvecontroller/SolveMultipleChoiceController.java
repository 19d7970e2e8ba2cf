package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

/**
 * Sends the checked options of a multiple choice quest, one solution each.
 */
public class SolveMultipleChoiceController extends AbstractSolveWaypointController {

    private static final String LOG_TAG = SolveMultipleChoiceController.class.getSimpleName();

    /**
     * Adds no behaviour of its own; everything comes from AbstractSolveWaypointController.
     */
    public SolveMultipleChoiceController(Activity activity, Integer waypointId) {
        super(activity, waypointId);
    }
}
