package com.caltelin.tabgame.exceptions;

/**
 * A QR code that names no waypoint; an empty message means a silent failure.
 */
public class InvalidQRCodeException extends Exception {

    /**
     * Checked, so every scan path has to handle or declare it.
     */
    public InvalidQRCodeException(String message) {
        super(message);
    }
}
