/*
 * Resolves a scanned QR code to a stored waypoint and routes it to the next step of the check-in.
 * parseQRCode turns the scan into a waypoint id and fetches the waypoint, throwing
 * InvalidQRCodeException when no waypoint has that id. executeSuccessorController then branches on
 * whether the waypoint is hidden and on its status, in the same way as the password check-in.
 * Visible waypoints are marked as checked in and saved before SelectWaypointController starts.
 */
package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.QuestList;
import com.caltelin.tabgame.ScanQRCodeOutcome;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.InvalidQRCodeException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractQRCodeController;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

/**
 * Use case controller selecting a waypoint by a QR code check-in.
 */
public class SelectWaypointByQRCodeController extends AbstractQRCodeController<WaypointDB> {

	private static final String LOG_TAG = "SelectWaypointByQRCodeController";

	/**
	 * Default-Constructor
	 * @param callingActivity activity which launches the use-case-controller
	 */
	public SelectWaypointByQRCodeController(final Activity callingActivity) {
		super(callingActivity);

	}
	
	@Override
	protected WaypointDB parseQRCode(final ScanQRCodeOutcome scanQRCodeOutcome) throws InvalidQRCodeException {
		// The id is read by the inherited helper; the scan content is read again only to build the
		// error message.
		final int waypointCode = readWaypointIdFromQRCode(getActivity(), scanQRCodeOutcome);
		final WaypointDB result = QuestListPreference.INSTANCE.getWaypoint(waypointCode);
		if (result == null) {
			throw new InvalidQRCodeException("The QRCode '" + scanQRCodeOutcome.getContent(getActivity()) + "' does not contain a valid waypointId");
		}
		return result;
	}

	@Override
	protected void executeSuccessorController(final WaypointDB waypoint) throws UseCaseControllerException {
		if (waypoint == null) {
			// A null waypoint is rejected here, so no successor controller is started for it.
			throw new UseCaseControllerException("Unable to find the waypoint since the id is null");
		}
		// For a hidden waypoint, aktiv leads to an automatic check-in, geloest leads to the info
		// dialog, and any other status leads to no action.
		if (waypoint.isHidden()) {
			// verborgener Wegpunkt
	    	if (waypoint.getStatus().equals(WaypointStatus.aktiv)) {
	    		// solve info for verborgener Wegpunkt
	    		// -> autoCheckInController
	    		AutoCheckInController checkIn = new AutoCheckInController(getActivity(), waypoint.getWaypointId());
	    		// The list callback is given only when the host activity is a QuestList or a
	    		// Quest.
	    		if (getActivity() instanceof QuestList) {
					checkIn.setWaypointListClb((QuestList) getActivity());
				}
				else if (getActivity() instanceof Quest) {
					checkIn.setWaypointListClb((Quest) getActivity());
				}
	    		checkIn.execute();
	    	}
	    	else if (waypoint.getStatus().equals(WaypointStatus.geloest)) {
	    		// checked-in
	    		// -> display information
	    		Util.showWaypointInfoDialog(waypoint.getWaypointId());
	    	}
		}
		else {
			// nicht verborgener Wegpunkt
    		// -> WaypointHandled
	    	checkInDone(waypoint);
			// isHidden() is false in this branch, so false is what gets passed on.
			new SelectWaypointController(getActivity(), waypoint.getWaypointId(), waypoint.isHidden()).execute();
		}
	}
	
	private void checkInDone(final WaypointDB waypoint) {
		if(waypoint == null)
			return;			
		// Marks the QR check-in as done and writes the waypoint back, so the flag is kept after
		// this controller finishes.
		waypoint.setQrCheckInDone(true);
		QuestListPreference.INSTANCE.updateWaypoint(waypoint);
	}
	
}
