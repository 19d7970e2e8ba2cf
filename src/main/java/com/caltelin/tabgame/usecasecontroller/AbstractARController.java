/*
 * Launches the ScanAR activity with the allowed ids as an extra and, when it returns RESULT_OK,
 * turns its ScanAROutcome into an ARO object through the subclass's parseAROutcome. The object is
 * kept in a field, and after a positive interaction postUserInteraction hands it to
 * executeSuccessorController. A parse error with a message shows an alert. A null result or an
 * error with an empty message stays silent, and no successor runs when the stored object is null.
 */
package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.ScanAR;
import com.caltelin.tabgame.ScanAROutcome;
import com.caltelin.tabgame.WrappingNestedActivity;
import com.caltelin.tabgame.exceptions.InvalidARException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;

public abstract class AbstractARController<ARO> extends AbstractActivityFirstUseCaseController<WrappingNestedActivity, ScanAR, ScanAROutcome> {
	private static final String LOG_TAG = AbstractARController.class.getSimpleName();
	private ArrayList<String> allowedElements;
	private ARO arObject;
	/**
	 * String resource shown with a parse error that carries a message; subclasses may assign a
	 * different one.
	 */
	protected int errorMsgResource = R.string.ar_waypoint_not_found;

	protected AbstractARController(Activity activity) {
		super(activity);
	}

	protected AbstractARController(Activity activity, ArrayList<String> allowedElements) {
		super(activity);
		this.allowedElements = allowedElements;
	}

	protected void setAllowedElements(ArrayList<String> allowedElements) {
		this.allowedElements = allowedElements;
	}

	@Override
	protected Class<ScanAR> getActivityClass() {
		return ScanAR.class;
	}

	@Override
	protected void setActivityExtras(Intent intent) {
		intent.putStringArrayListExtra("PARAM_ALLOWED_IDs", allowedElements);
		super.setActivityExtras(intent);
	}

	@Override
	protected void processInteractionOutcome(ScanAROutcome outcome) {
		// Any result code other than RESULT_OK skips parsing entirely.
		if (Activity.RESULT_OK != getActivityResultCode()) {
			return;
		}
		try {
			arObject = parseAROutcome(outcome);
			if (arObject == null) {
				// A null result becomes an exception with an empty message, so it leaves through
				// the catch below without an alert.
				throw new InvalidARException("");
			}
		} catch (InvalidARException e) {
			if (!e.getMessage().equals("")) {
				Util.showErrorAlert(errorMsgResource, e, getActivity());
			}
		}
	}

	protected abstract ARO parseAROutcome(ScanAROutcome outcome) throws InvalidARException;

	private ARO getARObject() {
		return arObject;
	}

	@Override
	protected void postUserInteraction() throws UseCaseControllerException {
		ARO arObject = getARObject();
		if (arObject == null) {
			return;
		}
		// Reached only after resumeAfterInteraction got a positive outcome, which by default means
		// the scan returned RESULT_OK.
		executeSuccessorController(arObject);
	}

	protected abstract void executeSuccessorController(ARO arObject) throws UseCaseControllerException;
}
