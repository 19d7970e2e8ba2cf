package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * The app settings of a person (the "settings" of a PersonResponse), as a response of their own.
 */
public class PersonSettingsResponse extends SuccessResponse {

    /**
     * Expects the settings under "data". getSettingsResponse builds that shape from a person.
     */
    public PersonSettingsResponse(JsonObject json) {
        super(json);
    }

    /**
     * 0 when there is none.
     */
    public int getMainEventId() {
        return getInt(getDataElement(), "main_event_id");
    }

    /**
     * Throws a ResponseException when the name is missing, even when getMainEventId is 0.
     */
    public String getMainEventName() {
        return getString(getDataElement(), "main_event_name");
    }

    public boolean isEasyLogin() {
        return getBoolean(getDataElement(), "easy_login");
    }

    public boolean isEasyEventSelection() {
        return getBoolean(getDataElement(), "easy_event_selection");
    }
}
