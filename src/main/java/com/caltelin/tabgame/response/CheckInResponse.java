package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * The answer to CHECKIN_WP and CHECKIN_WP_FORCE.
 */
public class CheckInResponse extends SuccessResponse {

    /**
     * Has no getters. Its content is reached only through getJson() and getDataElement().
     */
    public CheckInResponse(JsonObject json) {
        super(json);
    }
}
