package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;

public abstract class AbstractUseCaseController implements IUseCaseController {

	private static final String LOG_TAG = AbstractUseCaseController.class.getSimpleName();
	private Activity activity;

	protected AbstractUseCaseController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The steps run in a fixed order. An exception in any step skips the later steps and their log
	 * lines.
	 */
	@Override
	public void execute() throws UseCaseControllerException {
		preExecute();
		Log.d(LOG_TAG, this.getClass().getSimpleName() + "#preExecute() done");
		doWork();
		Log.d(LOG_TAG, this.getClass().getSimpleName() + "#doWork() done");
		postExecute();
		Log.d(LOG_TAG, this.getClass().getSimpleName() + "#postExecute() done");
	}

	/**
	 * The use case controllers main work should be done here. That means most logic should returned either directly the result, which is than further
	 * processed in the method
	 * {@link #postExecute()}, or a later executed use case controller that will be put in the postExecute()-method.
	 * 
	 * @throws UseCaseControllerException
	 */
	protected abstract void doWork() throws UseCaseControllerException;

	/**
	 * Methods that should be called before the main work of a use case controller can be executed (that is done in the method {@link #doWork()}).
	 * 
	 * @throws UseCaseControllerException
	 */
	protected void preExecute() throws UseCaseControllerException {

	}

	/**
	 * @throws UseCaseControllerException
	 */
	protected void postExecute() throws UseCaseControllerException {

	}

	protected Activity getActivity() {
		return activity;
	}

	protected View getDecorView() {
		// This needs an activity whose window exists.
		return getActivity().getWindow().getDecorView();
	}

	/**
	 * Waypoints are read from the QuestListPreference singleton, not from the activity.
	 */
	protected WaypointDB getWaypoint(int wayPointID) {
		return QuestListPreference.INSTANCE.getWaypoint(wayPointID);
	}

}
