package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * A success without data, e.g. of REQUESTPASSWORDRESET, SET_TEAM_EMAIL and the uploads.
 */
public class EmptySuccessResponse extends SuccessResponse {

    /**
     * getDataElement() may be null. Nothing in this class reads it.
     */
    public EmptySuccessResponse(JsonObject json) {
        super(json);
    }
}
