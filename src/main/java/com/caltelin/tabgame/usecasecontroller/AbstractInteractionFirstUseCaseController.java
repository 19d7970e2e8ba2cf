package com.caltelin.tabgame.usecasecontroller;

import android.app.Activity;
import android.util.Log;

import com.caltelin.tabgame.exceptions.NoSDCardException;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;

/**
 * UseCaseController that shows a dialog as first interaction with the user. The result is passed to the method {@link #processInteractionOutcome(Object)}
 * and subclasses will probably implement a hand off to the next controller in the method {@link #postUserInteraction()}
 */
public abstract class AbstractInteractionFirstUseCaseController<IO> extends AbstractUseCaseController {

	private static final String LOG_TAG = AbstractInteractionFirstUseCaseController.class.getSimpleName();
	private IO interactionOutcome;
	private boolean interactionFinished;

	protected AbstractInteractionFirstUseCaseController(Activity activity) {
		super(activity);
	}

	/**
	 * Interactions can be executed before work.
	 */
	@Override
	protected final void doWork() {};

	/**
	 * Extends the method with a regular call of the method {@link #doUserInteraction()}.
	 */
	@Override
	protected void preExecute() throws UseCaseControllerException {
		super.preExecute();
		// execute returns right after this, because doWork and postExecute are empty. The flag
		// stays false until the interaction later calls resumeAfterInteraction.
		interactionFinished = false;
		doUserInteraction();
	}

	/**
	 * The methods {@link #resumeAfterInteraction(Object, boolean)} and {@link #postUserInteraction()} will be excecuted after the
	 * ordinary {@link #postExecute()} method. This can be used by subclasses to
	 * preclude calling methods of use case controllers that should be executed before the user interaction.
	 */
	@Override
	protected final void postExecute() {}

	/**
	 * Should exexute user interaction and place the result by the method {@link #resumeAfterInteraction(Object, boolean)}, that results in a call of
	 * the methods {@link #processInteractionOutcome(Object)} and {@link #postUserInteraction()}
	 * 
	 * @throws UseCaseControllerException
	 */
	protected abstract void doUserInteraction() throws UseCaseControllerException;

	/**
	 * Should check and save the result(s) of the interaction in order to process the result in the method {@link #postUserInteraction()}
	 * use the getter methods from the set.
	 * E.g. subclasses might either remember the outcome e.g. as integer return value, or they might notify an use-case controller of their
	 * operation. E.g. do resumption after OK.
	 * 
	 * @param dialogInputResult
	 * @throws UseCaseControllerException
	 * @throws NoSDCardException
	 */
	protected void processInteractionOutcome(IO dialogInputResult) throws UseCaseControllerException, NoSDCardException {

	}

	/**
	 * If subclasses need additional work after the user interaction is finished, e.g. updating views, they usually should overwrite this method
	 * and not {@link #postUserInteraction()} (that should better be used for executing use-case controllers).
	 * 
	 * @throws UseCaseControllerException
	 *             standard exception during execution of a use case controller
	 */
	protected void doWorkAfterUserInteraction() throws UseCaseControllerException {}

	/**
	 * If subclasses need additional work after the user interaction is finished, e.g. updating views, they usually should overwrite
	 * the method {@link #doWorkAfterUserInteraction()} (that should better be used) and not this method
	 * 
	 * @throws UseCaseControllerException
	 *             standard exception during execution of a use case controller
	 */
	protected void postUserInteraction() throws UseCaseControllerException {
		// The deferred base postExecute runs here. Overrides that don't call super, as the AR and
		// QR controllers do, skip it.
		super.postExecute();
	}

	/**
	 * should be called by the dialog listeners, when the user interaction was submitted, so that the processing will be continued.
	 * 
	 * @param dialogInputResult
	 *            result of the dialog input
	 * @param withPositiveOutcome
	 *            result if the user action that started the interaction is aborted or not
	 * @throws UseCaseControllerException
	 *             means that the processing has to be stopped
	 * @throws NoSDCardException
	 *             means that the processing has to be stopped because there is currently no SD card inserted
	 */
	protected void resumeAfterInteraction(IO dialogInputResult, boolean withPositiveOutcome) throws UseCaseControllerException, NoSDCardException {
		// The outcome and the flag are set first, even for a negative outcome.
		interactionOutcome = dialogInputResult;
		interactionFinished = true;
		// This runs for both outcomes. An exception thrown here skips the follow-up steps.
		processInteractionOutcome(dialogInputResult);

		if (withPositiveOutcome) {
			// doWorkAfterUserInteraction always runs before postUserInteraction.
			doWorkAfterUserInteraction();
			Log.d(LOG_TAG, "#doWorkAfterUserInteraction() done");
			postUserInteraction();
			Log.d(LOG_TAG, "#postUserInteraction() done");
		}
	}

	protected IO getInteractionOutcome() {
		return interactionOutcome;
	}

	protected boolean isInteractionFinished() {
		return interactionFinished;
	}
}
