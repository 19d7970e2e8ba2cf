package com.caltelin.tabgame.model.lists.interfaces;

import com.dorvario.client.responses.ErrorResponse;

/**
 * Told when a requested reload of the waypoint list has ended.
 */
public interface IWaypointResponseCallback {

	void onWaypointListRetrieved();

	/**
	 * @param errorResponse the server's answer, null when the list could not be loaded for another reason
	 */
	void errorRetrievingWaypointList(ErrorResponse errorResponse);
}
