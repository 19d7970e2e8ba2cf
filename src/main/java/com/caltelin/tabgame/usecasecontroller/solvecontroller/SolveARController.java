/*
 * Runs an AR scan for one waypoint and accepts only the marker whose remote id equals the quest's
 * AR solution id. A match yields the waypoint id, which executeSuccessorController hands to
 * SendArSolutionController together with the scanned remote id. A missing outcome yields 0 and a
 * mismatch yields null.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.AbstractARController;

import java.util.ArrayList;
import java.util.Collections;

public class SolveARController extends AbstractARController<Integer> {

    private static final String LOG_TAG = SolveARController.class.getSimpleName();

    /**
     * Filled by parseAROutcome and read later by executeSuccessorController, so parsing must come
     * first.
     */
    private String remoteId = "";
    private Integer waypointId;

    public SolveARController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;

        this.errorMsgResource = R.string.ar_waypoint_not_found;

        WaypointDB waypoint = getWaypoint(waypointId);

        // Scanning is limited to the quest's AR id; without a waypoint or quest, no allowed
        // elements are set.
        if(waypoint != null && waypoint.getQuest() != null) {
        	setAllowedElements(new ArrayList<String>(Collections.singletonList(waypoint.getQuest().getArSolutionId())));
        }
    }

    @Override
    protected Integer parseAROutcome(ScanAROutcome outcome) {
    	
        if (outcome == null) {
            return 0;
        }
        // Stored before the match check, so a scan that does not match still overwrites the last
        // remote id.
        remoteId = outcome.getRemoteId();

        WaypointDB waypoint = getWaypoint(waypointId);

        // checking if scanned remote id == quest AR solution id
        if(waypoint != null && waypoint.getQuest() != null && waypoint.getQuest().getArSolutionId().equals(remoteId)) {
            return waypointId;
        }
        return null;
    }

    @Override
    protected void executeSuccessorController(Integer waypointId) throws UseCaseControllerException {
        // Receives the waypoint id that parseAROutcome returned on a match.
        new SendArSolutionController(getActivity(), waypointId, remoteId).execute();
    }
}
