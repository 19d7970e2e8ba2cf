package com.dorvario.client.callbacks;

/**
 * Receives the response of a request, or null when the request failed or went offline.
 */
public interface CallbackResponse<T> {
    /**
     * Implementations must check for null before reading the response.
     */
    void call(T response);
}
