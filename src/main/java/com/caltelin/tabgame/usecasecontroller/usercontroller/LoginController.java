/*
 * Sends e-mail and password as the LOGIN use case and turns the JSON answer into a PersonResponse.
 * On success it persists the person and its settings before notifying the caller; errors only go
 * to the optional error callback.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller;

import android.app.Activity;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.PersonSettingsPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

/**
 * Logs a person in with e-mail and (hashed) password and stores the person. A regular login stores the token as
 * login token; an anonymous login leaves storing the token to its caller, which keeps it as test token.
 */
public class LoginController extends AbstractServerRequestController<PersonResponse> {

	private final String email;
	private final String password;
	/**
	 * Decides only whether onSuccess keeps the response token through
	 * SettingsPreference.storeToken; the person is stored either way.
	 */
	private final boolean anonymous;
	private final CallbackResponse<PersonResponse> onSuccess;
	private final CallbackErrorResponse onError;

	public LoginController(Activity activity, String email, String password, boolean anonymous,
						   CallbackResponse<PersonResponse> onSuccess, CallbackErrorResponse onError) {
		super(activity);
		this.email = email;
		this.password = password;
		this.anonymous = anonymous;
		this.onSuccess = onSuccess;
		this.onError = onError;
	}

	@Override
	protected UseCase getUseCase() {
		return UseCase.LOGIN;
	}

	@Override
	protected IParamsHolder getParamHolder() {
		IParamsHolder params = new ParamsHolder<>(getActivity());
		params.setParameter("email", email);
		// The password goes out exactly as passed in, so any hashing must already have happened in
		// the caller.
		params.setParameter("password", password);
		return params;
	}

	@Override
	public PersonResponse createResponse(JsonObject json) {
		return new PersonResponse(json);
	}

	@Override
	public void onSuccess(PersonResponse response) {
		if (!anonymous) {
			// Skipped for anonymous logins, so the stored login token is not replaced by this one.
			SettingsPreference.storeToken(response.getToken());
		}
		// Storing comes before the callback, so code run by onSuccess already finds the new person
		// and settings stored.
		PersonPreference.getInstance().savePersonResponse(response, getActivity());
		PersonSettingsPreference.getInstance().savePersonSettingsResponse(response.getSettingsResponse(), getActivity());
		// A null callback is allowed; the stored data is then the only outcome.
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
