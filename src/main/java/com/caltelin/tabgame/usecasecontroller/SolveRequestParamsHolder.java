/*
 * Builds the parameters sent when a waypoint solution is submitted: the waypoint id, the date, a
 * solution count and each solution under its own key.
 */
package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.util.Log;

import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.util.Collections;
import java.util.List;

/**
 * Provide information that are delivered to the server after giving a quest-solution.
 * 
 */
public class SolveRequestParamsHolder extends ParamsHolder<Activity> {

	private static final String LOG_TAG = SolveRequestParamsHolder.class.getName();

	public SolveRequestParamsHolder(Activity decoratedInstance, Integer wayPointID, String date, String solution) {
		// A single null solution becomes a list holding one null and takes the one-solution
		// branch.
		this(decoratedInstance, wayPointID, date, Collections.singletonList(solution));
	}

	public SolveRequestParamsHolder(Activity decoratedInstance, Integer wayPointID, String date, List<String> solutionsList) {
		super(decoratedInstance);
		// wayPointID must not be null, because toString on it would throw.
		setParameter("waypointID", wayPointID.toString());
		setParameter("date", date);
		if (solutionsList == null || solutionsList.isEmpty()) {
			Log.i(LOG_TAG, "send empty solution to the server");
			setParameter("lsgwortCount", "0");
			setParameter("lsgwort", "");
		} else if (solutionsList.size() == 1) {
			Log.i(LOG_TAG, "send 1 solution to the server");
			setParameter("lsgwortCount", "1");
			setParameter("lsgwort", solutionsList.get(0));
		} else {
			Log.i(LOG_TAG, "send " + solutionsList.size() + " solutions to the server");
			setParameter("lsgwortCount", Integer.toString(solutionsList.size()));
			int i = 1;
			for (String solution : solutionsList) {
				// Keys run lsgwort, lsgwort_2, lsgwort_3. For three solutions the count is "3" and
				// the second goes under lsgwort_2, while the first key matches the one-solution
				// case.
				setParameter(i == 1 ? "lsgwort" : "lsgwort_" + i, solution);
				i++;
			}
		}
	}
}
