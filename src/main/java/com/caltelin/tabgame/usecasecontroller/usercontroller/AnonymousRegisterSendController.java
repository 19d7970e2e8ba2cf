/*
 * Sends the player name as the only request-specific parameter of the ANONYMOUS_REGISTER use case,
 * wraps the JSON answer in an AnonymousRegisterPersonResponse and hands it, or the error, to the
 * caller's callbacks. Unlike LoginController, nothing is stored here, so keeping the returned
 * credentials is up to the success callback.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller;

import android.app.Activity;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.response.AnonymousRegisterPersonResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

/**
 * Registers a demo player under the given name; the server answers with generated credentials.
 */
public class AnonymousRegisterSendController extends AbstractServerRequestController<AnonymousRegisterPersonResponse> {

	private final String playerName;
	/**
	 * Either callback may be null; the matching outcome is then dropped without notice.
	 */
	private final CallbackResponse<AnonymousRegisterPersonResponse> onSuccess;
	private final CallbackErrorResponse onError;

	public AnonymousRegisterSendController(Activity activity, String playerName,
										   CallbackResponse<AnonymousRegisterPersonResponse> onSuccess, CallbackErrorResponse onError) {
		super(activity);
		this.playerName = playerName;
		this.onSuccess = onSuccess;
		this.onError = onError;
	}

	@Override
	protected UseCase getUseCase() {
		return UseCase.ANONYMOUS_REGISTER;
	}

	@Override
	protected IParamsHolder getParamHolder() {
		IParamsHolder params = new ParamsHolder<>(getActivity());
		params.setParameter("name", playerName);
		return params;
	}

	@Override
	public AnonymousRegisterPersonResponse createResponse(JsonObject json) {
		// Parsing of the server's JSON is left entirely to the response class.
		return new AnonymousRegisterPersonResponse(json);
	}

	@Override
	public void onSuccess(AnonymousRegisterPersonResponse response) {
		// With no callback, this controller keeps the generated credentials nowhere.
		if (onSuccess != null) {
			onSuccess.call(response);
		}
	}

	@Override
	protected void onAfterError(ErrorResponse errorResponse) {
		if (onError != null) {
			onError.call(errorResponse);
		}
	}
}
