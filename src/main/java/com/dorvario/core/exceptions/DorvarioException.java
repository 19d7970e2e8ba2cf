/*
 * Abstract checked base for the app's exceptions; its three constructors pass a message, a cause
 * or both straight to Exception.
 */
package com.dorvario.core.exceptions;

public abstract class DorvarioException extends Exception {

    private static final long serialVersionUID = -2321388588736067260L;

    public DorvarioException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DorvarioException(String detailMessage) {
        super(detailMessage);
    }

    public DorvarioException(Throwable throwable) {
        super(throwable);
    }

}
