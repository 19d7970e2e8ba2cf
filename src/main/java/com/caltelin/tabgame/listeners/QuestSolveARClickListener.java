/*
 * Solve listener for AR waypoints. It runs the AR solve controller through the media click path,
 * but only once the AR content reports loading progress of at least 100. Until then it offers a
 * retry dialog whose retry repeats the click.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.view.View;

import com.dorvario.core.callbacks.Callback;
import com.dorvario.vidinoti.UtilsVidinoti;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveARController;

public class QuestSolveARClickListener extends AbstractMediaClickListener
{

    private static final String LOG_TAG = QuestSolveARClickListener.class.getCanonicalName();

    public QuestSolveARClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
        // Fills the controller field that AbstractMediaClickListener leaves null.
        controller = new SolveARController(getActivity(), getWaypointId());

    }

    @Override
    public void onClick(final View v)
    {
        if (!eventIsActive())
        {
            Util.showAlertOkay(getActivity(), getActivity().getResources()
                    .getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        int loadingProgress = UtilsVidinoti.INSTANCE.getLoadingProgress();
        // For example, a progress of 40 shows the retry dialog with 40 in its message. Retrying
        // calls onClick again, which re-checks both the event and the progress.
        if (loadingProgress < 100)
        {
            // AR content still loading: offer to retry the click
            Util.showTryAgainDialog(getActivity(), new Callback()
            {
                @Override
                public void call()
                {
                    onClick(v);
                }
            }, null, null, String.format(getActivity().getString(R.string.ar_did_not_finish_loading), loadingProgress));
        }
        else
        {
            // The super call checks the event again and skips the controller once time is up.
            super.onClick(v);
        }
    }

}
