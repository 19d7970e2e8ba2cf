/*
 * Requests the event's coin images from the server, sending one size chosen from the screen
 * density and, at the lowest densities, from whether the device is a tablet. The density is read
 * once in the constructor and stays 1 if reading it fails. Each handled outcome is passed to the
 * optional callback: the parsed response on success, and null on an error response or when
 * offline. Whether progress is shown is left to the caller.
 */
package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.Response;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventCoinsResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

/**
 * EventCoinsRequestController
 */
public class EventCoinsRequestController extends AbstractServerRequestController<EventCoinsResponse> {

    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = EventCoinsRequestController.class.getSimpleName();
    /**
     * the callback for this request
     */
    private CallbackAny<Response> callback;
    /**
     * density of the resolution of the device
     */
    private double density = 1;
    /**
     * show loading whether loading is true or false
     */
    private boolean showProgressbarWhileLoading;

    public EventCoinsRequestController(Activity activity, CallbackAny<Response> callback, boolean showProgressbarWhileLoading) {
        super(activity);
        this.callback = callback;
        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        try {
            // If this throws a NullPointerException, density keeps its default of 1, which
            // getParamHolder treats like ldpi or mdpi.
            density = activity.getResources().getDisplayMetrics().density;
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Error reading device density", e);
        }
        Log.d(LOG_TAG, "Device density: " + density);

    }

    @Override
    protected IParamsHolder getParamHolder() {
        IParamsHolder paramsHolder = new ParamsHolder<Activity>(getActivity());
        // This starting value is replaced in every branch below.
        int size = 220;
        boolean isTablet = Util.isTablet(getActivity());

        // Each bound is inclusive. Examples: density 1 gives 55 on a phone and 88 on a tablet, 1.5
        // gives 88, 2.625 falls under the 3 bound and gives 176, and 5 gives 220.
        if (density <= 1) {
            // ldpi and mdpi
            if (isTablet) {
                size = 88;
            } else {
                size = 55;
            }
        } else if (density <= 1.5) {
            // hdpi gets 88
            size = 88;
        } else if (density <= 2) {
            // xhdpi gets 110
            size = 110;
        } else if (density <= 3) {
            // xxhdpi gets 176
            size = 176;
        } else if (density <= 4) {
            // xxxhdpi gets 220 max
            size = 220;
        } else {
            // higher densities get 220 max as well
            size = 220;
        }

        paramsHolder.setParameter("size", String.valueOf(size));
        return paramsHolder;
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.GET_CUSTOM_COINS;
    }

    @Override
    public EventCoinsResponse createResponse(JsonObject jsonObject) {
        // The response is built with the base URL currently held in SettingsPreference.
        return new EventCoinsResponse(jsonObject, SettingsPreference.getBaseUrl());
    }

    @Override
    public void onSuccess(final EventCoinsResponse response) {
        runCallback(response);

    }

    @Override
    public void onErrorResponse(ErrorResponse error) {
        // Unlike the offline path, the base error handler is not called here, so the caller's null
        // is the only reaction.
        runCallback(null);
    }

    @Override
    public boolean onOfflineException(OfflineException offlineException) {
        // The caller receives null before the base offline handling runs and produces the return
        // value.
        runCallback(null);
        return super.onOfflineException(offlineException);
    }

    @Override
    public boolean getShowProgress() {
        // decision by whoever calls the use case controller
        return showProgressbarWhileLoading;
    }

    /**
     * Runs callback if available and invoke with EventCoinsResponse
     *
     * @param response - EventCoinsResponse
     */
    private void runCallback(final EventCoinsResponse response) {
        // Without a callback, every outcome is dropped silently.
        if (callback != null) {
            callback.call(response);
        }
    }
}

/* End of EventCoinsRequestController */
