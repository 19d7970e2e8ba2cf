package com.dorvario.websocket.interfaces;

import org.json.JSONObject;

/**
 * Receives every text frame of the socket, already parsed into a JSON object.
 */
public interface IOnSocketMessage {
    /**
     * Called once per text frame; the receiver reads the frame's fields itself.
     */
    void onTextMessage(JSONObject json);
}
