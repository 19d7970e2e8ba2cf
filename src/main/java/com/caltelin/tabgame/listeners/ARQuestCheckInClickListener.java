/*
 * Check-in listener for AR waypoints: the inherited click path checks that the event is active,
 * vibrates and then runs the AR check-in controller created here once for this waypoint.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckinARWaypointController;

public class ARQuestCheckInClickListener extends AbstractQuestCheckInClickListener
{
    private static final String LOG_TAG = ARQuestCheckInClickListener.class.getCanonicalName();

    public ARQuestCheckInClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
    }

    @Override
    protected IUseCaseController createController(Activity activity, WaypointDB waypoint)
    {
        // Runs from the superclass constructor; the getters already work because
        // BaseQuestClickListener stores the id and activity first.
        return new CheckinARWaypointController(getActivity(), getWaypointId());
    }

}
