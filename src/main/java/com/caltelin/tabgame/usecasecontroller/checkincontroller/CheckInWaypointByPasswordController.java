/*
 * Checks a typed password against the password of the cached waypoint, ignoring case, and then
 * starts CheckInController for that waypoint. evalPassword returns the typed password on a match
 * and an empty string on a mismatch. It returns null when no password was given or the waypoint is
 * not in the local cache. The flow between these steps belongs to AbstractPasswordController.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;

import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.PasswordInformation;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.AbstractPasswordController;

/**
 * Spot Becomes Solved To Login After Inserting Password
 */
public class CheckInWaypointByPasswordController extends AbstractPasswordController {

    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = CheckInWaypointByPasswordController.class.getSimpleName();

    public CheckInWaypointByPasswordController(Activity activity, int waypointId) {
        super(activity, waypointId);
    }

    @Override
    protected void doWorkAfterUserInteraction() throws UseCaseControllerException {
        // A new server check-in controller is built for the same waypoint id that the password was
        // checked against.
        CheckInController controller = new CheckInController(getActivity(), getWaypointId());
        controller.execute();
    }

    @Override
    protected void resumeAfterInteraction(PasswordInformation passwordInformation,
                                          boolean withPositiveOutcome) throws UseCaseControllerException, NoSDCardException {
        // The passed flag is ignored and true is always handed on, so a correct password always
        // goes on to the check-in.
        super.resumeAfterInteraction(passwordInformation, true);
    }

    @Override
    protected String evalPassword(PasswordInformation passwordInformation) {
        // Example: a stored password of "Tower" with "tower" typed returns "tower", and "gate"
        // typed returns "", because the comparison ignores case.
        if (passwordInformation != null && passwordInformation.getPassword() != null) {
            WaypointDB waypoint = getWaypoint(getWaypointId());
            if (waypoint == null) {
                return null;
            }
            if (waypoint.getPassword().equalsIgnoreCase(passwordInformation.getPassword())) {
                return passwordInformation.getPassword();
            } else {
                return "";
            }
        }
        return null;
    }
}

/* End of CheckInWaypointByPasswordController */
