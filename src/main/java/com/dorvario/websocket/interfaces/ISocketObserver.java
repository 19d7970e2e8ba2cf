package com.dorvario.websocket.interfaces;

/**
 * Something that passes incoming socket messages on to registered listeners.
 */
public interface ISocketObserver {
    void registerSocketMessageListener(IOnSocketMessage listener);

    /**
     * Pair each register with an unregister, or the observer keeps the listener.
     */
    void unregisterSocketMessageListener(IOnSocketMessage listener);
}
