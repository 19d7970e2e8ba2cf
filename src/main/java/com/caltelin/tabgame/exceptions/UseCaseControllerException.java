package com.caltelin.tabgame.exceptions;

import com.dorvario.core.exceptions.ControllerException;

/**
 * A use case controller could not go on; the message is shown to the user.
 */
public class UseCaseControllerException extends ControllerException {

    /**
     * The message must be readable by the user, since it is shown.
     */
    public UseCaseControllerException(String message) {
        super(message);
    }
}
