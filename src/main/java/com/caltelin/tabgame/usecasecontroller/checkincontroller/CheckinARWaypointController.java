/*
 * Limits AR scanning to the one AR remote id of a single waypoint and, once a scan matches it,
 * starts CheckInController for that waypoint. The constructor reads the cached waypoint to build
 * the allowed list, and sets no list when the waypoint is not cached. parseAROutcome turns a scan
 * into the waypoint id, 0 or null.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;

import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.AbstractARController;

import java.util.ArrayList;
import java.util.Collections;

/**
 * CheckIn via AR
 */
public class CheckinARWaypointController extends AbstractARController<Integer> {

    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = CheckinARWaypointController.class.getSimpleName();

    /**
     * Holds the waypointId
     */
    private final Integer waypointId;

    public CheckinARWaypointController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
        WaypointDB waypoint = getWaypoint(this.waypointId);
        if (null != waypoint) {
            // The allowed list holds exactly one id, that of this waypoint, wrapped in a
            // modifiable ArrayList.
            ArrayList<String> aridList = new ArrayList<String>(Collections.singletonList(waypoint.getArRemoteId()));
            setAllowedElements(aridList);
        }
    }

    @Override
    protected void executeSuccessorController(Integer remoteId) throws UseCaseControllerException {
        CheckInController controller = new CheckInController(getActivity(), remoteId);
        controller.execute();
    }

    @Override
    protected Integer parseAROutcome(ScanAROutcome scanAROutcome) {
        // if scanAROutcome is null means no AR is scanned
        if (scanAROutcome == null) {
            // 0 marks that nothing was scanned, which keeps it apart from the null returned for a
            // scan of a different or unknown AR id.
            return 0;
        }

        String remoteId = scanAROutcome.getRemoteId();
        WaypointDB waypoint = getWaypoint(waypointId);
        if (waypoint != null && waypoint.getArRemoteId().equals(remoteId)) {
            // A match returns the id the controller was built with, not a value read from the
            // scan.
            return waypointId;
        }

        return null;
    }
}

/* End of CheckinARWaypointController */
