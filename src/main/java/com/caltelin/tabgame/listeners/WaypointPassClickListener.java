/*
 * Handles waypoints that are passed by a click without any answer. While the event is active, a
 * click runs a WaypointPassController built once in the constructor. A controller failure is shown
 * as an error alert. Unlike the check-in listeners, it does not vibrate.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.WaypointPassController;

/**
 * Handles Waypoints that can be passed right away, no questioning.
 * 
 */
public class WaypointPassClickListener extends BaseQuestClickListener
{

    private static final String LOG_TAG = WaypointPassClickListener.class.getCanonicalName();

    private WaypointPassController controller;

    public WaypointPassClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
        // Uses the constructor argument directly, which is the same id that getWaypointId returns.
        controller = new WaypointPassController(getActivity(), waypointId);
    }

    @Override
    public void onClick(View v)
    {
        if (!eventIsActive())
        {
            Util.showAlertOkay(getActivity(), getActivity().getResources()
                    .getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        try
        {
            controller.execute();
        }
        catch (UseCaseControllerException e)
        {
            Util.showErrorAlert(e, getActivity());
        }
    }

}
