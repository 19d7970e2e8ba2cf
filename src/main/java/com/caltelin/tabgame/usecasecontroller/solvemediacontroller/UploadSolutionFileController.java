/*
 * Base for uploading a solution file for one waypoint. It adds the check-out time, a solution flag
 * and the waypoint id to whatever parameters the base upload controller builds. Server errors and
 * client exceptions both run the base handling first and then the subclass's postErrorUpload hook.
 * A successful response does nothing here. Only subclasses in this package can be built, because
 * the constructor is package-private.
 */
package com.caltelin.tabgame.usecasecontroller.solvemediacontroller;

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

public abstract class UploadSolutionFileController extends AbstractUploadFileController<EmptySuccessResponse> {
    private static final String LOG_TAG = UploadSolutionFileController.class.getName();
    /**
     * Both values are fixed at construction and only read when the parameters are built.
     */
    private final Integer waypointId;
    private final String checkOutTime;

    UploadSolutionFileController(Activity activity, Integer waypointId, String checkOutTime, File file) {
        super(activity, file);
        this.waypointId = waypointId;
        this.checkOutTime = checkOutTime;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        IParamsHolder paramHolder = super.getParamHolder();
        // Creates a holder when the base class returns null, so the three parameters are always
        // set.
        if (paramHolder == null) {
            paramHolder = new ParamsHolder(this.getActivity());
        }
        paramHolder.setParameter("date", checkOutTime);
        // Sent as "1" for every subclass, including the video upload.
        paramHolder.setParameter("isSolutionImage", "1");
        paramHolder.setParameter("waypointId", waypointId.toString());
        return paramHolder;
    }

    @Override
    public EmptySuccessResponse createResponse(JsonObject resultAsJsonObject) {
        return new EmptySuccessResponse(resultAsJsonObject);
    }

    @Override
    public boolean onOfflineException(OfflineException e) {
        // Only delegates; offline does not trigger postErrorUpload.
        return super.onOfflineException(e);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        super.onErrorResponse(errorResponse);
        // The base handling runs first, and then the subclass's error alert is shown.
        postErrorUpload();
    }

    @Override
    public void onException(ClientException e) {
        super.onException(e);
        postErrorUpload();
    }


    @Override
    public void onSuccess(EmptySuccessResponse emptySuccessResponse) {
    }

    abstract void postUpload();
    abstract void postErrorUpload();
}
