/*
 * Shared check-in flow. The constructor asks the subclass once for its controller through
 * createController, passing the activity and the waypoint looked up by id, and keeps it for the
 * listener's lifetime. A click is refused with an alert while the event is inactive. Otherwise
 * startController vibrates and runs the controller, showing any UseCaseControllerException as an
 * error alert. Subclasses can override startController to add checks and then call super.
 */
package com.caltelin.tabgame.listeners;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;

/**
 * Abstract class for check-in listeners; subclasses supply the controller.
 */
public abstract class AbstractQuestCheckInClickListener extends BaseQuestClickListener {

    private static final String LOG_TAG = AbstractQuestCheckInClickListener.class.getCanonicalName();

    private final IUseCaseController controller;

    protected AbstractQuestCheckInClickListener(Integer waypointId, Activity activity) {
        super(waypointId, activity);
        // createController runs before subclass constructors, so overrides must not rely on
        // subclass fields.
        controller = createController(getActivity(), getWaypoint());
    }

    protected IUseCaseController getController() {
        return controller;
    }

    /**
     * Creates a IUseCaseController
     */
    protected abstract IUseCaseController createController(Activity activity, WaypointDB waypoint);

    @Override
    public void onClick(View v) {
        if (!eventIsActive()) {
            Util.showAlertOkay(getActivity(), getActivity().getString(R.string.error_code_event_is_inactive), "");
            return;
        }
        startController();
    }

    protected void startController() {
        try {
            Util.singleButtonVibration(getActivity());

            // If createController returned null, a click only produces the vibration.
            if (controller != null) {
                controller.execute();
            }
        } catch (UseCaseControllerException e) {
            Util.showErrorAlert(e, getActivity());
        }
    }

}
