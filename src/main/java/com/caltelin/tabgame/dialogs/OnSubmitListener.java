package com.caltelin.tabgame.dialogs;

/**
 * Receives what the user entered in a dialog; null means the dialog was cancelled.
 */
public interface OnSubmitListener<T> {

	/**
	 * The input may be null after a cancel, so implementations must handle null.
	 */
	void submitSolutionDialog(T input);
}
