package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;

import com.caltelin.tabgame.dialogs.AbstractUserInputDialog;
import com.caltelin.tabgame.dialogs.OnSubmitListener;
import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.system.Util;

/**
 * UseCaseController that shows an ordinary dialog as first interaction with the user.
 * The result is passed to the method {@link #processInteractionOutcome(Object)}
 * and subclasses will probably implement a handoff to the next controller in the method {@link #postUserInteraction()}
 */
public abstract class AbstractDialogController<IO> extends AbstractInteractionFirstUseCaseController<IO> {

	private static final String LOG_TAG = AbstractDialogController.class.getSimpleName();

	protected AbstractDialogController(Activity activity) {
		super(activity);
	}

	@Override
	protected void doUserInteraction() {
		AbstractUserInputDialog<IO> d = createDialog();
		// The listener is an inner class, so the submitted result returns to this controller
		// instance.
		d.show(new DialogSubmitListener());
	}

	protected abstract AbstractUserInputDialog<IO> createDialog();

	class DialogSubmitListener implements OnSubmitListener<IO> {
		@Override
		public void submitSolutionDialog(IO dialogInputResult) {
			try {
				// A null input counts as a negative outcome. It is stored and passed to
				// processInteractionOutcome, but postUserInteraction does not run.
				resumeAfterInteraction(dialogInputResult, (dialogInputResult != null));
			} catch (UseCaseControllerException e) {
				// Unlike the activity-result path, the alert here is shown without passing an
				// activity.
				Util.showErrorAlert(e);
			} catch (NoSDCardException e) {
				Util.showErrorAlert(e);
			}
		}
	};

}
