/*
 * Fetches the current event from the server in the background, with no progress indicator and no
 * request parameters, and does nothing with the response. preExecute and doWork both apply the
 * same guard: the user must be logged in and the RequestClient queue must not already hold an
 * UPDATE_EVENT request. If the guard fails, the base step is skipped, so a call made while logged
 * out or while an update is queued does nothing.
 */
package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.app.Activity;

import com.dorvario.client.RequestClient;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;

/**
 * The UpdateEventController requests the current Event from the server,
 * as long as the user is logged in and no such request is already queued.
 */

public class UpdateEventController extends AbstractServerRequestController<EventResponse> {

	/** LOG_TAG */
	private static final String LOG_TAG = UpdateEventController.class.getSimpleName();

	public UpdateEventController(Activity activity) {
		super(activity);
	}

	@Override
	protected UseCase getUseCase() {
		return UseCase.UPDATE_EVENT;
	}

	@Override
	public EventResponse createResponse(JsonObject jsonObject) {
		return new EventResponse(jsonObject);
	}

	@Override
	public void onSuccess(EventResponse response) {
	}

	@Override
	public boolean getShowProgress() {
		return false;
	}

	@Override
	protected IParamsHolder getParamHolder() {
		// No parameters are supplied for this use case.
		return null;
	}

	@Override
	protected void preExecute() throws UseCaseControllerException {
		// The guard is checked again in doWork, so a request queued or a logout after this step
		// still stops the work step.
		if (SettingsPreference.isLoggedIn() && !RequestClient.INSTANCE.queueContains(getUseCase())) {
            super.preExecute();
        }
	}

	@Override
	protected void doWork() {
		if (SettingsPreference.isLoggedIn() && !RequestClient.INSTANCE.queueContains(getUseCase())) {
            super.doWork();
        }
	}


}

/* End of UpdateEventController */
