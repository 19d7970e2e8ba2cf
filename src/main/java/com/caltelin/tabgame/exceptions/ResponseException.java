package com.caltelin.tabgame.exceptions;

/**
 * A server response lacks a value or holds one that cannot be read. Unchecked: responses are
 * built without try/catch, and parsers catch it per entry.
 */
public class ResponseException extends RuntimeException {

    public ResponseException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying read error as cause, for the log.
     */
    public ResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
