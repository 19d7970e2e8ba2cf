package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;

import java.io.File;

/**
 * Sends a video as solution; the video itself is uploaded after the solve result.
 */
public class SendVideoSolutionController extends AbstractSendMediaSolutionController<UploadSolutionVideoController> {
    private final UploadSolutionVideoController uploadController;

    public SendVideoSolutionController(Activity activity, Integer waypointId, File file) {
        // The parent constructor runs first, so getCheckTime() below reads the time it set.
        super(activity, waypointId, file);
        // the upload is dated with the solve request
        uploadController = new UploadSolutionVideoController(activity, waypointId, getCheckTime(), file);
    }

    @Override
    protected UploadSolutionVideoController getUploadController() {
        // Always the same instance, so the upload keeps the check time taken at construction.
        return uploadController;
    }

    @Override
    protected int getUiFeedbackResourceId() {
        return R.string.solve_correct_video;
    }
}
