package com.dorvario.core.callbacks;

/**
 * Single-method callback that hands one value of type T, possibly null, to the receiver.
 */
public interface CallbackAny<T> {
    /**
     * Receivers must handle a null value.
     */
    void call(T value);
}
