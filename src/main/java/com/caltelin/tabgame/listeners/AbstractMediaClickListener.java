/*
 * Base click handling for answers recorded as media. onClick runs the controller that a subclass
 * constructor puts in the controller field, but not while the event is inactive or after time has
 * run out. timeIsUp sets that flag for good and then checks for a saved media file. If the
 * controller is not a media-taking controller, or no file exists, it submits one empty text answer
 * through a fresh SolveTextController, so the waypoint still receives a solution.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractActivityFirstUseCaseController;
import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveTextController;
import com.caltelin.tabgame.usecasecontroller.solvemediacontroller.AbstractTakeMediaController;

import java.io.File;
import java.util.LinkedList;

public class AbstractMediaClickListener<C extends AbstractActivityFirstUseCaseController> extends
        BaseQuestClickListener
{
    private static final String LOG_TAG = AbstractMediaClickListener.class.getCanonicalName();
    /**
     * Null until a subclass constructor assigns it; onClick dereferences it, so it must be set
     * before the first click.
     */
    protected C controller;

    /**
     * Once true it never resets, and every later click does nothing.
     */
    private boolean timeIsUp = false;

    public AbstractMediaClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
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
        if (!timeIsUp)
        {
            try
            {
                controller.execute();
            }
            catch (UseCaseControllerException e)
            {
                Util.showErrorAlert(e, getActivity());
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
        // Set before the file check, so clicks are ignored from now on even when a media file was
        // already saved.
        timeIsUp = true;
        if (controller instanceof AbstractTakeMediaController)
        {
            AbstractTakeMediaController cont = (AbstractTakeMediaController) controller;
            File f = cont.getMediaFile();
            if ((f != null) && f.exists())
            {
                // The file has been saved. We're done!
                return;
            }
        }
        // if that's not the case, we will continue sending an empty solution
        sendEmptySolution();
    }

    private void sendEmptySolution()
    {
        sendTextSolution();
    }

    private void sendTextSolution()
    {
        // A single empty string is the same empty answer that BaseTextQuestClickListener.call
        // substitutes for missing input.
        LinkedList<String> solutions = new LinkedList<String>();
        solutions.add("");
        // This local controller shadows the field; the media controller is left as it is.
        SolveTextController controller = new SolveTextController(getActivity(), getWaypointId());
        controller.setSolutions(solutions);
        try
        {
            controller.execute();
        }
        catch (UseCaseControllerException x)
        {
            // Unlike onClick, a failure here is only logged, and no alert is shown.
            Log.e(LOG_TAG, "", x);
        }
    }
}
