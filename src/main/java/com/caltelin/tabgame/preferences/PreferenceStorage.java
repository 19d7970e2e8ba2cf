package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltelin.tabgame.TabtourApp;

import java.util.Map;

/**
 * This Class is used to read and write data to a private SharedPreferences file.
 * <p>
 * Via {@code getPreferences()} can be get a object that contains all elements in the SharedPreferences file.
 * <p>
 * Within {@code readValue(String, String) } and {@code write(String, String) }a value per key can be read and
 * written.
 * </p>
 */
public class PreferenceStorage {

    private static final String LOG_TAG = PreferenceStorage.class.getCanonicalName();

    /**
     * One editor is kept for the instance's lifetime and reused by every write.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Create a separate SharedPreferencesFile.
     * 
     * @param context
     *            the context to be used, the application context if null
     * @param preferenceFilename
     *            the filename to load
     */
    public PreferenceStorage(final Context context, final String preferenceFilename) {
        Context checkedContext = context;
        // A null context falls back to the application context.
        if (checkedContext == null) {
            checkedContext = TabtourApp.getAppContext();
        }

        Log.v(LOG_TAG, String.format("creating new private pref %s store", preferenceFilename));
        this.prefs = checkedContext.getSharedPreferences(preferenceFilename, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /**
     * Prints all elements inside the SharedPreference object.
     * 
     */
    public void printPreferences() {
        Log.v(LOG_TAG, "Prefs:");
        if (this.prefs != null) {
            for (Map.Entry<String, ?> entry : this.prefs.getAll().entrySet()) {
                // A stored null value would throw here on toString().
                Log.v(LOG_TAG, entry.getKey() + ":" + entry.getValue().toString());
            }
        }
    }

    /**
     * Gets the preferences.
     * 
     * @return the preferences
     */
    public SharedPreferences getPreferences() {
        return this.prefs;
    }

    public int readValue(final String key, final int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public float readValue(final String key, final float defaultValue) {
        return this.prefs.getFloat(key, defaultValue);
    }

    public String readValue(final String key, final String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public boolean readValue(final String key, final boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    /**
     * Each typed read must match the type the key was written with; a mismatch makes
     * SharedPreferences throw ClassCastException.
     */
    public long readValue(final String key, final long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    /**
     * Write.
     * 
     * @param key
     *            the key
     * @param value
     *            the value
     */
    public void write(final String key, final int value) {
        this.editor.putInt(key, value);
        // Every write commits synchronously, so it blocks the calling thread until the value is on
        // disk.
        commit();
    }

    public void write(final String key, final float value) {
        this.editor.putFloat(key, value);
        commit();
    }

    public void write(final String key, final String value) {
        this.editor.putString(key, value);
        commit();
    }

    public void write(final String key, final boolean value) {
        this.editor.putBoolean(key, value);
        commit();
    }

    public void write(final String key, final long value) {
        this.editor.putLong(key, value);
        commit();
    }

    public void remove(final String key) {
        this.editor.remove(key);
        this.editor.commit();
    }

    private void commit() {
        this.editor.commit();
    }
}
