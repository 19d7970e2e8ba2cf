/*
 * Records a solution video through the TakeVideo activity, passing it the waypoint id as an extra.
 * The recorded file is kept only for an OK result. If a file exists afterwards, it is sent to the
 * server with SendVideoSolutionController and then copied to external storage.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.TakeVideo;
import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;

public class TakeSolutionVideoController extends AbstractTakeMediaController<TakeVideo> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = TakeSolutionVideoController.class.getSimpleName();
    private Integer waypointId;


    public TakeSolutionVideoController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    @Override
    protected void processInteractionOutcome(TakePictureOutcome takePictureOutcome) {
        final int resultCode = this.getActivityResultCode();

        // A cancelled or failed recording leaves the media file unchanged, and postUserInteraction
        // then skips the upload only if the file is still null.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (takePictureOutcome != null) {
            this.setMediaFile(takePictureOutcome.getFile());
        }
    }

    @Override
    protected void setActivityExtras(Intent intent) {
        // Uses the extra key "waypointId", which the receiving activity must read.
        intent.putExtra("waypointId", waypointId);
    }

    @Override
    protected Class<TakeVideo> getActivityClass() {
        return TakeVideo.class;
    }

    @Override
    protected void postUserInteraction() throws UseCaseControllerException {
        // With no file, neither the upload nor the external copy runs.
        if (this.getMediaFile() != null) {
            // The upload is started before the copy to external storage.
            new SendVideoSolutionController(this.getActivity(), waypointId, this.getMediaFile()).execute();
            copyMediaToExternalStorage();
        }
    }
}
