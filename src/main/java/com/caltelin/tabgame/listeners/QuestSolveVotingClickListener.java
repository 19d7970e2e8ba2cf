/*
 * Voting solve listener: BaseTextQuestClickListener's dialog flow passes the collected answers to
 * the voting controller assigned here.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveVotingController;

public class QuestSolveVotingClickListener extends BaseTextQuestClickListener
{
	private static final String LOG_TAG = QuestSolveVotingClickListener.class.getCanonicalName();

	public QuestSolveVotingClickListener(Integer waypointId, Activity activity)
	{
		super(waypointId, activity);
		controller = new SolveVotingController(getActivity(), getWaypointId());
	}
}
