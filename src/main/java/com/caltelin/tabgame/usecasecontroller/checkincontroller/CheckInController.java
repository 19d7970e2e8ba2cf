/*
 * Sends a check-in for one waypoint to the server, picking the forced or the ordinary use case
 * from the stored event response, with the waypoint id and a check time as parameters. On success,
 * or when offline while the event still counts as active, the check-in date is stored on the
 * locally cached waypoint and the Quest screen is refreshed if it is the current activity. On an
 * error response the waypoint list is refreshed first. After that, certain server error values
 * send the user to login, mark the event inactive or close the current activity.
 */
package com.caltelin.tabgame.usecasecontroller.checkincontroller;

import android.app.Activity;
import android.util.Log;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.CheckInResponse;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.viewadapter.IParamsHolder;
import com.caltelin.tabgame.viewadapter.ParamsHolder;

import java.util.Map;

/**
 * When the user interacts with a spot and the spot is solved then call this useCase
 */
public class CheckInController extends AbstractServerRequestController<CheckInResponse> {

	/** LOG_TAG */
	private static final String LOG_TAG = CheckInController.class.getSimpleName();

	/** waypointId */
	private final int waypointId;

	public CheckInController(Activity activity, int waypointId) {
		super(activity);
		this.waypointId = waypointId;
	}

	@Override
	protected UseCase getUseCase() {
		// The forced variant is chosen whenever the event asks for server sync; onOfflineException
		// and getShowProgress depend on the same flag.
		boolean forceToSync = EventPreference.getInstance().getEventResponse().forceToSyncWithServer();
		return forceToSync ? UseCase.CHECKIN_WP_FORCE : UseCase.CHECKIN_WP;
	}

	@Override
	protected IParamsHolder getParamHolder() {
		IParamsHolder paramsHolder = new ParamsHolder<Activity>(getActivity());
		paramsHolder.setParameter("waypointID", String.valueOf(waypointId));
		// checkInOffline calls getCheckTime again when it stores the local date, so the stored
		// date comes from a second call, not from this parameter.
		String date = getCheckTime();
		paramsHolder.setParameter("date", date);
		return paramsHolder;
	}

	@Override
	public CheckInResponse createResponse(JsonObject jsonObject) {
		return new CheckInResponse(jsonObject);
	}

	@Override
	public void onSuccess(CheckInResponse response) {
        Log.e(LOG_TAG, "displayResponseContent: " + response);

        // The local date is stored before initView runs, so the view refresh happens after the
        // cached waypoint already holds its check-in date.
        checkInOffline();
        initView();
    }


    @Override
    public void onErrorResponse(ErrorResponse error) {
        // The waypoint list is refreshed first, and only then does the base class handle the
        // error.
        refreshWaypointList();
        super.onErrorResponse(error);
    }

    @Override
    protected void onAfterError(ErrorResponse errorResponse) {
        // The errors are matched by value, not key, and the first matching branch wins: a map
        // holding both max_points_reached and event_is_inactive only starts the login screen.
        Map<String, String> errors = errorResponse.getErrors();

        if (errors.containsValue("max_points_reached")) {
            LoginUtil.Companion.startLoginActivity(getActivity());

        } else if (errors.containsValue("event_is_inactive")) {
            // The event response may be absent here, in which case the inactive flag is simply not
            // set.
            if (null != EventPreference.getInstance().getEventResponse()) {
                EventPreference.getInstance().getEventResponse().setActive(false);
            }
        } else if (errors.containsValue("cant_play_again") || errors.containsValue("combat_spot_already_solved")) {
            finishCurrentActivity();
        }
    }

	@Override
	public boolean onOfflineException(OfflineException offlineException) {
		// With forced sync nothing is stored offline and the view is not refreshed; the base
		// handler alone decides the result.
		boolean isForced = EventPreference.getInstance().getEventResponse().forceToSyncWithServer();
		if (isForced) {
            return super.onOfflineException(offlineException);
        }
		// The returned flag says whether the event counts as active now; only then is the check-in
		// kept locally, otherwise the inactive message is shown in an alert.
		boolean isActive = EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(getActivity());
		if (isActive) {
			checkInOffline();
		} else {
			String errorMessage = getActivity().getResources().getString(R.string.error_code_event_is_inactive);
			Util.showAlertOkay(getActivity(), errorMessage, "");
		}
		// The view is refreshed in both branches, after any local check-in was stored.
		initView();
        return super.onOfflineException(offlineException);
    }

	/**
	 * Stores the check-in date locally if the waypoint is not checked in yet
	 */
	private void checkInOffline() {
		// A waypoint missing from the local cache ends the method without storing anything.
		WaypointDB waypoint = getWaypoint(waypointId);

		if (waypoint == null) {
			return;
		}
		Log.d(LOG_TAG, "--checkIn: " + waypoint.getCheckInTimeStamp());


        // A timestamp of zero or below means not yet checked in, so an existing check-in is never
        // overwritten and repeated calls keep the first date; the changed waypoint is written back
        // through QuestListPreference.
        if (waypoint.getCheckInTimeStamp() <= 0) {
            waypoint.setQuestCheckinDate(getCheckTime());
            QuestListPreference.INSTANCE.updateWaypoint(waypoint);
        }
	}

	// refresh the quest view for this waypoint
	private void initView() {
		WaypointDB waypoint = getWaypoint(waypointId);

		if (waypoint == null) {
			return;
		}

		// The globally current activity is used, not this controller's activity, and it is updated
		// only when it is a Quest.
		Activity currentActivity = TabtourApp.getCurrentActivity();

		if (currentActivity instanceof Quest) {
			((Quest) currentActivity).updateView(waypointId, true);
		}
	}

	@Override
	public boolean getShowProgress() {
		// Progress is shown unless the chosen use case is sent lazily, so the forced and ordinary
		// variants can behave differently here.
		UseCase useCase = getUseCase();
		return !useCase.getLazySending();
	}
}

/* End of CheckInController */
