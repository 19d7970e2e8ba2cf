/*
 * Runs a waypoint pass for automatic check-ins, without the result popups a manual pass shows. It
 * hides the base class's result alert, then vibrates, opens the waypoint info dialog and, if a
 * callback is set, reloads the waypoint list. A static list shared by every instance keeps the
 * same waypoint from being sent twice. Callers reserve a waypoint through isCheckinAllowed, and a
 * server error or client exception releases it again so a later check-in can retry.
 */
package com.caltelin.tabgame.usecasecontroller.solveinfocontroller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;

public class AutoCheckInController extends WaypointPassController {
    private static final String LOG_TAG = AutoCheckInController.class.getSimpleName();
    private IWaypointResponseCallback waypointListClb = null;
    private final Integer waypointId;
    /**
     * Static, so the guard spans every instance of this controller; membership is decided by
     * WaypointDB equality through contains and remove.
     */
    private static ArrayList<WaypointDB> lastSentWaypoints = new ArrayList<>();

    public AutoCheckInController(Activity activity, Integer waypointId) {
        super(activity, waypointId);
        this.waypointId = waypointId;
    }
    @Override
    public boolean onOfflineException(OfflineException e) {
        hideWaypointDetailsView();//we have to disable popups in the offline status
        boolean r = super.onOfflineException(e);
        // Runs even when the base class did not solve the waypoint offline, because sync was
        // forced or the event is inactive.
        postAutoCheckin();
        return r;
    }

    @Override
    public void onSuccess(SolveQuestResponse response) {
        hideWaypointDetailsView();//we have to disable popups in this context
        super.onSuccess(response);
        // Runs even if the base onSuccess returned early because the waypoint was missing from the
        // store.
        postAutoCheckin();
    }

    @Override
    public void onErrorResponse(ErrorResponse errorResponse) {
        super.onErrorResponse(errorResponse);
        onError();
    }

    @Override
    public void onException(ClientException clientException) {
        // Only releases the reservation, so the same waypoint can be checked in again.
        onError();
    }

    public void setWaypointListClb(IWaypointResponseCallback waypointListClb) {
        this.waypointListClb = waypointListClb;
    }

    /**
     * Checks and reserves in one step: the first call for a waypoint records it and returns true,
     * and later calls return false until onError removes it.
     */
    public boolean isCheckinAllowed(){
        if(!lastSentWaypoints.contains(getWaypoint(waypointId))){
            lastSentWaypoints.add(getWaypoint(waypointId));
            return true;
        }
        return false;
    }

    protected void onError() {
        lastSentWaypoints.remove(getWaypoint(waypointId));
    }

    private void postAutoCheckin() {
        Log.i(LOG_TAG, "Passed waypoint with id: " + waypointId);
        Util.singleVibration(getActivity(), Constants.VIBRATION_AUTO_CHECKIN);
        Util.showWaypointInfoDialog(waypointId);
        // The list reload happens only when a callback was set through setWaypointListClb, and it
        // uses LoadListIfEmpty.
        if(waypointListClb != null){
            QuestListPreference.INSTANCE.retrieveWaypointList(getActivity(), LoadingBehavior.LoadListIfEmpty, waypointListClb);
        }
    }

    @Override
    protected WaypointDB getWaypoint(int waypointId) {
        return QuestListPreference.INSTANCE.getWaypoint(waypointId);
    }

    @Override
    public void updateViewAfterSolving(Integer solvedWaypointId) {
        // do nothing
    }
}
