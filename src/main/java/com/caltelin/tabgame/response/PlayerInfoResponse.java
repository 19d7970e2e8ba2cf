package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * The team's standing in its event (TEAM_INFO).
 */
public class PlayerInfoResponse extends SuccessResponse {

    public PlayerInfoResponse(JsonObject json) {
        super(json);
    }

    public String getEventName() {
        return getString(getDataElement(), "event_name");
    }

    /**
     * Read as text, so a rank sent as a number comes back as its digits, e.g. 3 gives "3".
     */
    public String getPlayerRank() {
        return getString(getDataElement(), "rank");
    }

    public int getPoints() {
        return getInt(getDataElement(), "points");
    }

    /**
     * The team name.
     */
    public String getUserName() {
        return getString(getDataElement(), "username");
    }

    /**
     * Changes the JSON too, so a stored copy keeps the name.
     */
    public void setUserName(String userName) {
        getDataElement().addProperty("username", userName);
    }
}
