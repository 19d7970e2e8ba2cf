/*
 * Sends a "waypoint solved" request to the server and applies the result to the locally stored
 * waypoint. Request parameters and the use case come from getParamHolder and getUseCase. The use
 * case depends on whether the event forces server sync, and that choice also decides whether
 * progress is shown. On success, and on an offline local solve, both paths meet in
 * postPassWaypoint. That method stores the waypoint, plays a sound, optionally shows a message,
 * and then calls the overridable updateViewAfterSolving hook. Subclasses change this flow by
 * calling hideWaypointDetailsView or by overriding the hooks.
 */
package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import android.app.Activity;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.system.OfflineUtil;
import com.caltelin.tabgame.system.SoundUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

public class WaypointPassController extends AbstractServerRequestController<SolveQuestResponse> {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = WaypointPassController.class.getSimpleName();
    /**
     * Cleared only through hideWaypointDetailsView; once false it stays false for this
     * instance.
     */
    private boolean showWaypointDetailsView = true;
    private Integer waypointId;

    public WaypointPassController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    public Integer getWaypointId() {
        return waypointId;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        ParamsHolder paramsHolder = new ParamsHolder(getActivity());
        // The waypoint id and the check time are the only two parameters sent.
        paramsHolder.setParameter("waypointID", waypointId.toString());
        paramsHolder.setParameter("date", getCheckTime());
        return paramsHolder;
    }

    @Override
    protected UseCase getUseCase() {
        UseCase useCase;
        // With forced sync the SOLVE_WP_FORCE use case is chosen, so no offline fallback applies.
        if (EventPreference.getInstance().getEventResponse().forceToSyncWithServer()) {
            useCase = UseCase.SOLVE_WP_FORCE;
        } else {
            useCase = UseCase.SOLVE_WP;
        }
        return useCase;
    }
    @Override
    public boolean getShowProgress(){
        // The progress indicator appears only for the forced-sync use case.
        return getUseCase() == UseCase.SOLVE_WP_FORCE;
    }

    @Override
    public SolveQuestResponse createResponse(JsonObject resultAsJsonObject) {
        return new SolveQuestResponse(resultAsJsonObject);
    }

    @Override
    protected void onAfterError(ErrorResponse errorResponse){
        // The error map is matched by value. max_points_reached, cant_play_again and
        // combat_spot_already_solved close the current activity, while event_is_inactive only
        // marks the stored event inactive.
        if(errorResponse.getErrors().containsValue("max_points_reached")){
            this.finishCurrentActivity();
        }
        else if(errorResponse.getErrors().containsValue("event_is_inactive")) {
            if(EventPreference.getInstance().getEventResponse() != null) {
                EventPreference.getInstance().getEventResponse().setActive(false);
            }
        } else if (errorResponse.getErrors().containsValue("cant_play_again")
                || errorResponse.getErrors().containsValue("combat_spot_already_solved")) {
            this.finishCurrentActivity();
        }
    }

    @Override
    public void onSuccess(SolveQuestResponse solveQuestResponse) {
        WaypointDB waypointDB = this.getWaypoint(waypointId);
        // A missing waypoint skips everything, including the list refresh.
        if(waypointDB == null){
            return;
        }
        // The status and tries come from the server, but the check-out date is the local check
        // time.
        waypointDB.setStatus(solveQuestResponse.getStatus());
        waypointDB.setTries(solveQuestResponse.getTries());
        String serverMessage = solveQuestResponse.getServerMessage(getActivity());
        waypointDB.setQuestCheckOutDate(getCheckTime());
        postPassWaypoint(waypointDB, serverMessage);
        refreshWaypointList();
    }

    @Override
    public boolean onOfflineException(OfflineException offlineException) {
        // In forced-sync mode nothing is solved locally; only the base offline handling runs.
        if(EventPreference.getInstance().getEventResponse().forceToSyncWithServer()) {
            return super.onOfflineException(offlineException);
        }
        // solve the quest locally while offline
        if(EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(getActivity())) {
            WaypointDB waypointDB = this.getWaypoint(waypointId);
            if (waypointDB != null) {
                postPassWaypoint(waypointDB, OfflineUtil.solveQuest(TabtourApp.getAppContext(), waypointDB, getCheckTime()));
            }
        } else {
            Util.showAlertOkay(getActivity(), getActivity().getString(R.string.error_code_event_is_inactive), "");
        }
        // Reached on both branches, so the base offline handling always runs after the local
        // attempt.
        return super.onOfflineException(offlineException);
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        // The list is refreshed before the base error handling, which also reaches onAfterError.
        this.refreshWaypointList();
        super.onErrorResponse(errorResponse);
    }

    void hideWaypointDetailsView() {
        this.showWaypointDetailsView = false;
    }

    /**
     * Runs the shared tail of the success and offline paths, persisting the waypoint before any UI
     * feedback.
     */
    private void postPassWaypoint(WaypointDB waypointDB, String message) {
        QuestListPreference.INSTANCE.updateWaypointAfterSolving(waypointDB);
        // play Sound
        SoundUtil.createAndStartQuestSolvedSound(getActivity());

        // show alert
        if (showWaypointDetailsView) {
            // Alerts are chosen in this order: a non-empty message wins, then the after-answer
            // info for the waypoint, then the generic "waypoint passed" text.
            if (message != null && !message.isEmpty()) {
                Util.showAlertOkayWithoutTitle(getActivity(), message);
            } else {
                if(this.hasInfoAfterAnswer(waypointDB)){
                    showAfterAnswerText(waypointId, false);
                } else {
                    Util.showAlertOkayWithoutTitle(this.getActivity(), this.getActivity().getString(R.string.waypoint_passed));
                }
            }
        }
        // Called even when the alerts were suppressed, so subclasses always get this hook.
        updateViewAfterSolving(waypointId);
    }
}
