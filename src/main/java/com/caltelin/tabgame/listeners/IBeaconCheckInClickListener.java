/*
 * Standard check-in gated by beacon distance. startController re-reads the waypoint and refreshes
 * its distance. It hands over to the standard check-in only when the beacon reading is valid and
 * within MIN_IBEACON_CHECKIN_DISTANCE; otherwise it shows the current range in a too-far alert.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;

public class IBeaconCheckInClickListener extends StandardQuestCheckInClickListener
{

    public IBeaconCheckInClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
    }

    @Override
    protected void startController()
    {
        final WaypointDB waypoint = getWaypoint();

        // A waypoint not found by id ends the click silently, without vibration or alert.
        if (waypoint == null)
        {
            return;
        }
        // the waypoint is read anew, so its beacon distance is measured here
        waypoint.updateDistance(null);
        final float distance = waypoint.getDistance();

        // The too-far alert uses the app's current activity, not the listener's stored one.
        final Activity activity = TabtourApp.getCurrentActivity();

        // check in only when the beacon is close enough
        if (waypoint.isValidBeaconDistance()
                && (distance <= Constants.MIN_IBEACON_CHECKIN_DISTANCE))
        {
            super.startController();
        }
        else
        {
            Util.showAlertOkayWithoutTitle(
                    activity,
                    String.format(activity.getString(R.string.quest_too_far),
                            waypoint.getCurrentRange(false)));
        }
    }

}
