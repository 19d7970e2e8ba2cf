/*
 * Check-in listener for QR-code waypoints: the inherited flow checks the event, vibrates and runs
 * the QR check-in controller built here once.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckinQRWaypointByQRCodeController;

/**
 * Checks in per qr code for a waypoint.
 */
public class QRCodeQuestCheckInClickListener extends AbstractQuestCheckInClickListener
{
	private static final String LOG_TAG = QRCodeQuestCheckInClickListener.class.getCanonicalName();

	public QRCodeQuestCheckInClickListener(Integer waypointId, Activity activity)
	{
		super(waypointId, activity);
	}

	@Override
	protected IUseCaseController createController(Activity activity, WaypointDB waypoint)
	{
		// Called from the superclass constructor, before this class's constructor body, so only
		// the stored getters are safe to use.
		return new CheckinQRWaypointByQRCodeController(getActivity(), getWaypointId());
	}

}
