package com.caltelin.tabgame;

import android.content.Intent;

import com.caltelin.tabgame.camera.TakePictureOutcome;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.dorvario.camera.CameraHelper;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.pixcore.model.ImageData;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes a photo with the camera screen into a new file among the event's solution media; the outcome is that file.
 * The waypoint comes in the extra "waypointId".
 */
public class TakePhoto extends WrappingNestedActivity<TakePictureOutcome> {

	@Override
	protected void startWrappedActivity() {
		// The path is built anew on every start, so each photo gets its own file.
		CameraHelper.INSTANCE.startCameraForSingleFile(this, newFilePath(Constants.FILE_PHOTO_FORMAT), true);
	}

	@Override
	protected TakePictureOutcome createOutcome(int requestCode, int resultCode, Intent data) {
		ArrayList<ImageData> media = CameraHelper.INSTANCE.handleActivityResult(requestCode, resultCode, data);
		// Only the first file counts; an empty list means no photo, and the screen finishes as
		// cancelled.
		return media.isEmpty() ? null : new TakePictureOutcome(new File(media.get(0).absoluteFilePath()));
	}

	/**
	 * @param format Constants.FILE_PHOTO_FORMAT or FILE_VIDEO_FORMAT
	 */
	protected String newFilePath(String format) {
		int eventId = SettingsPreference.getSelectedEvent();
		// Path = private dir + PATH_SOLUTIONS_MEDIA with the event id + format with event id,
		// waypoint id (0 without the extra), player id and current millis. The millis keep the
		// names of repeated shots apart.
		return UtilStorage.getPrivateDir() + String.format(Constants.PATH_SOLUTIONS_MEDIA, eventId)
				+ String.format(format, eventId, getIntent().getIntExtra("waypointId", 0), SettingsPreference.getPlayerID(), System.currentTimeMillis());
	}
}
