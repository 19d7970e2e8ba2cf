/*
 * Base for the preference holders: each subclass names its storage through getPrefsName, and
 * getPref opens that PreferenceStorage once and reuses it.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.util.Log;

import com.caltelin.tabgame.TabtourApp;

public abstract class AbstractPreferences {

    private PreferenceStorage pref;

    private static final String LOG_TAG = AbstractPreferences.class.getName();

    public abstract String getPrefsName();

    public abstract String getPrefsActiveName();

    /**
     * Storage is created on the first call only, so later context arguments are ignored. A null
     * context is replaced by the current activity, then the application context, and the storage
     * is still built if context stays null after the retry.
     */
    protected PreferenceStorage getPref(Context context) {
        if (pref == null) {
            //get Context
            if( context == null ) {
                context = TabtourApp.getCurrentActivity();
            }
            if( context == null ) {
                context = TabtourApp.getAppContext();
            }
            // Waits once for 100 ms, then looks the application context up again.
            if (context == null ) {
                Log.i(LOG_TAG, "Retry after 100 ms");
                try {
                    Thread.sleep(100);
                } catch ( InterruptedException e ) {
                    Log.e(LOG_TAG, "", e);
                }
                context = TabtourApp.getAppContext();
            }
            if (context == null ) {
                Log.e(LOG_TAG, "Could not get Pref because context is null. " + getClass().getSimpleName());
            }

            pref = new PreferenceStorage(context, getPrefsName());
        }
        return pref;
    }

    /**
     * A missing key defaults to now, so current == last and the result is true; a stored 0 also
     * gives true. A value stored 36 hours ago gives 1.5 days and true, and one from 12 hours ago
     * gives 0.5 and false.
     */
    public boolean isToRefresh(Context context, String key) {
        long current = System.currentTimeMillis();
        long last = getPref(context).readValue(key, current);
        double daysSinceLastSync = (current - last) / 1000.0 / 60.0 / 60.0 / 24.0;
        return daysSinceLastSync >= 1 || current == last;
    }

}
