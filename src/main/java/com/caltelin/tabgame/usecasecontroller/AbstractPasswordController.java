package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;

import com.caltelin.tabgame.dialogs.AbstractUserInputDialog;
import com.caltelin.tabgame.dialogs.PasswordCheckInDialog;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.model.PasswordInformation;

/**
 * Abstract use case controller that checks whether an entered password is correct. If the password is not correct the user is informed and can
 * try to enter the password again until he stops the attempt. If the password is correct a new use case is handled on subclasses (specified by
 * each subclass).
 */
public abstract class AbstractPasswordController extends AbstractDialogController<PasswordInformation> {

	private static final String LOG_TAG = AbstractPasswordController.class.getSimpleName();
	/**
	 * This is an Integer so that it stays null when no waypoint was given.
	 */
	private Integer waypointId;

	protected AbstractPasswordController(Activity activity) {
		super(activity);
	}

	protected AbstractPasswordController(Activity activity, int waypointId) {
		super(activity);
		this.waypointId = waypointId;
	}

	@Override
	protected AbstractUserInputDialog<PasswordInformation> createDialog() {
		return new PasswordCheckInDialog(getActivity());
	}

	public Integer getWaypointId() {
		return waypointId;
	}

	public void setWaypointId(Integer waypointId) {
		this.waypointId = waypointId;
	}

	@Override
	protected void resumeAfterInteraction(PasswordInformation dialogInputResult, boolean withPositiveOutcome) throws UseCaseControllerException,
			NoSDCardException {
		// A null input returns without calling super, so nothing is processed and
		// isInteractionFinished stays false.
		if (dialogInputResult == null) {
			return;
		}
		String evaluatedResult = evalPassword(dialogInputResult);
		// A wrong password opens a fresh retry dialog whose listener calls back into this method.
		// This repeats until the password is correct or the input is null.
		if (evaluatedResult == null || evaluatedResult.isEmpty()) {
			// password was wrong
			recreateDialog();
		} else {
			// Only the PasswordInformation is passed on. The evaluated result is not kept, so
			// subclasses must derive it again.
			super.resumeAfterInteraction(dialogInputResult, withPositiveOutcome);
		}
	}

	private void recreateDialog() {
		AbstractUserInputDialog<PasswordInformation> dialog = new PasswordCheckInDialog(getActivity(), true);
		dialog.show(new DialogSubmitListener());
	}

	/**
	 * Evaluate given password and get next waypoint id.
	 * 
	 * @param passwordInformation
	 *            Information regarding user input (password is included).
	 * @return Returns the next waypoint id/object or null or empty if the entered password is wrong.
	 */
	protected abstract String evalPassword(PasswordInformation passwordInformation);
}
