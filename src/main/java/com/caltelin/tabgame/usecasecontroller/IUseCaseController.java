package com.caltelin.tabgame.usecasecontroller;

import com.caltelin.tabgame.exceptions.UseCaseControllerException;

/**
 * One user action, run from start to end by {@link #execute()}.
 */
public interface IUseCaseController {

	/**
	 * Failures reach the caller as UseCaseControllerException; nothing is returned.
	 */
	void execute() throws UseCaseControllerException;
}
