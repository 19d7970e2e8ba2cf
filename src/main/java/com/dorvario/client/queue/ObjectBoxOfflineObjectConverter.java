/*
 * Turns a map of string keys and values into the text of one JSON object for the database, and
 * reads it back by walking the object's keys and copying each value into a new HashMap.
 */
package com.dorvario.client.queue;

import android.util.Log;

import io.objectbox.converter.PropertyConverter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ObjectBox converter storing the request parameters as one JSON object text; null stays null.
 */
public class ObjectBoxOfflineObjectConverter implements PropertyConverter<HashMap<String, String>, String> {

    private final static String LOG_TAG = ObjectBoxOfflineObjectConverter.class.getName();

    @Override
    public HashMap<String, String> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        HashMap<String, String> result = new HashMap<>();
        try {
            JSONObject object = new JSONObject(databaseValue);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            // Any failure is logged, and the map filled so far is still returned, so text that is
            // not a JSON object reads back as an empty map rather than null.
            Log.e(LOG_TAG, "", e);
        }
        return result;
    }

    @Override
    public String convertToDatabaseValue(HashMap<String, String> entityProperty) {
        // The JSONObject built from the map holds every entry, so reading the text back gives the
        // same keys and values.
        return entityProperty == null ? null : new JSONObject(entityProperty).toString();
    }
}
