package com.caltelin.tabgame.response;

import android.content.Context;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.dorvario.core.utils.StringHelper;
import com.google.gson.JsonObject;

/**
 * The server's judgement of a solution (SOLVE_WP, SOLVE_WP_FORCE).
 */
public class SolveQuestResponse extends SuccessResponse {

    public SolveQuestResponse(JsonObject json) {
        super(json);
    }

    public WaypointStatus getStatus() {
        // tstatus must be a whole number. Text that is not one throws a ResponseException before
        // the status is looked up.
        return WaypointStatus.valueOf(getInt(getDataElement(), "tstatus"));
    }

    /**
     * The tries left.
     */
    public int getTries() {
        return getInt(getDataElement(), "trials");
    }

    /**
     * The correct answers joined by "\n\r", or "" while they are not given away.
     */
    public String getCorrectAnswer() {
        return getString(getDataElement(), "correct_answer");
    }

    /**
     * The server's message code as text (error_code_<code>, else the code itself), or "" when there is none.
     */
    public String getServerMessage(Context context) {
        String message = getString(getDataElement(), "message");
        // An empty message skips the lookup, so callers can test for "" to show nothing.
        return message.isEmpty() ? "" : StringHelper.getErrorCodeString(context, message, R.string.class);
    }
}
