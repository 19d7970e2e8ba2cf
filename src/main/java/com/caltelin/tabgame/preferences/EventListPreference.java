/*
 * Stores the current event list as one JSON string under activeEventList in the eventlist storage,
 * and keeps the parsed EventListResponse in memory. Saving writes the JSON and drops the in-memory
 * copy, so the next getEventListResponse parses storage again. clear writes an empty string and a
 * zero update time. getInstance creates the single instance on its first call.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.EventListResponse;

public class EventListPreference extends AbstractPreferences {


    private static final String PREFS_NAME = "eventlist";
    private static final String ACTIVE_PREFS_NAME = "activeEventList";
    private static final String TIMESTAMP_LAST_EVENTLIST_UPDATE = "timestamp_last_eventlist_update";

    private static EventListPreference instance;

    private EventListResponse activeResponse;

    public static EventListPreference getInstance() {
        if (instance == null) {
            instance = new EventListPreference();
        }
        return instance;
    }

    @Override
    public String getPrefsActiveName() {
        return ACTIVE_PREFS_NAME;
    }
    @Override
    public String getPrefsName() {
        return PREFS_NAME;
    }

    /**
     * Fills activeResponse as a side effect, so later getEventListResponse calls skip parsing
     * until a save or clear resets it.
     */
    private synchronized EventListResponse initEventListResponse(Context context) {
        String eventListResponse = getPref(context).readValue(getPrefsActiveName(), null);
        // The empty string written by clear() reads as no list.
        if (eventListResponse == null || eventListResponse.isEmpty()) {
            return null;
        }

        JsonParser parser = new JsonParser();
        // Malformed JSON throws from Gson here, and so does a top level that is not an object;
        // nothing in this class catches either.
        JsonElement element = parser.parse(eventListResponse);

        JsonObject json = element.getAsJsonObject();

        this.activeResponse = new EventListResponse(json);
        return this.activeResponse;
    }

    public synchronized EventListResponse getEventListResponse(Context context) {
        if (this.activeResponse != null)
            return this.activeResponse;

        return initEventListResponse(context);
    }

    public synchronized void saveEventListResponse(EventListResponse eventListResponse, Context context) {
        if (eventListResponse == null){
            return;
        }
        getPref(context).write(getPrefsActiveName(), eventListResponse.getJson().toString());
        // The cache is dropped instead of being set to the argument, so the next read parses what
        // was written.
        this.activeResponse = null;

        setCurrentTimeMillisForUpdate(context, System.currentTimeMillis());
    }

    /**
     * The update time is in epoch milliseconds. clear stores 0, which isToRefresh reports as due
     * when called with this key.
     */
    private void setCurrentTimeMillisForUpdate(Context context, long timestamp) {
        getPref(context).write(TIMESTAMP_LAST_EVENTLIST_UPDATE, timestamp);
    }

    public synchronized void clear(Context context) {
        getPref(context).write(getPrefsActiveName(), "");
        this.activeResponse = null;
        setCurrentTimeMillisForUpdate(context, 0);
    }
}
