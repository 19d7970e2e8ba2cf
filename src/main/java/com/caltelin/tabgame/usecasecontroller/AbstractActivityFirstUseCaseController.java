package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.caltelin.tabgame.NestedActivity;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * UseCaseController that starts an activity as first interaction with user. The result is passed to the
 * method {@link #processInteractionOutcome(Serializable)} and subclasses will probably implement a handoff to the
 * next controller in the method {@link #postUserInteraction()}
 * 
 * @param <NAE>
 *            Interface or abstract superclass of the nested activity.
 * @param <NA>
 *            must be a subclass or implementation of the type <NAE>.
 * @param <AO>
 *            must implement the interface {@link Serializable} in order to transfer the outcome via
 *            intent's extras.
 */
public abstract class AbstractActivityFirstUseCaseController<NAE, NA extends NAE, AO extends Serializable> extends AbstractInteractionFirstUseCaseController<AO> {

	private static final String LOG_TAG = AbstractActivityFirstUseCaseController.class.getSimpleName();
	private int activityResultCode;
	private AO activityOutcome;

	protected AbstractActivityFirstUseCaseController(Activity activity) {
		super(activity);
	}

	protected AO getActivityResult() {
		return activityOutcome;
	}

	protected int getActivityResultCode() {
		return activityResultCode;
	}

	/**
	 * Starts the activity specified in the {@link #getActivityClass()} method.
	 */
	@Override
	protected void doUserInteraction() throws UseCaseControllerException {
		Intent intent = new Intent(getActivity().getApplicationContext(), getActivityClass());
		setActivityExtras(intent);

		// The handler travels inside the intent. It is how the launched activity's result gets
		// back to this controller.
		intent.putExtra(NestedActivity.ActivityResultHandler.class.getName(), getActivityResultHandler());

		getActivity().startActivityForResult(intent, getActivityRequestCode());
	}

	/**
	 * @return the handler can be overwritten in order to change the default behavior in the method onActivityFinished.
	 */
	protected NestedActivity.ActivityResultHandler<AO> getActivityResultHandler() {
		return new DefaultActivityResultHandler<AO>(this);
	}

	/**
	 * This method should be overridden by subclasses to start a specific activity.
	 */
	protected abstract Class<NA> getActivityClass();

	/**
	 * Override to add custom extras to the Intent.
	 * 
	 * @param intent
	 *            The Intent which will be used to launch a new activity.
	 */
	protected void setActivityExtras(Intent intent) {}

	/**
	 * @param resultCode
	 *            result code transmitted by the last activity launched
	 * @return true if this use-case controller has to be resumed regularly.
	 */
	protected boolean processingHasToBeContinued(int resultCode) {
		// Only RESULT_OK runs doWorkAfterUserInteraction and postUserInteraction. Other codes
		// still reach processInteractionOutcome.
		return Activity.RESULT_OK == resultCode;
	}

	/**
	 * @return request code for starting activity.
	 */
	protected int getActivityRequestCode() {
		// Every controller uses request code 0 unless it overrides this.
		return 0;
	}

	private static class DefaultActivityResultHandler<AO extends Serializable> implements NestedActivity.ActivityResultHandler<AO> {

		private static final long serialVersionUID = -5606126588478500905L;
		/**
		 * The controller lives in a static map under the handler's key, not in a field, so
		 * serializing the handler never carries the controller; the key finds it again, and it is
		 * dropped once its result has come.
		 */
		private static final Map<String, AbstractActivityFirstUseCaseController<?, ?, ?>> ctrls = Collections.synchronizedMap(new HashMap<String, AbstractActivityFirstUseCaseController<?, ?, ?>>());
		private final String key = UUID.randomUUID().toString();

		private DefaultActivityResultHandler(AbstractActivityFirstUseCaseController<?, ?, AO> ctrl) {
			ctrls.put(key, ctrl);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onActivityFinished(int resultCode, AO outcome) {
			Log.v(LOG_TAG + " onActivityFinished", String.valueOf(resultCode));
			AbstractActivityFirstUseCaseController<?, ?, AO> ctrl = (AbstractActivityFirstUseCaseController<?, ?, AO>) ctrls.remove(key);
			// none after the process was recreated: no controller waits for this result
			if (ctrl == null) {
				return;
			}

			// These are stored before resuming so that processInteractionOutcome can check
			// getActivityResultCode.
			ctrl.activityResultCode = resultCode;
			ctrl.activityOutcome = outcome;

			try {
				ctrl.resumeAfterInteraction(outcome, ctrl.processingHasToBeContinued(resultCode));
			} catch (UseCaseControllerException e) {
				Util.showErrorAlert(e, ctrl.getActivity());
			} catch (NoSDCardException e) {
				Util.showErrorAlert(e, ctrl.getActivity());
			}
		}
	};
}
