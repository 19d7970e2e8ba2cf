package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.QuestList;
import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.InvalidARException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractARController;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

import java.util.ArrayList;

/**
 * Use case controller selecting a waypoint by an AR check-in.
 */
public class SelectWaypointByAR extends AbstractARController<WaypointDB> {

	private static final String LOG_TAG = "SelectWaypointByAR";

	/**
	 * Default-Constructor
	 * @param callingActivity activity which launches the use-case-controller
	 * @param intentFilters if successful, send the resulting <code>Intent</code>'s back to the <code>intentFilters</code>.
	 */
	public SelectWaypointByAR(final Activity callingActivity, final ArrayList<String> intentFilters) {
		super(callingActivity, intentFilters);
	}

	@Override
	protected WaypointDB parseAROutcome(final ScanAROutcome scanAROutcome) throws InvalidARException {
		// test existence
		if (scanAROutcome == null) {
			// A missing scan outcome yields null, which executeSuccessorController then rejects
			// with an exception.
			return null;
		}
		// The lookup prefers an active waypoint when several share the same AR remote id.
		final WaypointDB result = getActiveWaypointFromAROutcomeCheckIn(scanAROutcome.getRemoteId());
		if (result == null) {
			throw new InvalidARException("The AR remote Id '"  + scanAROutcome.getRemoteId() + "' does not belong to a waypoint");
		}
		return result;
	}

	/**
	 * Hidden waypoints: an active one is checked in automatically, a solved one only shows its
	 * info, and any other status does nothing. Visible waypoints are marked as checked in, then
	 * selected.
	 */
	@Override
	protected void executeSuccessorController(final WaypointDB waypoint) throws UseCaseControllerException {
		if (waypoint == null) {
			throw new UseCaseControllerException("Unable to find the waypoint since the id is null");
		}
		if (waypoint.isHidden()) {
			// verborgener Wegpunkt
	    	if (waypoint.getStatus().equals(WaypointStatus.aktiv)) {
	    		// solve info for verborgener Wegpunkt
	    		// -> autoCheckInController
	    		AutoCheckInController checkIn = new AutoCheckInController(getActivity(), waypoint.getWaypointId());
	    		// The waypoint list callback is set only when the activity is a QuestList or a
	    		// Quest; otherwise the check-in runs without one.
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
			new SelectWaypointController(getActivity(), waypoint.getWaypointId(), waypoint.isHidden()).execute();
		}
	}

	/**
	 * Looks up the waypoint for the given AR remote id among the waypoints with AR check-in.
	 * An active waypoint is preferred.
	 * @param arRemoteId the AR remote id of the waypoint
	 * @return <code>WaypointDB</code> if <code>arRemoteId</code> maps to a waypoint else <code>null</code>
	 */
	private WaypointDB getActiveWaypointFromAROutcomeCheckIn(String arRemoteId) {
		ArrayList<WaypointDB> waypointsWithAR = QuestListPreference.INSTANCE.getWaypointListForArCheckIn(arRemoteId);
		// suche nach dem aktiven Wegpunkt
		return findWaypoint(arRemoteId, waypointsWithAR);

	}

	/**
	 * Among non-null AR check-in waypoints with a matching remote id, the first active one wins at
	 * once; otherwise the last match found is returned, or null when none matches.
	 */
	private WaypointDB findWaypoint(String arRemoteId, ArrayList<WaypointDB> list) {
		WaypointDB wpDB = null;
	    // filter for unique referenz codes - taking only the active wegpunkt if there are two
		for (WaypointDB checkIn: list) {
			if (checkIn != null) {
				if ( checkIn.getCheckInType().equals(CheckInType.withAR) ) {
					// The stored AR remote id must be non-null here, or this comparison throws.
					if ( checkIn.getArRemoteId().equals(arRemoteId) ) {
						// waypoint with this AR remote id is found
						if ( checkIn.getStatus().equals(WaypointStatus.aktiv) ) {
							return checkIn;
						}
						else {
							wpDB = checkIn;
						}
					}
				}
			} // if (checkIn != null)
		}
		return wpDB;
	}

	/**
	 * Sets the QR check-in flag even for AR check-ins, then saves the waypoint back to the
	 * preferences.
	 */
	private void checkInDone(final WaypointDB waypoint) {
		if(waypoint == null)
			return;			
		waypoint.setQrCheckInDone(true);
		QuestListPreference.INSTANCE.updateWaypoint(waypoint);
	}
}
