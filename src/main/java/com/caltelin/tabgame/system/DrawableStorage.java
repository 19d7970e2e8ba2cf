package com.caltelin.tabgame.system;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.WaypointDB;

/**
 * The icons of waypoints: a bundled drawable named like the waypoint's coin, else the event's coin image of that
 * name (stored under Constants.PATH_COINS), else a fallback.
 */
public class DrawableStorage {

	/**
	 * @return the name of the waypoint's coin
	 */
	public static String getWaypointImageKey(WaypointDB waypoint) {
		return waypoint.getCoin();
	}

	/**
	 * @return the bundled drawable of that name, -1 when there is none
	 */
	public static int getWaypointDrawableId(String imageKey) {
		try {
			// Any IllegalArgumentException from the lookup gives -1, which stands for no bundled
			// drawable.
			return Util.getResourceIdByName(imageKey, R.drawable.class);
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}

	public static int getWaypointFallbackDrawableId(WaypointDB waypoint) {
		// The same placeholder for every waypoint; the argument is not read.
		return R.drawable.placeholder_v3;
	}
}
