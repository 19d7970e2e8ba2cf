/*
 * Shared base for gallery uploads. It adds a parameter that marks the upload as a gallery item
 * rather than a solution image, and it wraps the server's JSON reply in an EmptySuccessResponse.
 * Each client callback is turned into one of two hooks. A success or an offline (cached) answer
 * leads to postUpload, while an error response or a client exception leads to postErrorUpload
 * after the base handling.
 */
package com.caltelin.tabgame.usecasecontroller.gallerycontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.response.EmptySuccessResponse;
import com.caltelin.tabgame.usecasecontroller.AbstractUploadFileController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.io.File;

/**
 * Definiert einen vom UseCaseController benötigten Member
 * 
 */
public abstract class UploadGalleryController extends AbstractUploadFileController<EmptySuccessResponse> {
	
	private static final String LOG_TAG = "UploadGalleryController";
	
	/**
	 * Konstruktor
	 * @param callingActivity
	 * @param uploadFile
	 */
	UploadGalleryController(final Activity callingActivity, final File uploadFile) {
		super(callingActivity, uploadFile);
	}
		
	@Override
	protected IParamsHolder getParamHolder() {
		// The inherited holder is reused when there is one, so the parameters it already carries
		// are kept; a fresh ParamsHolder is made only when it returns null.
		IParamsHolder paramsHolder = super.getParamHolder();
		if (paramsHolder == null) {
			paramsHolder = new ParamsHolder<>(getActivity());
		}
		// this is not foto upload from check in,
		// this is upload for gallery
		paramsHolder.setParameter("isSolutionImage", "0");
		return paramsHolder;
	}
	
	@Override
	public EmptySuccessResponse createResponse(final JsonObject jsonObj) {
		return new EmptySuccessResponse(jsonObj);
	}
	
	@Override
	public void onSuccess(EmptySuccessResponse response) {
		postUpload();
	}
	
	@Override
	public boolean onOfflineException(final OfflineException offlineException) {
		// the cached answer has to be handled like a successful response
		postUpload();
		// postUpload runs before the base offline handling, and the base's return value is passed
		// on unchanged.
		return super.onOfflineException(offlineException);
	}

	@Override
	public void onErrorResponse(final ErrorResponse errorResponse) {
		// The base error handling runs first, then the subclass shows its error message.
		super.onErrorResponse(errorResponse);
		postErrorUpload();
	}

	@Override
	public void onException(final ClientException clientException) {
		super.onException(clientException);
		postErrorUpload();
	}

	/**
	 * These hooks are package-private, so only subclasses in this package can supply them; the
	 * photo and video controllers widen them to protected.
	 */
	abstract void postUpload();

	abstract void postErrorUpload();

}
