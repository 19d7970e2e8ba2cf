/*
 * Asks the server for an event described by a scanned DorvarioQR and hands the parsed
 * EventResponse to the optional callback. The request parameters come from the inner
 * ReadEventParamsHolder. A waypoint QR sends its event id as microevent_id, any other QR sends its
 * basic QR text as qr, and a missing QR sends qr with the text emptyQR. Error responses, client
 * exceptions and offline failures all call the callback with null, so the caller learns that no
 * event was read.
 */
package com.caltelin.tabgame.usecasecontroller.eventcontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.vidinoti.enums.DorvarioQRType;
import com.dorvario.vidinoti.models.DorvarioQR;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

public class ReadNewEventController extends AbstractServerRequestController<EventResponse> {

    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = ReadNewEventController.class.getSimpleName();
    /**
     * callback to be called with the event response
     */
    private CallbackAny<EventResponse> callback;
    /**
     * show loading whether loading is true or false
     */
    private boolean showProgressbarWhileLoading;

    /** The DorvarioQR to read */
    private DorvarioQR dorvarioQR;

    public ReadNewEventController(Activity activity, DorvarioQR dorvarioQR, boolean showProgressbarWhileLoading,
                                  CallbackAny<EventResponse> callback) {
        super(activity);
        this.dorvarioQR = dorvarioQR;
        this.showProgressbarWhileLoading = showProgressbarWhileLoading;
        this.callback = callback;

    }

    @Override
    protected IParamsHolder getParamHolder() {
        // The params holder is built anew from the stored QR each time the parameters are
        // requested.
        return new ReadEventParamsHolder(getActivity(), dorvarioQR);
    }

    @Override
    protected UseCase getUseCase() {
        return UseCase.READ_NEW_EVENT;
    }

    @Override
    public EventResponse createResponse(JsonObject jsonObject) {
        return new EventResponse(jsonObject);
    }

    @Override
    public void onSuccess(EventResponse response) {
        if (callback != null) {
            callback.call(response);
        }
    }

    @Override
    public void onErrorResponse(ErrorResponse error) {
        // The base handling runs first, and only then does the caller receive null.
        super.onErrorResponse(error);
        onException();
    }

    @Override
    public void onException(ClientException exception) {
        super.onException(exception);
        onException();
    }

    @Override
    public boolean onOfflineException(OfflineException offlineException) {
        // Here the caller receives null before the base offline handling, the reverse of the order
        // used in the other two failure handlers.
        onException();
        return super.onOfflineException(offlineException);
    }

    @Override
    public boolean getShowProgress() {
        return showProgressbarWhileLoading;
    }

    /**
     * This shared failure path calls back with null, which tells the caller that no event was
     * read.
     */
    private void onException() {
        if (callback != null) {
            callback.call(null);
        }
    }

    /**
     * Parameters of the READ_NEW_EVENT use case
     */
    private class ReadEventParamsHolder extends ParamsHolder<Activity> {

        ReadEventParamsHolder(final Activity activity, final DorvarioQR dorvarioQR) {
            super(activity);
            if (dorvarioQR != null) {
                // Only the WayPointQR type sends an event id; every other type sends the raw basic
                // QR text instead.
                if (dorvarioQR.getDorvarioQRType().equals(DorvarioQRType.WayPointQR)) {
                    setParameter("microevent_id", dorvarioQR.getEventId());
                } else {
                    setParameter("qr", dorvarioQR.getBasicQR());
                }
            } else {
                // A null QR still sends a qr parameter, carrying the literal text emptyQR, instead
                // of sending no parameter at all.
                setParameter("qr", "emptyQR");
            }
        }
    }
}
