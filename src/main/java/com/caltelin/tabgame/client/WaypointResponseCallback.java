package com.caltelin.tabgame.client;

import com.dorvario.client.responses.ErrorResponse;
import com.caltelin.tabgame.BaseActivity;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;

/**
 * After the waypoint list was reloaded because someone solved a combat spot, lets the screen show the new state.
 */
public class WaypointResponseCallback implements IWaypointResponseCallback {

	private final BaseActivity activity;

	public WaypointResponseCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWaypointListRetrieved() {
		// runOnUiThread ensures the screen is updated on the main thread, whichever thread reports
		// the list.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.combatSpotHasBeenSolvedBySomeone();
			}
		});
	}

	@Override
	public void errorRetrievingWaypointList(ErrorResponse errorResponse) {
	}
}
