/*
 * Adds no getters, so its data is read only through the SuccessResponse helpers.
 */
package com.caltelin.tabgame.response;

import com.google.gson.JsonObject;

/**
 * The answer to SET_TEAM_PARTICIPANT.
 */
public class SetTeamParticipantsResponse extends SuccessResponse {

    public SetTeamParticipantsResponse(JsonObject json) {
        super(json);
    }
}
