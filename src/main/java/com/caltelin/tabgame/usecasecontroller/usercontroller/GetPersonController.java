/*
 * Loads the current person through the GETUSER use case and sends a single request parameter,
 * throwError, with the value "false". On success the person and its settings are written to their
 * preference singletons before the callback receives the response. When the request fails as
 * offline, the default offline handling runs first and the callback then receives null. The
 * constructor flag only decides whether a progress indicator is shown.
 */
package com.caltelin.tabgame.usecasecontroller.usercontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.core.callbacks.CallbackAny;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.preferences.PersonPreference;
import com.caltelin.tabgame.preferences.PersonSettingsPreference;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

/**
 * Controller loading a person from the server and storing it to {@link PersonPreference PersonPreference}.
 */
public class GetPersonController extends AbstractServerRequestController<PersonResponse> {
    
    private static final String LOG_TAG = "GetPersonController";
    /**
     * Returned by getShowProgress; it has no other effect in this class.
     */
    private boolean showProgressbarWhileLoading;

    /**
     * Sent as the string "false", not as a boolean.
     */
    private static final String throwError = "false";
    
    /**
     * May be null; it receives the loaded response, or null after an offline failure.
     */
    private CallbackAny<PersonResponse> callback;

    public GetPersonController(Activity context, boolean showProgressbarWhileLoading, CallbackAny<PersonResponse> callback)
    {
        super(context);
        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        this.callback = callback;
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.GETUSER;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        // The only request parameter is throwError.
        IParamsHolder params = new ParamsHolder<>(getActivity());
        params.setParameter("throwError", throwError);
        return params;
    }

    @Override
    public PersonResponse createResponse(JsonObject responseJson) {
        return new PersonResponse(responseJson);
    }

    @Override
    public void onSuccess(PersonResponse result) {
        // Both preferences are saved before the callback runs, so callback code that reads them
        // sees the newly loaded person.
        PersonPreference.getInstance().savePersonResponse(result, getActivity());
        PersonSettingsPreference.getInstance().savePersonSettingsResponse(result.getSettingsResponse(), getActivity());
    	runCallback(result);
    }
    
    @Override
    public boolean getShowProgress()
    {
        return showProgressbarWhileLoading;
    }

    @Override
    public boolean onOfflineException(OfflineException oe) {
        // The superclass result is passed back unchanged; the null given to the callback is what
        // lets a caller tell the offline case apart from a success.
        boolean offlineException = super.onOfflineException(oe);
        runCallback(null);
        return offlineException;
    }

    private void runCallback(PersonResponse personResponse) {
        if(callback != null) {
            callback.call(personResponse);
        }
    }
    
}
