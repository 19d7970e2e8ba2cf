/*
 * Hands the waypoint id to the photo screen and, when a media file exists afterwards, sends it
 * under that id through a SendPhotoSolutionController.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;

/**
 * Takes a solution photo, then sends it and copies it out.
 */
public class TakeSolutionPhotoController extends AbstractTakePhotoController {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = TakeSolutionPhotoController.class.getSimpleName();
    private Integer waypointId;

    public TakeSolutionPhotoController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    @Override
    protected void setActivityExtras(Intent intent) {
        intent.putExtra("waypointId", waypointId);
    }

    @Override
    protected void postProcessing() throws UseCaseControllerException {
        // Without a media file there is nothing to send, so no solve request is made.
        if (this.getMediaFile() != null) {
            // Any UseCaseControllerException from that controller propagates out of
            // postProcessing.
            new SendPhotoSolutionController(this.getActivity(), waypointId, this.getMediaFile()).execute();
        }
    }
}
