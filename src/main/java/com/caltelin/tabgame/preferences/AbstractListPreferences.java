/*
 * Keeps a string-to-string map in memory and persists it as one JSON object, stored under the key
 * the subclass returns from getPrefsKeys, in the storage that getPref supplies. initHashMap loads
 * stored entries into the map, saveHashMap writes the whole map back, and the clear methods remove
 * stored entries and map entries. These four methods are synchronized on the instance.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractListPreferences extends AbstractPreferences {

    private static final String LOG_TAG = AbstractListPreferences.class.getName();

    protected ConcurrentHashMap<String, String> cachedPrefs = new ConcurrentHashMap<String, String>();

    public abstract String getPrefsKeys();

    /**
     * Merges stored entries into the cache without emptying it first, so keys held only in memory
     * survive. Each JSON value is kept as its toString form, so a numeric value 5 becomes "5".
     * Nothing happens if either argument is null.
     */
    public synchronized void initHashMap(PreferenceStorage prefStore, Context context) {
        if (context == null || prefStore == null) {
            return;
        }
        try {
            String pref = prefStore.readValue(getPrefsKeys(), null);
            if (pref != null) {
                JSONObject jObject = new JSONObject(pref);
                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    try {
                        String value = jObject.get(key).toString();
                        cachedPrefs.put(key, value);
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "", e);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    public synchronized void saveHashMap(Context context) {
        if (context == null)
            return;

        JSONObject json = new JSONObject(cachedPrefs);
        PreferenceStorage prefStore = getPref(context);
        prefStore.write(getPrefsKeys(), json.toString());
    }

    public synchronized void clear(Context context) {
        PreferenceStorage prefStore = getPref(context);
        if (prefStore == null)
            return;

        // Each cached value is used as a storage key and removed, then the JSON blob itself, and
        // the map is emptied last.
        for (Map.Entry<String, String> entry : cachedPrefs.entrySet()) {
            prefStore.remove(entry.getValue());
        }
        prefStore.remove(getPrefsKeys());
        cachedPrefs.clear();
    }

    /**
     * Removes every storage key equal to value, then the map entry for key; the stored JSON blob
     * keeps the old entry until saveHashMap runs.
     */
    public synchronized void clear(Context context, String key, String value) {
        PreferenceStorage prefStore = getPref(context);
        if (prefStore == null)
            return;

        for (Map.Entry<String, String> entry : cachedPrefs.entrySet()) {
            String entryValue = entry.getValue();
            if (entryValue.equals(value)) {
                prefStore.remove(entryValue);
            }
        }
        cachedPrefs.remove(key);
    }

}
