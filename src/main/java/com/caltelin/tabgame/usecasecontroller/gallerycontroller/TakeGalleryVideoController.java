/*
 * Launches the TakeVideo activity as the first step of a use case, keeps the file from its outcome
 * when the activity reports RESULT_OK, and then hands that file to an
 * UploadGalleryVideoController. postUserInteraction reads videoFile, so it relies on
 * processInteractionOutcome having run first for the same interaction.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.NestedActivity;
import com.caltelin.tabgame.TakeVideo;
import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.usecasecontroller.AbstractActivityFirstUseCaseController;

import java.io.File;

public class TakeGalleryVideoController extends AbstractActivityFirstUseCaseController<NestedActivity<TakePictureOutcome>, TakeVideo, TakePictureOutcome> {

    private static final String LOG_TAG = "TakeGalleryVideoController";
    /**
     * Set only by processInteractionOutcome on a RESULT_OK result and null until then; a later
     * interaction that is not OK leaves the previous value in place.
     */
    private File videoFile;


    public TakeGalleryVideoController(final Activity callingActivity) {
        super(callingActivity);
    }

    public File getVideoFile() {
        return videoFile;
    }

    @Override
    protected Class<TakeVideo> getActivityClass() {
        return TakeVideo.class;
    }

    @Override
    protected void setActivityExtras(final Intent intent) {
    	// nothing to do
    }

    @Override
    protected void processInteractionOutcome(final TakePictureOutcome outcome) throws UseCaseControllerException, NoSDCardException {
    	// Any other result code, such as a cancel, returns without touching videoFile.
    	if (getActivityResultCode() != Activity.RESULT_OK) {
    		// nothing to do
    		return;
    	}
    	videoFile = outcome.getFile();
    }

    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
    	// The upload controller builds its request from this activity and the stored file, and
    	// shows its own success or error alert.
    	new UploadGalleryVideoController(getActivity(), getVideoFile()).execute();
    }
}
