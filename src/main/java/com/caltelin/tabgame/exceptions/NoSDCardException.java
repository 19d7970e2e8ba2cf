package com.caltelin.tabgame.exceptions;

/**
 * Processing has to stop because there is currently no SD card inserted.
 */
public class NoSDCardException extends Exception {

    /**
     * Checked, so every caller doing storage work must handle it.
     */
    public NoSDCardException(String message) {
        super(message);
    }
}
