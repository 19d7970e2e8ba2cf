package com.caltelin.tabgame.response;

import com.caltelin.tabgame.exceptions.ResponseException;
import com.dorvario.client.interfaces.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Base of the responses of the form {"success":1,"data":{...}}, with helpers to read their values.
 * The helpers without a default throw a ResponseException when the value is missing or unreadable.
 */
public class SuccessResponse implements Response {

    private static final String DATA = "data";

    private final JsonObject json;

    public SuccessResponse(JsonObject json) {
        this.json = json;
    }

    /**
     * The whole response as received; a new response built from it is the same response.
     */
    public JsonObject getJson() {
        return json;
    }

    /**
     * The "data" object, or null.
     */
    public JsonObject getDataElement() {
        return getChild(json, DATA);
    }

    /**
     * The object under the key, or null when there is none or the value is no object.
     */
    protected JsonObject getChild(JsonObject parent, String key) {
        // A null parent gives null, so calls like getChild(getDataElement(), ...) still run when
        // "data" is missing.
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * The array under the key, or null when there is none or the value is no array.
     */
    protected JsonArray getArray(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    protected String getString(JsonObject parent, String key) {
        // Numbers and booleans come back as their text, e.g. 5 gives "5" and true gives "true".
        return value(parent, key).getAsString();
    }

    protected int getInt(JsonObject parent, String key) {
        JsonElement element = value(parent, key);
        try {
            // Gson also reads numbers sent as text, e.g. "12". Other text throws
            // NumberFormatException, which becomes a ResponseException naming the key.
            return element.getAsInt();
        } catch (NumberFormatException e) {
            throw unreadable(key, e);
        }
    }

    /**
     * The default when the key is missing or null.
     */
    protected Integer getInt(JsonObject parent, String key, Integer defaultValue) {
        JsonElement element = parent == null ? null : parent.get(key);
        // The default covers only a missing or null value. A value that is present but unreadable
        // still throws.
        return element == null || element.isJsonNull() ? defaultValue : Integer.valueOf(getInt(parent, key));
    }

    protected long getLong(JsonObject parent, String key) {
        JsonElement element = value(parent, key);
        try {
            return element.getAsLong();
        } catch (NumberFormatException e) {
            throw unreadable(key, e);
        }
    }

    protected double getDouble(JsonObject parent, String key) {
        JsonElement element = value(parent, key);
        try {
            return element.getAsDouble();
        } catch (NumberFormatException e) {
            throw unreadable(key, e);
        }
    }

    /**
     * Takes true/false as well as 0/1, as number or as text.
     */
    protected boolean getBoolean(JsonObject parent, String key) {
        JsonElement element = value(parent, key);
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        String text = element.getAsString();
        // Examples: 1, "1", true and "TRUE" give true; 0 and "false" give false; 2 or "yes" throw.
        if (text.equals("1") || text.equalsIgnoreCase("true")) {
            return true;
        }
        if (text.equals("0") || text.equalsIgnoreCase("false")) {
            return false;
        }
        throw unreadable(key, null);
    }

    private JsonElement value(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        if (element == null || element.isJsonNull()) {
            throw new ResponseException("Missing value " + key);
        }
        // Objects and arrays are refused here, so the getAs calls above only ever see primitives.
        if (!element.isJsonPrimitive()) {
            throw unreadable(key, null);
        }
        return element;
    }

    private ResponseException unreadable(String key, Throwable cause) {
        return new ResponseException("Unreadable value " + key, cause);
    }
}
