/*
 * Base for controllers that take a photo through the TakePhoto activity. It keeps the returned
 * file only for an OK result. It then runs the file through UtilDrawable.postProcessing, calls the
 * subclass's postProcessing hook, and copies the media to external storage, in that order.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.dorvario.pixcore.utils.UtilDrawable;
import com.caltelin.tabgame.TakePhoto;
import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;

public abstract class AbstractTakePhotoController extends AbstractTakeMediaController<TakePhoto> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = AbstractTakePhotoController.class.getSimpleName();
    /**
     * The four size bounds and JPEG_QUALITY are passed together to UtilDrawable.postProcessing, in
     * the order min width, min height, max width, max height, quality.
     */
    private static final float MINIMAGEWIDTH = 1024;
    private static final float MINIMAGEHEIGHT = 1024;
    private static final float MAXIMAGEWIDTH = 2048;
    private static final float MAXIMAGEHEIGHT = 2048;
    private static final int JPEG_QUALITY = 95;

    protected AbstractTakePhotoController(Activity activity) {
        super(activity);
    }

    @Override
    protected void processInteractionOutcome(TakePictureOutcome takePictureOutcome) {
        final int resultCode = this.getActivityResultCode();

        // A result other than OK leaves the media file unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A null outcome with an OK result also leaves any earlier file in place.
        if (takePictureOutcome != null) {
            this.setMediaFile(takePictureOutcome.getFile());
        }
    }

    @Override
    protected Class<TakePhoto> getActivityClass() {
        return TakePhoto.class;
    }

    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
        // The library post-processing runs first, so both the subclass hook and the external copy
        // come after it.
        UtilDrawable.postProcessing(getMediaFile(), MINIMAGEWIDTH, MINIMAGEHEIGHT, MAXIMAGEWIDTH, MAXIMAGEHEIGHT, JPEG_QUALITY);
        this.postProcessing();
        this.copyMediaToExternalStorage();
    }

    protected abstract void postProcessing() throws UseCaseControllerException;
}
