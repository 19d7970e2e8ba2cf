/*
 * Photo solve listener: the media click path runs the photo-taking controller, and on time-up a
 * saved photo file counts as the answer.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;

import com.caltelin.tabgame.usecasecontroller.solvemediacontroller.TakeSolutionPhotoController;

public class QuestSolvePhotoClickListener extends AbstractMediaClickListener
{
    private static final String LOG_TAG = QuestSolvePhotoClickListener.class.getCanonicalName();

    public QuestSolvePhotoClickListener(Integer waypointId, Activity activity)
    {
        super(waypointId, activity);
        controller = new TakeSolutionPhotoController(getActivity(), getWaypointId());
    }
}
