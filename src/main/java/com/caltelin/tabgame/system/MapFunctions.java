package com.caltelin.tabgame.system;

import android.app.Activity;

import com.caltelin.tabgame.AbstractServiceActivity;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;

/**
 * Position checks of waypoints.
 */
public class MapFunctions {

	/**
	 * @return true when the current position is within the waypoint's check-in range; an event played without GPS
	 * needs no position
	 */
	public static boolean isInRangeForCheckin(WaypointDB waypoint) {
		// Events played without GPS accept any position, even when none is known.
		if (EventPreference.getInstance().isGPSDisabled()) {
			return true;
		}
		Activity activity = TabtourApp.getCurrentActivity();
		// There is no location when the current screen is not an AbstractServiceActivity.
		waypoint.updateDistance(activity instanceof AbstractServiceActivity ? ((AbstractServiceActivity) activity).getCurrentLocation() : null);
		// A negative distance, meaning no position, never counts as in range.
		return waypoint.getDistance() >= 0 && waypoint.getDistance() <= waypoint.getCurrentRange(false);
	}
}
