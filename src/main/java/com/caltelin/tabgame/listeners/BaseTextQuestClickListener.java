/*
 * Drives waypoints that are answered through a SolutionDialog. The constructor builds the dialog
 * only when the waypoint, its quest and the quest's solutions are all present, and registers this
 * listener as the dialog's callback. A click shows the dialog in a Quest activity unless it is
 * already visible. The dialog hands the entered answers to call, which normalises them and passes
 * them to the controller set by the subclass. timeIsUp sets a flag and forwards the event to both
 * the controller and the dialog; after that, clicks repeat timeIsUp instead of opening the dialog.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dorvario.core.callbacks.CallbackAny;
import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.dialogs.SolutionDialog;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.solvecontroller.AbstractSolveWaypointController;

import java.util.LinkedList;

/**
 * The superclass solve listener that handles showing and solving waypoints that
 * need solving with a text waypoint.
 */
public abstract class BaseTextQuestClickListener<C extends AbstractSolveWaypointController> extends
        BaseQuestClickListener implements CallbackAny<LinkedList<String>>
{
    private static final String LOG_TAG = BaseTextQuestClickListener.class.getCanonicalName();

    /**
     * Null when the waypoint had no quest or solutions at construction; every use checks for null.
     */
    private SolutionDialog solutionDialog;

    /**
     * Assigned by subclass constructors after this constructor has finished, so it is still null
     * while the dialog is set up.
     */
    protected C controller;

    private boolean timeIsUp = false;

    public BaseTextQuestClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
        // The waypoint is read only here, so solutions added later never create a dialog.
        WaypointDB wp = getWaypoint();
        if ((wp != null) && (wp.getQuest() != null) && (wp.getQuest().getSolutions() != null))
        {
            timeIsUp = false;
            solutionDialog = new SolutionDialog();
            solutionDialog.setInitParams(getActivity(), wp, this);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (!eventIsActive())
        {
            Util.showAlertOkay(getActivity(), getActivity().getResources()
                    .getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        // Repeating timeIsUp re-checks the event and sends the time-up again to the controller and
        // the dialog.
        if (timeIsUp)
        {
            timeIsUp();
        }
        else
        {
            // Show the solutions fragment.
            if (getActivity() instanceof Quest)
            {
                if ((solutionDialog != null)
                        && (solutionDialog.getDialog() != null)
                        && (solutionDialog.getDialog().isShowing()))
                {
                    // don't show it. It's already visible.
                    Log.i(LOG_TAG, "Fragment is already visible!");
                }
                // Without a quest with solutions at construction there is no dialog to show.
                else if (solutionDialog != null)
                {
                    try
                    {
                        solutionDialog.show(((Quest) getActivity()).getSupportFragmentManager(),
                                "SOLUTION_FRAGMENT");
                    }
                    catch (IllegalStateException e)
                    {
                        // The activity's state may already have been saved.
                        Log.e(LOG_TAG, "", e);
                    }
                }
            }
        }
    }

    @Override
    public void timeIsUp()
    {
        if (!eventIsActive())
        {
            Util.showAlertOkay(getActivity(), getActivity().getResources()
                    .getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        timeIsUp = true;
        if (controller != null)
        {
            controller.setTimeIsUp();
        }
        if (solutionDialog != null)
        {
            solutionDialog.timeIsUp();
        }
    }

    @Override
    public void call(LinkedList<String> obj)
    {
        if (!eventIsActive())
        {
            Util.showAlertOkay(getActivity(), getActivity().getResources()
                    .getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        // Null or empty input becomes a list with one empty string, so the controller always gets
        // at least one answer: null or [] becomes [""], while ["a"] passes through unchanged.
        if (obj == null)
        {
            obj = new LinkedList<String>();
        }
        if (obj.isEmpty())
        {
            obj.add("");
        }
        // Without a controller from a subclass, the answers are dropped.
        if (controller != null)
        {
            controller.setSolutions(obj);
            try
            {
                controller.execute();
            }
            catch (UseCaseControllerException e)
            {
                // As on the check-in path, the user is shown the failure.
                Util.showErrorAlert(e, getActivity());
            }
        }
    }
}
