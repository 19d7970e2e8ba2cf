/*
 * Default check-in: the inherited flow runs a CheckInController without extra checks, and
 * IBeaconCheckInClickListener builds on it by adding a distance gate.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckInController;

/**
 * Handles check in the standard way.
 */
public class StandardQuestCheckInClickListener extends AbstractQuestCheckInClickListener
{
	private static final String LOG_TAG = StandardQuestCheckInClickListener.class.getCanonicalName();

	public StandardQuestCheckInClickListener(Integer waypointId, Activity activity)
	{
		super(waypointId, activity);
	}

	@Override
	protected IUseCaseController createController(Activity activity, WaypointDB waypoint)
	{
		// Called from the superclass constructor, so it must rely only on the getters and not on
		// fields of this class.
		return new CheckInController(getActivity(), getWaypointId());
	}

}
