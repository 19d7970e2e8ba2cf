package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * A person (GETUSER, UPDATEUSER, LOGIN, REGISTER): e-mail, user name and token, empty when logged out, and the app
 * settings.
 */
public class PersonResponse extends SuccessResponse {

    public PersonResponse(JsonObject json) {
        super(json);
    }

    public String getToken() {
        return getString(getDataElement(), "token");
    }

    /**
     * null when logged out.
     */
    public String getEmail() {
        // Checking for the key first gives null, not an exception, when logged out.
        return getDataElement().has("mail") ? getString(getDataElement(), "mail") : null;
    }

    /**
     * null when logged out.
     */
    public String getUsername() {
        return getDataElement().has("nickname") ? getString(getDataElement(), "nickname") : null;
    }

    public PersonSettingsResponse getSettingsResponse() {
        // Same envelope as for events. Without an object under "settings" the new response has no
        // data, and its getters throw a ResponseException.
        JsonObject json = new JsonObject();
        json.addProperty("success", 1);
        json.add("data", getChild(getDataElement(), "settings"));
        return new PersonSettingsResponse(json);
    }
}
