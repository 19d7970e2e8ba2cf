package com.dorvario.client.responses;

import com.dorvario.client.interfaces.Response;
import com.google.gson.JsonObject;

/**
 * A server reply as the JSON object it came in.
 */
public class CoreResponse implements Response {

    private final JsonObject json;

    /**
     * json may be null, and getJson then returns null.
     */
    public CoreResponse(JsonObject json) {
        this.json = json;
    }

    public JsonObject getJson() {
        return json;
    }
}
