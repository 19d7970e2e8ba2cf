/*
 * Uploads a recorded video under the UPLOAD_VIDEO use case and reports success or failure in an OK
 * alert on the current activity, using the gallery upload hooks.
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
public class UploadGalleryVideoController extends UploadGalleryController {

	private static final String LOG_TAG = "UploadGalleryVideoController";
	
	/**
	 * Konstruktor
	 * @param callingActivity
	 * @param uploadFile
	 */
	UploadGalleryVideoController(final Activity callingActivity, final File uploadFile) {
		// The constructor is package-private, so instances are created from within the gallery
		// package, as TakeGalleryVideoController does after recording.
		super(callingActivity, uploadFile);
	}

	@Override
	protected UseCase getUseCase() {
		return UseCase.UPLOAD_VIDEO;
	}
	
	@Override
	protected void postUpload() {
		// This is also reached for a cached offline answer, so the success text is shown then too.
		Util.showAlertOkay(TabtourApp.getCurrentActivity(), 
				getDecorView().getResources().getString(R.string.videoupload_successful),
				"");
	}

	@Override
	protected void postErrorUpload() {
		Util.showAlertOkay(TabtourApp.getCurrentActivity(), 
				getDecorView().getResources().getString(R.string.videoupload_error),
				"");
	}
	
}
