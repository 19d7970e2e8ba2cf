/*
 * Runs the account registration form and hands the registered e-mail back to the screen that
 * opened it. The send button starts a RegisterRequest, a server request controller for the
 * REGISTER use case. The request takes its parameters from RegisterViewAdapter, which also holds
 * the form fields. On success the activity returns the trimmed e-mail as its result and finishes.
 * On an error response the adapter marks the form. The click listener is attached only between
 * onResume and onPause, so taps act only while the screen is in the foreground.
 */
package com.caltelin.tabgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.activities.HomeBackgroundActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.RegisterViewAdapter;

/**
 * Registration of a new account, opened from the login screen. On success it returns RESULT_OK with the e-mail
 * (KEY_RESULT_EMAIL), which the login screen fills in.
 */
public class Register extends HomeBackgroundActivity implements View.OnClickListener {

	private static final String LOG_TAG = "Register";

	/**
	 * Key of the result extra; its value is the e-mail typed into the form, trimmed.
	 */
	public static final String KEY_RESULT_EMAIL = "KEY_RESULT_EMAIL";

	private RegisterViewAdapter viewAdapter;

	private View sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		viewAdapter = new RegisterViewAdapter(this);
		sendButton = findViewById(R.id.register_send);
		// The member number field is made visible only when the resource flag useMemberNumber is
		// true; otherwise it keeps the visibility it has in the layout.
		if (getResources().getBoolean(R.bool.useMemberNumber)) {
			viewAdapter.getMemberNumberView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sendButton.setOnClickListener(null);
	}

	@Override
	public void onClick(View view) {
		Util.singleButtonVibration(view.getContext());
		// Clears the marks of the previous attempt before a new request can set fresh ones.
		viewAdapter.removeErrors();
		try {
			// A new controller is made for every tap; a UseCaseControllerException is only logged
			// at debug level and the form stays as it is.
			new RegisterRequest(this).execute();
		} catch (UseCaseControllerException e) {
			Log.d(LOG_TAG, "", e);
		}
	}

	@Override
	protected boolean askUserAboutExit() {
		// Back always closes this screen without the exit question, even when it is the task's
		// first screen.
		return false;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.register);
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.GONE;
	}

	private class RegisterRequest extends AbstractServerRequestController<PersonResponse> {

		RegisterRequest(Activity activity) {
			super(activity);
		}

		@Override
		public PersonResponse createResponse(JsonObject response) {
			return new PersonResponse(response);
		}

		@Override
		protected UseCase getUseCase() {
			return UseCase.REGISTER;
		}

		@Override
		protected IParamsHolder getParamHolder() {
			// The view adapter supplies the request parameters from the form fields.
			return viewAdapter;
		}

		@Override
		public void onSuccess(PersonResponse reply) {
			// The response body is not used; only the e-mail from the form is returned.
			setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT_EMAIL, viewAdapter.getEmail().trim()));
			finish();
		}

		@Override
		public void onErrorResponse(ErrorResponse errorResponse) {
			// The base handling runs first, then the adapter shows the error on the form.
			super.onErrorResponse(errorResponse);
			viewAdapter.processErrorResponse(errorResponse);
		}
	}
}
