package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * The credentials the server generated for a player without account (ANONYMOUS_REGISTER), which the app logs in with.
 */
public class AnonymousRegisterPersonResponse extends SuccessResponse {

    public AnonymousRegisterPersonResponse(JsonObject json) {
        super(json);
    }

    /**
     * Both values throw a ResponseException when missing, rather than giving null or "".
     */
    public String getEmail() {
        return getString(getDataElement(), "email");
    }

    public String getPassword() {
        return getString(getDataElement(), "password");
    }
}
