/*
 * Single-method callback that receives one value of type T.
 */
package com.dorvario.core.callbacks;

public interface CallbackGeneric<T> {
    void call(T object);
}
