/*
 * Uploads a solution photo under the UPLOAD_IMAGE use case. It supplies the success and error
 * alerts required by UploadSolutionFileController. The alert text comes from the decor view's
 * resources but is shown on the app's current activity.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;

import java.io.File;

public class UploadSolutionPhotoController extends UploadSolutionFileController {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = UploadSolutionPhotoController.class.getSimpleName();


    public UploadSolutionPhotoController(Activity activity, Integer waypointId, String checkOutTime, File mediaFile) {
        super(activity, waypointId, checkOutTime, mediaFile);
    }

    @Override
    protected UseCase getUseCase() {
        // Chooses the image upload request; the parameters come from UploadSolutionFileController.
        return UseCase.UPLOAD_IMAGE;
    }

    @Override
    protected void postUpload() {
        Util.showAlertOkay(TabtourApp.getCurrentActivity(),getDecorView().getResources().getString(R.string.photoupload_successful_gallery),  "");
    }

    @Override
    protected void postErrorUpload() {
        // Shown after the base class's error or exception handling has run.
        Util.showAlertOkay(TabtourApp.getCurrentActivity(),getDecorView().getResources().getString(R.string.photoupload_error),"");
    }
}
