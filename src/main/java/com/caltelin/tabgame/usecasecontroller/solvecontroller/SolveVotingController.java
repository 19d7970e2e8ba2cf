/*
 * Builds the same request parameters as the base controller and, for voting quests, also sends an
 * "input_json" object with one key per answer. For multiple-choice votes each answer maps to true.
 * For thumbs, smileys and stars votes, a trailing "(...)" part is split off the answer text and
 * parsed into an integer mark. Answers that give the same key overwrite each other, so the last
 * one wins.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;
import android.util.Log;

import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.VotingType;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.usecasecontroller.SolveRequestParamsHolder;
import com.caltelin.tabgame.viewadapter.IParamsHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class SolveVotingController extends AbstractSolveWaypointController {

    private static final String LOG_TAG = SolveVotingController.class.getSimpleName();

    /**
     * A copy of the id is kept here because the base class field is private.
     */
    private Integer waypointId;

    public SolveVotingController(Activity activity, Integer waypointId) {
        super(activity, waypointId);
        this.waypointId = waypointId;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        SolveRequestParamsHolder result = new SolveRequestParamsHolder(getActivity(), waypointId, getCheckTime(), solutions);
        WaypointDB waypoint = getWaypoint(waypointId);

        // Only voting quests get the extra parameter; every other quest type sends exactly the
        // base parameters.
        if (waypoint != null && waypoint.getQuest() != null && waypoint.getQuest().getLsgType() != null && waypoint.getQuest().getLsgType().equals(QuestType.voting)) {
            JSONObject json = new JSONObject();
            VotingType votingType = waypoint.getQuest().getVotingType();

            if (votingType.equals(VotingType.MC)) {
                for (String s : solutions) {
                    try {
                        json.put(s, true);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Could not add json input.", e);
                    }
                }
            } else if (votingType.equals(VotingType.Thumbs) || votingType.equals(VotingType.Smileys)) {
                for (String s : solutions) {
                    try {
                        // For example, "Great (2)" becomes the key "Great " (with the trailing
                        // space) and the value 2.
                        json.put(getSolutionWithoutMarks(s), getThumbAndSmileysMarks(s));
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Could not add json input.", e);
                    }
                }
            } else if (votingType.equals(VotingType.Stars)) {
                for (String s : solutions) {
                    try {
                        // For example, "Nice (3/5)" becomes the key "Nice " and the value 3, the
                        // number between "(" and "/".
                        json.put(getSolutionWithoutMarks(s), getStarsMarks(s));
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Could not add json input.", e);
                    }
                }
            }

            // Set even when no answer was added, in which case the value is an empty JSON object.
            result.setParameter("input_json", json.toString());
        }
        return result;
    }

    private int getThumbAndSmileysMarks(String solution) {
        int bracketPos = solution.lastIndexOf("(");
        int endBracketPos = solution.length() - 1;
        // The last "(" must fall within the final five characters, or the mark is 0; in "Great
        // (12)" (length 10) it sits at index 6, which is not below 5, so "12" is parsed.
        if (bracketPos == -1 || bracketPos < solution.length() - 5) {
            return 0;
        }
        try {
            return Integer.parseInt(solution.substring(bracketPos + 1, endBracketPos));
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Could not parse marks", e);
            return 0;
        }
    }

    private int getStarsMarks(String solution) {
        int bracketPos = solution.lastIndexOf("(");
        int endBracketPos = solution.lastIndexOf("/");
        // In "Nice (3/5)" (length 10) the "(" sits at index 5, which passes the check, and the
        // text between index 6 and the "/" at index 7 is parsed.
        if (bracketPos == -1 || bracketPos < solution.length() - 5) {
            return 0;
        }
        try {
            return Integer.parseInt(solution.substring(bracketPos + 1, endBracketPos));
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "Could not parse marks", e);
            return 0;
        }
    }

    private String getSolutionWithoutMarks(String solution) {
        int bracketPos = solution.lastIndexOf("(");
        // A "(" at index 0, or one further than five characters from the end, leaves the answer
        // text whole, matching the cases where the mark parsers return 0.
        if (bracketPos < 1 || bracketPos < solution.length() - 5) {
            return solution;
        } else {
            return solution.substring(0, bracketPos);
        }
    }
}
