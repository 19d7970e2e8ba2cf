/*
 * Wraps one private SharedPreferences file and one editor made from it, offering typed read, write
 * and remove calls by key. The constructor binds to the application context. Given a null context
 * it leaves both fields null, so printPreferences and getPreferences still return, but every read,
 * write or remove then throws NullPointerException.
 */
package com.dorvario.core.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

public class PreferenceStorage {
    private final static String LOG_TAG = PreferenceStorage.class.getSimpleName();
    private SharedPreferences prefs;
    /**
     * One editor is shared by every write and remove, so they all go through the same pending
     * change set.
     */
    private SharedPreferences.Editor editor;

    public PreferenceStorage(Context context, String prefs) {
        if (context == null) {
            return;
        }
        context = context.getApplicationContext();
        Log.v(LOG_TAG,
                String.format("creating new private pref %s store", prefs));
        this.prefs = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        editor = this.prefs.edit();
    }

    public void printPreferences() {
        Log.v(LOG_TAG, "Prefs:");
        if (prefs == null) {
            return;
        }
        // Dumps every stored key and value at verbose log level.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Log.v(LOG_TAG, entry.getKey() + ":" + entry.getValue().toString());
        }
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    // ###################### READ ######################

    public int readValue(String key, int defValue) {
        // Each read returns defValue when the key is absent; a key stored under another type
        // throws ClassCastException.
        return prefs.getInt(key, defValue);
    }

    public float readValue(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public String readValue(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean readValue(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public long readValue(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    // ###################### WRITE ######################

    public void write(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following read sees the new value.
        editor.putInt(key, value)
                .apply();
        editor.apply();
    }

    public void write(String key, float value) {
        editor.putFloat(key, value)
                .apply();
        editor.apply();
    }

    public void write(String key, String value) {
        editor.putString(key, value)
                .apply();
        editor.apply();
    }

    public void write(String key, boolean value) {
        editor.putBoolean(key, value)
                .apply();
        editor.apply();
    }

    public void write(String key, long value) {
        editor.putLong(key, value)
                .apply();
        editor.apply();
    }

    public void remove(String key) {
        // Removing a key that is not stored changes nothing.
        editor.remove(key)
                .apply();
        editor.apply();
    }
}
