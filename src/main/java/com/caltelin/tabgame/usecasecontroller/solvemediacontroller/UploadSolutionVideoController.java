/*
 * Uploads a solution video under the UPLOAD_VIDEO use case. It supplies the success and error
 * alerts for UploadSolutionFileController. The text is read through the decor view's resources and
 * shown on the app's current activity.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;

import java.io.File;

public class UploadSolutionVideoController extends UploadSolutionFileController{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = UploadSolutionVideoController.class.getSimpleName();

    /**
     * Package-private, so only code in this package can create the upload.
     */
    UploadSolutionVideoController(Activity activity, Integer waypointId, String checkOutTime, File mediaFile) {
        super(activity, waypointId, checkOutTime, mediaFile);
    }

    @Override
    protected UseCase getUseCase() {
        // Chooses the video upload request, while the isSolutionImage parameter is still sent as
        // "1".
        return UseCase.UPLOAD_VIDEO;
    }

    @Override
    protected void postUpload() {
        Util.showAlertOkay(TabtourApp.getCurrentActivity(),getDecorView().getResources().getString(R.string.videoupload_successful),"");
    }

    @Override
    protected void postErrorUpload() {
        // Shown after the base class has handled the server error or client exception.
        Util.showAlertOkay(TabtourApp.getCurrentActivity(), getDecorView().getResources().getString(R.string.videoupload_error), "");
    }
}
