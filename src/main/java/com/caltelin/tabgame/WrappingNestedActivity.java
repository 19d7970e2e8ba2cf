package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Nested activity that wraps another activity: it starts that activity for result at once and turns its result
 * into the outcome for the use-case controller. Without an outcome it finishes as cancelled.
 *
 * @param <O> the outcome
 */
public abstract class WrappingNestedActivity<O extends Serializable> extends NestedActivity<O> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// after a recreation the wrapped activity is running already
		if (savedInstanceState == null) {
			startWrappedActivity();
		}
	}

	/**
	 * Starts the wrapped activity for result.
	 */
	protected abstract void startWrappedActivity();

	/**
	 * @return the outcome of the wrapped activity's result, null when it has none
	 */
	protected abstract O createOutcome(int requestCode, int resultCode, Intent data);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This is called for every result, so createOutcome must check the request code itself.
		O outcome = createOutcome(requestCode, resultCode, data);
		// A null outcome finishes the screen as RESULT_CANCELED with no outcome.
		finishWithOutcome(outcome != null ? RESULT_OK : RESULT_CANCELED, outcome);
	}
}
