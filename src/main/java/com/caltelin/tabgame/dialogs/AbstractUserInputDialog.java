package com.caltelin.tabgame.dialogs;

/**
 * A dialog that asks the user for input of type T and hands it to the listener.
 */
public abstract class AbstractUserInputDialog<T> {

	/**
	 * The listener gets the input, or null when the user cancels.
	 */
	public abstract void show(OnSubmitListener<T> onSubmitListener);
}
