package com.dorvario.client.responses;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A refused request: its "errors" object maps request parameter names to error codes, e.g.
 * {"success":0,"errors":{"email":"email_taken"}}. A reply without errors gives an empty map.
 */
public class ErrorResponse extends CoreResponse {

    /**
     * Keeps the fields in the order the server sent them.
     */
    private final Map<String, String> errors = new LinkedHashMap<>();

    public ErrorResponse(JsonObject json) {
        super(json);
        // An "errors" value that is not an object is ignored, which leaves the map empty.
        if (json != null && json.has("errors") && json.get("errors").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("errors").entrySet()) {
                // A non-primitive value such as a nested object makes getAsString throw, and the
                // constructor with it.
                errors.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    public Map<String, String> getErrors() {
        return errors;
    }
}
