/*
 * QR solve listener: BaseTextQuestClickListener's dialog flow passes the answers it collects to
 * the QR solve controller assigned here.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveQRController;

public class QuestSolveQRClickListener extends BaseTextQuestClickListener
{
    private static final String LOG_TAG = QuestSolveQRClickListener.class.getCanonicalName();

    public QuestSolveQRClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
        controller = new SolveQRController(getActivity(), getWaypointId());
    }
}
