package com.caltelin.tabgame;

import com.dorvario.camera.CameraHelper;

/**
 * Records a video with the camera screen, like {@link TakePhoto} takes a photo.
 */
public class TakeVideo extends TakePhoto {

	@Override
	protected void startWrappedActivity() {
		// Same file naming as a photo, but with the video format.
		CameraHelper.INSTANCE.startCameraForSingleFile(this, newFilePath(Constants.FILE_VIDEO_FORMAT), true);
	}
}
