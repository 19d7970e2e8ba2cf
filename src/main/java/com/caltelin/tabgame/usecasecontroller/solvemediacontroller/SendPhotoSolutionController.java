package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;

import java.io.File;

/**
 * Sends a photo as solution; the photo itself is uploaded after the solve result.
 */
public class SendPhotoSolutionController extends AbstractSendMediaSolutionController<UploadSolutionPhotoController> {
    private final UploadSolutionPhotoController uploadController;

    public SendPhotoSolutionController(Activity activity, Integer waypointId, File file) {
        // The parent constructor runs first, so getCheckTime() below reads the time it set.
        super(activity, waypointId, file);
        // the upload is dated with the solve request
        uploadController = new UploadSolutionPhotoController(activity, waypointId, getCheckTime(), file);
    }

    @Override
    protected UploadSolutionPhotoController getUploadController() {
        // Always the same instance, so the upload keeps the check time taken at construction.
        return uploadController;
    }

    @Override
    protected int getUiFeedbackResourceId() {
        return R.string.solve_correct_photo;
    }
}
