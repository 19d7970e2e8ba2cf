package com.caltelin.tabgame.interfaces;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

/**
 * The map that MapGroundOverlayList draws the floors of indoor maps on.
 */
public interface IMapGroundOverlayList {

	/**
	 * @return the overlay added to the map, null when it could not be added
	 */
	GroundOverlay onDrawGroundOverlay(GroundOverlayOptions options);

	/**
	 * floor is boxed and may be null; visible says whether the floor switch is shown.
	 */
	void onChangeFloorSwitchText(String floorText, Integer floor, boolean visible);
}
