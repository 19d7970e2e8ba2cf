/*
 * Text solve listener: the answers typed into the solution dialog go through
 * BaseTextQuestClickListener.call to the text controller.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveTextController;

public class QuestSolveTextClickListener extends BaseTextQuestClickListener
{
	private static final String LOG_TAG = QuestSolveTextClickListener.class.getCanonicalName();

	public QuestSolveTextClickListener(Integer waypointId, Activity activity)
	{
		super(waypointId, activity);
		controller = new SolveTextController(getActivity(), getWaypointId());
	}
}
