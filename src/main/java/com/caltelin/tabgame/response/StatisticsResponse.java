/*
 * Parses the team statistics once, in the constructor, into the own team id and a map of name and
 * distance per team. The getters return what was built then, so later changes to the JSON are not
 * seen.
 */
package com.caltelin.tabgame.response;

import com.caltelin.tabgame.model.StatisticsTeam;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The event's teams with name and distance (km), keyed by team id as text, and the own team's id (STATISTICS_INFO).
 */
public class StatisticsResponse extends SuccessResponse {

    private final int ownTeamId;
    private final Map<String, StatisticsTeam> teamStats = new HashMap<>();

    public StatisticsResponse(JsonObject json) {
        super(json);
        ownTeamId = getInt(getDataElement(), "own_team_id");
        JsonObject teams = getChild(getDataElement(), "teams");
        for (String teamId : teams.keySet()) {
            JsonObject stats = getChild(teams, teamId);
            StatisticsTeam team = new StatisticsTeam();
            team.setName(getString(stats, "name"));
            team.setDistance(getDouble(stats, "distance"));
            teamStats.put(teamId, team);
        }
    }

    public int getOwnTeamId() {
        return ownTeamId;
    }

    public Map<String, StatisticsTeam> getTeamStats() {
        // Returns the map itself, not a copy, so changes a caller makes change this response.
        return teamStats;
    }
}
