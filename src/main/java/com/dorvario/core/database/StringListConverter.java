/*
 * Converts a string list to and from one JSON text column for ObjectBox; a null list or a null
 * column value maps to null in both directions.
 */
package com.dorvario.core.database;

import android.util.Log;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringListConverter implements PropertyConverter<ArrayList<String>, String> {

    private final static String LOG_TAG = StringListConverter.class.getName();

    // The list is stored as a JSON object holding the values under the key "array".

    @Override
    public ArrayList<String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        try {
            // Malformed text or a missing "array" key ends reading in the catch below, which
            // returns the values read so far (an empty list if none), not null.
            JSONArray array = new JSONObject(databaseValue).getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                // getString turns non-string elements such as numbers into their text form rather
                // than failing.
                result.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        return result;
    }

    @Override
    public String convertToDatabaseValue(ArrayList<String> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        // Example: ["a", "b"] is written as {"array":["a","b"]}.
        JSONArray array = new JSONArray(entityProperty);
        JSONObject result = new JSONObject();
        try {
            result.put("array", array);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
        return result.toString();
    }
}
