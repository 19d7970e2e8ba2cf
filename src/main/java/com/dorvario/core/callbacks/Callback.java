package com.dorvario.core.callbacks;

/**
 * Single-method callback without a value.
 */
public interface Callback {
    /**
     * Carries no result; receivers that need an outcome take CallbackAny or CallbackMsg.
     */
    void call();
}
