/*
 * Runs anonymous player registration: a name dialog collects a player name, the name is sent to
 * the server to create an anonymous account, and the returned email and password are then used to
 * log in. The caller learns the result only through the supplied boolean callback. It gets true
 * once a token has been stored, and false when login fails or when the dialog gives no name and no
 * test token is stored. A failed registration request removes the stored test token, sets isRetry
 * and runs this controller again, so the next dialog is built in retry mode.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorvario.client.callbacks.CallbackErrorResponse;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.caltelin.tabgame.dialogs.AbstractUserInputDialog;
import com.caltelin.tabgame.dialogs.AnonymousPlayerNameDialog;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.AnonymousRegisterPersonResponse;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.usecasecontroller.AbstractDialogController;

public class AnonymousRegisterDialogController extends AbstractDialogController<String> {

    private static final String LOG_TAG = "AnonymousRegisterDialogController";
    /**
     * May be null; both helper methods check for null before reporting true or false.
     */
    private final CallbackAny<Boolean> callback;
    /**
     * Read by createDialog each time a dialog is built; the registration error handler sets it to
     * true before running the controller again.
     */
    private boolean isRetry = false;

    public AnonymousRegisterDialogController(Activity activity, boolean isRetry, CallbackAny<Boolean> callback) {
        super(activity);
        this.isRetry = isRetry;
        this.callback = callback;
    }

    @Override
    protected AbstractUserInputDialog<String> createDialog() {
        return new AnonymousPlayerNameDialog(getActivity(), isRetry);
    }

    @Override
    protected void resumeAfterInteraction(String interactionOutcome, boolean withPositiveOutcome) throws UseCaseControllerException, NoSDCardException {
    	//no name entered: keep an existing test token as login, otherwise report failure
    	super.resumeAfterInteraction(interactionOutcome, withPositiveOutcome);
    	// Here onLogin(null) writes the already stored token back, so the caller gets true without
    	// any server request; a non-null name needs no handling here.
    	if(interactionOutcome == null && !TextUtils.isEmpty(SettingsPreference.getTestToken())) {
    		onLogin(null);
    	} else if(interactionOutcome == null) {
            executeErrorCallback();
        }
    }

    @Override
    protected void doWorkAfterUserInteraction() throws UseCaseControllerException {
        // The name entered in the dialog is the request input; success goes on to login, and
        // failure is handled in the second callback.
        new AnonymousRegisterSendController(getActivity(), getInteractionOutcome(),
                new CallbackResponse<AnonymousRegisterPersonResponse>() {
                    @Override
                    public void call(AnonymousRegisterPersonResponse response) {
                        onAnonymousRegisterSuccess(response);
                    }
                },
                new CallbackErrorResponse() {
                    @Override
                    public void call(ErrorResponse errorResponse) {
                        // The token is dropped before retrying, and a missing name is only treated
                        // as success while a test token is present.
                        SettingsPreference.deleteTestToken();
                        // show the dialog again in retry mode
                        isRetry = true;
                        try {
                            // If the retry cannot be started, the exception is only logged and
                            // neither caller callback is invoked.
                            execute();
                        } catch (UseCaseControllerException e) {
                            Log.e(LOG_TAG, "", e);
                        }
                    }
                }).execute();
    }

    private void onAnonymousRegisterSuccess(AnonymousRegisterPersonResponse aprr) {
    	// A null response returns here without invoking either caller callback.
    	if(aprr == null) {
    		return;
    	}
        try {
            new LoginController(getActivity(), aprr.getEmail(), aprr.getPassword(), true,
                    new CallbackResponse<PersonResponse>() {
                        @Override
                        public void call(PersonResponse response) {
                            onLogin(response);
                        }
                    }, new CallbackErrorResponse() {
                        @Override
                        public void call(ErrorResponse error) {
                            onError(error);
                        }
                    }).execute();
        } catch (UseCaseControllerException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    private void onLogin(PersonResponse response) {
        // A server response supplies a new token; with null, used by the no-name path, the current
        // token is stored again unchanged.
        String token = SettingsPreference.getTestToken();
        SettingsPreference.storeTestToken(response != null ? response.getToken() : token);
		executeSuccessCallback();
    }

    private void onError(ErrorResponse error) {
        // Token and user-based data are cleared before the caller hears false.
        SettingsPreference.deleteTestToken();
        SettingsPreference.clearUserBasedData(getActivity());
		executeErrorCallback();
    }

    private void executeSuccessCallback() {
        if(callback != null) {
            callback.call(true);
        }
    }

    private void executeErrorCallback() {
        if(callback != null) {
            callback.call(false);
        }
    }
}
