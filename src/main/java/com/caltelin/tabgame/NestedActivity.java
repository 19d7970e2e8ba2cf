package com.caltelin.tabgame;

import android.content.Intent;

import java.io.Serializable;

/**
 * Screen started by a use-case controller that hands its outcome back to that controller. The controller's
 * {@link ActivityResultHandler} comes in the starting intent and goes back, with the outcome, in the result intent;
 * {@link BaseActivity#onActivityResult} passes the outcome to it.
 *
 * @param <O> the outcome
 */
public abstract class NestedActivity<O extends Serializable> extends BaseActivity {

	/**
	 * Receives the outcome of a nested activity. It travels in intents, so it must be serializable.
	 */
	public interface ActivityResultHandler<AO extends Serializable> extends Serializable {

		/**
		 * Derived from the class name so the keys do not clash with other extras.
		 */
		String INTENT_KEY = ActivityResultHandler.class.getName();
		String INTENT_OUTCOME_KEY = INTENT_KEY + ".outcome";

		void onActivityFinished(int resultCode, AO outcome);
	}

	/**
	 * Finishes this screen and returns the outcome with the result handler it was started with.
	 */
	protected void finishWithOutcome(int resultCode, O outcome) {
		Intent result = new Intent();
		// The handler from the starting intent is passed back unchanged. This is how
		// onActivityResult knows which controller gets the outcome.
		result.putExtra(ActivityResultHandler.INTENT_KEY, getIntent().getSerializableExtra(ActivityResultHandler.INTENT_KEY));
		result.putExtra(ActivityResultHandler.INTENT_OUTCOME_KEY, outcome);
		setResult(resultCode, result);
		finish();
	}

	@Override
	protected String getActivityTitle() {
		return "";
	}
}
