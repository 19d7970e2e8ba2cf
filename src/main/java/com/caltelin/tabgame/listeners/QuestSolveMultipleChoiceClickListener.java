/*
 * Multiple-choice solve listener: BaseTextQuestClickListener's dialog and callback flow submits
 * the chosen answers to the multiple-choice controller assigned here.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveMultipleChoiceController;

public class QuestSolveMultipleChoiceClickListener extends BaseTextQuestClickListener
{
    private static final String LOG_TAG = QuestSolveMultipleChoiceClickListener.class
            .getCanonicalName();

    public QuestSolveMultipleChoiceClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
        controller = new SolveMultipleChoiceController(getActivity(), getWaypointId());
    }
}
