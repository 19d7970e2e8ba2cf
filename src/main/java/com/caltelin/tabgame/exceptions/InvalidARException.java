package com.caltelin.tabgame.exceptions;

/**
 * An AR scan result that names no waypoint; an empty message means a silent failure.
 */
public class InvalidARException extends Exception {

    /**
     * Checked, so every scan path has to handle or declare it.
     */
    public InvalidARException(String message) {
        super(message);
    }
}
