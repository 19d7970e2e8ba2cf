/*
 * Handles a password check-in. The entered password is matched against the stored waypoints that
 * use password check-in, and the chosen waypoint is routed onward. A hidden active waypoint gets
 * an automatic check-in, and a hidden solved one shows its info dialog. A visible one is marked as
 * checked in, saved and opened through SelectWaypointController. evalPassword drives this whole
 * path and returns the password on a match, an empty string when nothing matches, and null when no
 * password was given.
 */
package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;
import android.util.Log;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.QuestList;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.PasswordInformation;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractPasswordController;
import com.caltelin.tabgame.usecasecontroller.solveinfocontroller.AutoCheckInController;

import java.util.ArrayList;

public class SelectWaypointByPassword extends AbstractPasswordController {

	private static final String LOG_TAG = "SelectWaypointByPassword";
	
	public SelectWaypointByPassword(Activity callingActivity) {
		super(callingActivity);
	}

	@Override
	protected String evalPassword(final PasswordInformation pwInfo) {
		final String password = pwInfo.getPassword();
		if (password == null) {
			// TODO display dialog
			return null;
		}
		// search all waypoints for the given password
		final ArrayList<WaypointDB> allWaypoints = QuestListPreference.INSTANCE.getWaypointListForPasswordCheckIn(password);
		// Example: if waypoints A (solved) and B (active) both carry the password, B is chosen; if
		// neither is active, the last one in the list is used.
		WaypointDB wpDB = findWaypoint(password, allWaypoints);
		if (wpDB != null) {
			// a waypoint matches the password
			try {
				// Routing errors are only logged, so a match still returns the password even if
				// the successor controller failed.
				executeSuccessorController(wpDB);
			} catch (UseCaseControllerException e) {
				Log.e(LOG_TAG, "", e);
			}
			return password;
		} 
		return "";
	}
	
	@Override
	protected void resumeAfterInteraction(final PasswordInformation pwInfo, final boolean success) throws UseCaseControllerException, NoSDCardException {
		// TODO display name of waypoint (if known)
		super.resumeAfterInteraction(pwInfo, false);
	}
	
	private void executeSuccessorController(final WaypointDB waypoint) throws UseCaseControllerException {
		// A hidden waypoint whose status is neither aktiv nor geloest falls through both branches,
		// and nothing happens.
		if (waypoint.isHidden()) {
			// verborgener Wegpunkt
	    	if (waypoint.getStatus().equals(WaypointStatus.aktiv)) {
	    		// solve info for verborgener Wegpunkt
	    		// -> autoCheckInController
	    		AutoCheckInController checkIn = new AutoCheckInController(getActivity(), waypoint.getWaypointId());
	    		// The callback is set only for a QuestList or Quest host; any other activity runs
	    		// the check-in without one.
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
			// isHidden() is always false in this branch.
			new SelectWaypointController(getActivity(), waypoint.getWaypointId(), waypoint.isHidden()).execute();
		}
	}
	
	private void checkInDone(final WaypointDB waypoint) {
		if(waypoint == null)
			return;			
		// The flag named for QR check-in is set here as well, and the waypoint is written back
		// through QuestListPreference so the change persists.
		waypoint.setQrCheckInDone(true);
		QuestListPreference.INSTANCE.updateWaypoint(waypoint);
	}
	
	private WaypointDB findWaypoint(String password, ArrayList<WaypointDB> list) {
		WaypointDB wpDB = null;
	    // filter for unique referenz codes - taking only the active wegpunkt if there are two
		for (WaypointDB checkIn: list) {
			if (checkIn != null) {
				if ( checkIn.getCheckInType().equals(CheckInType.withPassword) ) {
					// The comparison ignores case, so 'Tower' and 'tower' select the same
					// waypoint.
					if ( checkIn.getPassword().equalsIgnoreCase(password) ) {
						// waypoint with this password is found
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
	
}
