/*
 * Uploads a gallery photo under the UPLOAD_IMAGE use case. Through the hooks of
 * UploadGalleryController, it tells the user the outcome in an OK alert on TabtourApp's current
 * activity, with the message text taken from the decor view's resources.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller;

import android.app.Activity;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;

import java.io.File;

/**
 * Definiert einen vom UseCaseController benötigten Member
 * 
 */
public class UploadGalleryPhotoController extends UploadGalleryController {
	
	private static final String LOG_TAG = "UploadGalleryPhotoController";
	
	/**
	 * Konstruktor
	 * @param callingActivity
	 * @param uploadFile
	 */
	public UploadGalleryPhotoController(final Activity callingActivity, final File uploadFile) {
		super(callingActivity, uploadFile);
	}

	@Override
	protected UseCase getUseCase() {
		// This selects which request the inherited upload sends; the video controller differs only
		// here and in its messages.
		return UseCase.UPLOAD_IMAGE;
	}
	
	@Override
	protected void postUpload() {
		Util.showAlertOkay(TabtourApp.getCurrentActivity(), 
				getDecorView().getResources().getString(R.string.photoupload_successful_gallery),
				"");
	}

	@Override
	protected void postErrorUpload() {
		Util.showAlertOkay(TabtourApp.getCurrentActivity(), 
				getDecorView().getResources().getString(R.string.photoupload_error),
				"");
	}
	
}
