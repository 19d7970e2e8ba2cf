/*
 * Holds a team-name success answer and reads nothing beyond what SuccessResponse offers.
 */
package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * The answer to SET_TEAM_NAME.
 */
public class SetTeamNameResponse extends SuccessResponse {

    public SetTeamNameResponse(JsonObject json) {
        super(json);
    }
}
