/*
 * Holds the waypoint id and activity that all quest listeners share, plus the checks they run
 * first. getWaypoint looks the waypoint up by id in QuestListPreference on every call instead of
 * caching it. eventIsActive returns whatever EventPreference's
 * setEventActiveOrInactiveIfTimeHasCome reports for the stored activity.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;

/**
 * Superclass for all listeners above Waypoints
 * 
 */
public class BaseQuestClickListener implements View.OnClickListener
{
    private static final String LOG_TAG = BaseQuestClickListener.class.getCanonicalName();

    private final Integer waypointId;

    private Activity activity;

    public BaseQuestClickListener(Integer waypointId, Activity activity)
    {
        this.waypointId = waypointId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Clicks that no subclass handles are only logged.
        Log.i(LOG_TAG, "operation_not_allowed");

    }

    protected Integer getWaypointId()
    {
        return waypointId;
    }

    protected WaypointDB getWaypoint()
    {
        return QuestListPreference.INSTANCE.getWaypoint(waypointId);
    }

    protected Activity getActivity()
    {
        return activity;
    }

    protected boolean eventIsActive()
    {
        // request a preference where an event is saved.
        return EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(getActivity());
    }

    /**
     * Default time-up behaviour is to ignore it; the solve listeners override it to block further
     * answers.
     */
    public void timeIsUp()
    {
        // do nothing.
    }
}
