package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;

import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.dorvario.client.interfaces.Response;

import java.io.File;

/**
 * Sends a file to the server. The request carries the file's name and size; the file itself goes through the
 * offline queue, which uploads it when it runs.
 */
public abstract class AbstractUploadFileController<R extends Response> extends AbstractServerRequestController<R> {

	/**
	 * Set at construction, so every instance carries a file; the request sends its name and size
	 * and the offline queue uploads it.
	 */
	protected AbstractUploadFileController(Activity activity, File uploadFile) {
		super(activity);
		setFile(uploadFile);
	}

	/**
	 * @return null: only the general parameters and those of the file are sent, subclasses add their own
	 */
	@Override
	protected IParamsHolder getParamHolder() {
		return null;
	}
}
