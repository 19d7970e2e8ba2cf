package com.dorvario.websocket.interfaces;

/**
 * Told when the socket connects and when it drops.
 */
public interface ISocketConnectionHandler {
    /**
     * Pairs with onClose; handlers should expect both calls.
     */
    void onOpen();

    void onClose();
}
