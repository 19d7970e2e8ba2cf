/*
 * Checked exception for controller-level failures; each constructor hands its message, its cause
 * or both unchanged to the shared abstract base.
 */
package com.dorvario.core.exceptions;

public class ControllerException extends DorvarioException {

    private static final long serialVersionUID = -171079012532524293L;

    public ControllerException(String string, Throwable e) {
        super(string, e);
    }

    public ControllerException(String string) {
        super(string);
    }

    public ControllerException(Throwable e) {
        super(e);
    }

}
