/*
 * Check-in listener for password-protected waypoints: the inherited flow runs the password
 * check-in controller that is created here once, at construction.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckInWaypointByPasswordController;

public class PWQuestCheckInClickListener extends AbstractQuestCheckInClickListener
{
	private static final String LOG_TAG = PWQuestCheckInClickListener.class.getSimpleName();

	public PWQuestCheckInClickListener(Integer waypointId, Activity activity)
	{
		super(waypointId, activity);
	}

	@Override
	protected IUseCaseController createController(Activity activity, WaypointDB waypoint)
	{
		// Called from the superclass constructor; it uses the stored getters rather than the
		// passed arguments.
		return new CheckInWaypointByPasswordController(getActivity(), getWaypointId());
	}

}
