package com.dorvario.core.callbacks;

/**
 * Single-method callback that hands a message, possibly null, to the receiver.
 */
public interface CallbackMsg {
    /**
     * Receivers must handle a null message.
     */
    void call(String msg);
}
