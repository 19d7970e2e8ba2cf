package com.dorvario.core.preferences;

import android.content.Context;

import com.dorvario.core.DorvarioCoreApplication;

/**
 * Base of a shared preference file named by getPrefsName. The storage is opened once, with the
 * first context given, or else with the application.
 */
public abstract class AbstractPreference {

    /**
     * Created on first use and then kept for the life of this object.
     */
    private PreferenceStorage pref;

    public abstract String getPrefsName();

    protected PreferenceStorage getPref() {
        return getPref(null);
    }

    protected PreferenceStorage getPref(Context context) {
        // Only the first call's context counts; later calls get the same storage even when they
        // pass another context.
        if (pref == null) {
            pref = new PreferenceStorage(context != null ? context : DorvarioCoreApplication.getAppContext(), getPrefsName());
        }
        return pref;
    }
}
