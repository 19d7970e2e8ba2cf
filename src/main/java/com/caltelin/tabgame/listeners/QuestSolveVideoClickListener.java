/*
 * Video solve listener: the media click path runs the video-taking controller, and on time-up a
 * saved video file counts as the answer.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvemediacontroller.TakeSolutionVideoController;

public class QuestSolveVideoClickListener extends AbstractMediaClickListener
{
	private static final String LOG_TAG = QuestSolveVideoClickListener.class.getCanonicalName();

	public QuestSolveVideoClickListener(Integer waypointId, Activity activity)
	{
		super(waypointId, activity);
		controller = new TakeSolutionVideoController(getActivity(), getWaypointId());
	}
}
