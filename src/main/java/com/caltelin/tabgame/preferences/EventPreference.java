/*
 * Holds the selected event: its JSON under activeEvent in the event storage, a parsed
 * EventResponse cached in activeResponse, and side values such as the last position, update time
 * and display flags. Server time is estimated from an elapsed-realtime base recorded by
 * setTsbForEventResponse plus the response's own time. The start, end, active and test-mode checks
 * compare that estimate with the event's times and flexible timer. Label getters return the
 * event's custom text when it is not empty, and a string resource otherwise.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.dorvario.core.models.DorvarioDate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.ibeacon.dataService.BluLocDataService;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.model.IndoorMap;
import com.caltelin.tabgame.response.EventResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventPreference extends AbstractPreferences {


    private static final String PREFS_NAME = "event";
    private static final String ACTIVE_PREFS_NAME = "activeEvent";
    private static final String LOG_TAG = EventPreference.class.getName();

    private static final String LAST_POSITION_LAT = "LAST_POSITION_LAT";

    private static final String LAST_POSITION_LON = "LAST_POSITION_LON";

    private static final String LAST_POSITION_TIME = "LAST_POSITION_TIME";

    private static EventPreference instance;

    /**
     * Key for the elapsed-realtime base taken when an event response arrives;
     * getCurrentServerTimeStamp reads it with a default of 0.
     */
    private static final String TIMESTAMP_TSB_OF_RESPONSE = "timestamp_tsb_response";

    private static final String TIMESTAMP_LAST_EVENT_UPDATE = "timestamp_last_event_update";

    private static final String CHANGED_EVENT = "changed_event";

    /**
     * Removed by clear, so a newly selected event starts with the flag false.
     */
    private static final String FINISH_TEXT_DISPLAYED = "FINISH_TEXT_DISPLAYED";

    private static final String RECENT_EVENT_IS_BRANDED = "recent_event_is_branded";

    /**
     * Parsed form of the stored event. It is null until the first read and again after
     * saveEventResponse or clear. setEventActiveOrInactiveIfTimeHasCome changes this object in
     * memory only and writes nothing to storage.
     */
    private EventResponse activeResponse;

    public static EventPreference getInstance() {
        if (instance == null) {
            instance = new EventPreference();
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
     * clear removes the key instead of writing an empty string, so a cleared event reads as null
     * here. The parsed result is cached in activeResponse.
     */
    private synchronized EventResponse initEventResponse(Context context) {
        String eventResponse = getPref(context).readValue(getPrefsActiveName(), null);
        if (eventResponse == null) {
            return null;
        }

        JsonParser parser = new JsonParser();
        JsonElement element = parser.parse(eventResponse);

        JsonObject json = element.getAsJsonObject();

        this.activeResponse = new EventResponse(json);
        return this.activeResponse;
    }

    public synchronized EventResponse getEventResponse(Context context) {
        if (this.activeResponse != null)
            return this.activeResponse;

        return initEventResponse(context);
    }

    /**
     * Uses the current activity as the context. Because getPref only uses a context when it first
     * creates storage, a null activity matters only before storage has been opened.
     */
    public synchronized EventResponse getEventResponse() {
        Context activity = TabtourApp.getCurrentActivity();
        return getEventResponse(activity);
    }

    public boolean isSelectedEventMainEvent(Context context) {
        EventResponse eventResponse = getEventResponse(context);
        if (eventResponse == null) {
            return false;
        }
        return eventResponse.isMainEvent();
    }

    public synchronized void saveEventResponse(EventResponse eventResponse, Context context) {
        if (eventResponse == null){
            return;
        }
        // Dropping the cache after the write makes the next getEventResponse parse the stored JSON
        // into a new object.
        getPref(context).write(getPrefsActiveName(), eventResponse.getJson().toString());
        this.activeResponse = null;
        // Registers the event's beacons; choosing another event has already cleared the previous
        // event's from the manager (SettingsPreference.clearEventBasedData).
        BluLocDataService.getInstance().clear();
        for (BlBluloc beacon : eventResponse.getIbeacons()) {
            IBeaconManager.getInstance(context).addBluLoc(beacon);
            BluLocDataService.getInstance().addBluloc(beacon);
        }

        // Records the current time as the update time, so isEventToRefresh stays false for the
        // next day.
        setCurrentTimeMillisForEventUpdate(context, System.currentTimeMillis());
    }

    /**
     * Resets the update time to 0 so isEventToRefresh reports true, and removes the last position
     * so getLastLocation falls back to the event start. The elapsed-realtime base, the
     * changed-event flag, the branded flag and the beacons are left as they are.
     */
    public synchronized void clear(Context context) {
        getPref(context).remove(getPrefsActiveName());
        this.activeResponse = null;
        setCurrentTimeMillisForEventUpdate(context, 0);
        clearLastPosition(context);
        getPref(context).remove(FINISH_TEXT_DISPLAYED);
    }

    /**
     * True when the last event update is at least a day old, was reset to 0, or was never stored.
     */
    public boolean isEventToRefresh(Context context) {
        return isToRefresh(context, TIMESTAMP_LAST_EVENT_UPDATE);
    }

    public void setCurrentTimeMillisForEventUpdate(Context context, long timestamp) {
        getPref(context).write(TIMESTAMP_LAST_EVENT_UPDATE, timestamp);
    }

    public boolean isNewSelectedEvent(Context context) {
        // Reads false when no flag has been written.
        return getPref(context).readValue(CHANGED_EVENT, false);
    }

    public void setNewSelectedEvent(Context context, boolean newEvent) {
        getPref(context).write(CHANGED_EVENT, newEvent);
    }

    public boolean isEventBranded(Context context) {
            return getPref(context).readValue( RECENT_EVENT_IS_BRANDED, false);
    }
    public void setIsEventBranded(boolean isBranded, Context context) {
        getPref(context).write(RECENT_EVENT_IS_BRANDED, isBranded);
    }


    /**
     *
     * Save the current time stamp with the TimeStampBase TSB. So you can calculate back
     * the current server time stamp with this time stamp in function getCurrentServerTimeStamp
     */
    public void setTsbForEventResponse(Context context) {
        // Elapsed realtime counts from boot and does not move when the wall clock is changed, so a
        // later difference measures the real time that has passed since the response.
        getPref(context).write(TIMESTAMP_TSB_OF_RESPONSE, SystemClock.elapsedRealtime());
    }

    private long getTsbOfEventResponse(Context context) {
        return getPref(context).readValue( TIMESTAMP_TSB_OF_RESPONSE, 0L);
    }

    public void setFinishTextDisplayed(Context context, boolean isDisplayed) {
        getPref(context).write(FINISH_TEXT_DISPLAYED, isDisplayed);
    }

    public boolean hasFinishTextDisplayed(Context context) {
        return getPref(context).readValue( FINISH_TEXT_DISPLAYED, false);
    }

    public boolean isGPSDisabled() {
        // Having no stored event counts as GPS disabled. The event is looked up through the
        // current activity.
        EventResponse response = EventPreference.getInstance().getEventResponse();
        return response == null || response.isGPSDisabled();
    }

    /**
     * Returns the last stored position, or the event start position if none is stored.
     */
    public Location getLastLocation(Context context) {
        // LAST_POSITION_TIME reads 0 when it is absent, so 0 means no position is stored; a stored
        // location whose time is 0 is treated the same way. Accuracy is not stored and is reported
        // as 100.
        long time = getLastPositionTime(context);
        if (time == 0)
            return getEventLocation(context);


        Location location = new Location("lastPosition");
        location.setLatitude(getLastPositionLat(context));
        location.setLongitude(getLastPositionLon(context));
        location.setAccuracy(100);
        location.setTime(time);
        return location;
    }

    public Location getEventLocation(Context context) {
        EventResponse eventResponse = this.getEventResponse(context);
        if (eventResponse == null) {
            return null;
        }

        Location location = new Location("eventPosition");
        location.setLatitude(eventResponse.getEvstartlat());
        location.setLongitude(eventResponse.getEvstartlon());
        location.setAccuracy(100);
        // The event start coordinates are stamped with the current time, not with any stored time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Stores the given location as the last known position.
     */
    public void setLastPosition(Context context, Location location) {
        // A null location is ignored, which leaves the previous position in place.
        if (location != null) {
            setLastPositionLat(context, location.getLatitude());
            setLastPositionLon(context, location.getLongitude());
            setLastPositionTime(context, location.getTime());
        }
    }

    public void clearLastPosition(Context context) {
        getPref(context).remove(LAST_POSITION_LAT);
        getPref(context).remove(LAST_POSITION_LON);
        getPref(context).remove(LAST_POSITION_TIME);
    }

    private void setLastPositionLat(Context context, double lat) {
        // Coordinates are stored as decimal strings and parsed back with Double.parseDouble; a
        // missing value reads as "0".
        getPref(context).write(LAST_POSITION_LAT, Double.valueOf(lat).toString());
    }

    private double getLastPositionLat(Context context) {
        String lat = getPref(context).readValue(LAST_POSITION_LAT, "0");
        return Double.parseDouble(lat);
    }

    private void setLastPositionLon(Context context, double lon) {
        getPref(context).write(LAST_POSITION_LON, Double.valueOf(lon).toString());
    }

    private double getLastPositionLon(Context context) {
        String lon = getPref(context).readValue(LAST_POSITION_LON, "0");
        return Double.parseDouble(lon);
    }

    private void setLastPositionTime(Context context, long time) {
        getPref(context).write(LAST_POSITION_TIME, time);
    }

    private long getLastPositionTime(Context context) {
        return getPref(context).readValue(LAST_POSITION_TIME, 0L);
    }

    public boolean recentEventNeedsWebSocket(Context context) {
        return recentEventNeedsWebSocket(getEventResponse(context));
    }

    public boolean recentEventNeedsWebSocket(EventResponse eventResponse) {
        // Any one of getOpCallsAllowed, getChatsAllowed or isShowPlayers is enough; a null event
        // never needs the socket.
        return (eventResponse != null
                && (eventResponse.getOpCallsAllowed() || eventResponse.getChatsAllowed() || eventResponse.isShowPlayers()));
    }

    boolean isOfflineModeAvailable(Context context) {
        EventResponse eventResponse = getEventResponse(context);
        return eventResponse != null && eventResponse.isOfflineModeAvailable();
    }

    boolean isDownloadingOfflineDataAutomatically(Context context) {
        EventResponse eventResponse = getEventResponse(context);
        return eventResponse != null && eventResponse.isDownloadingOfflineDataAutomatically();
    }

    /**
     * Returns null rather than an empty list when no event is stored.
     */
    public List<IndoorMap> getIndoorMaps(Context context) {
        EventResponse eventResponse = getEventResponse(context);
        if (eventResponse == null) {
            return null;
        }
        return eventResponse.getIndoormaps();
    }

    public String getMapStyle(Context context) {
        EventResponse eventResponse = getEventResponse(context);
        if (eventResponse == null) {
            return "";
        }
        return eventResponse.getMapStyle();
    }

    /**
     * Unlike the other label getters, this one looks the event up through the current activity;
     * the given context serves only for the string resource.
     */
    public String getPointsName(Context context) {
        if (context == null) {
            return "";
        }
        EventResponse eventResponse = getEventResponse();
        if (eventResponse != null && !eventResponse.getCustomPoints().isEmpty()) {
            return eventResponse.getCustomPoints();
        }
        return context.getString(R.string.quest_points);
    }

    /**
     * The label getters below follow the same pattern: a null context gives "", a non-empty custom
     * value from the passed response wins, and otherwise the string resource is used. A null
     * response goes straight to the resource.
     */
    public String getCustomInfo(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomInfo().isEmpty()) {
            return eventResponse.getCustomInfo();
        }
        return context.getString(R.string.activity_title_briefing);
    }

    public String getCustomTasks(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomTasks().isEmpty()) {
            return eventResponse.getCustomTasks();
        }
        return context.getString(R.string.activity_title_questlist);
    }

    public String getCustomTaskName(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }

        // Among the getters that take a response, only this one falls back to the stored event
        // when it is given null.
        if (eventResponse == null) {
            eventResponse = getEventResponse(context);
        }

        if (eventResponse != null && !eventResponse.getCustomTaskName().isEmpty()) {
            return eventResponse.getCustomTaskName();
        }
        return context.getString(R.string.quest_task_name);
    }

    public String getCustomMap(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomMap().isEmpty()) {
            return eventResponse.getCustomMap();
        }
        return context.getString(R.string.activity_title_map);
    }

    public String getCustomHighScore(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomHighScore().isEmpty()) {
            return eventResponse.getCustomHighScore();
        }
        return context.getString(R.string.activity_title_highscore);
    }

    public String getCustomTaskCheckIn(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomTaskCheckIn().isEmpty()) {
            return eventResponse.getCustomTaskCheckIn();
        }
        return context.getString(R.string.quest_aktiv);
    }

    public String getCustomTaskSolve(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomTaskSolve().isEmpty()) {
            return eventResponse.getCustomTaskSolve();
        }
        return context.getString(R.string.quest_solve);
    }

    public String getCustomTaskAAC(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomTaskAAC().isEmpty()) {
            return eventResponse.getCustomTaskAAC();
        }
        return context.getString(R.string.quest_after_answer);
    }

    public String getCustomTaskPass(Context context, EventResponse eventResponse) {
        if (context == null) {
            return "";
        }
        if (eventResponse != null && !eventResponse.getCustomTaskPass().isEmpty()) {
            return eventResponse.getCustomTaskPass();
        }
        return context.getString(R.string.quest_checkin);
    }

    public boolean shouldShowQuestDetailHeader(Context context, EventResponse eventResponse) {
        // Shows the header by default when either argument is missing.
        if (context == null || eventResponse == null) {
            return true;
        }

        return eventResponse.getShowQuestDetailHeader();
    }

    /**
     * Example: with a base stored at elapsed 50,000 ms and an elapsed time of 80,000 ms now,
     * 30,000 ms are added to the response's time. With no event, or with no stored base (0), the
     * result is 0, which getCurrentServerTime replaces with the device clock.
     */
    public long getCurrentServerTimeStamp(Context context) {
        EventResponse eventResponse = getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }

        long tsbOfEventResponse = getTsbOfEventResponse(context);

        if (tsbOfEventResponse > 0) { //An elapsed-realtime base was stored with the event response
            long currentElapsedTime = SystemClock.elapsedRealtime();
            // Elapsed realtime restarts at boot: a base above it is from before a reboot, so the
            // device clock stands in for the server time.
            if (currentElapsedTime < tsbOfEventResponse) {
                return System.currentTimeMillis();
            }
            long timeDifference = currentElapsedTime - tsbOfEventResponse;
            return timeDifference + eventResponse.getTimeOfResponse().getTime();
        }
        return tsbOfEventResponse;
    }

    public Date getCurrentServerTime(Context context) {
        long timeStampLong = getCurrentServerTimeStamp(context);
        // Covers both a missing event and a missing elapsed-realtime base.
        if (timeStampLong <= 0) { //We have no server time
            return new Date();
        } else {
            return new Date(timeStampLong);
        }
    }

    public String getCurrentServerTimeAsString(Context context) {
        DorvarioDate date = new DorvarioDate();
        // Passes the raw timestamp, so with no event or base the date is built from 0, not from
        // the device clock as in getCurrentServerTime.
        date.setDate(EventPreference.getInstance().getCurrentServerTimeStamp(context));
        return date.getStringDate();
    }

    /**
     * Sets the event active or inactive depending on the current server time
     * @param context
     * @return whether the event is active
     */
    public boolean setEventActiveOrInactiveIfTimeHasCome(Context context) {
        // Example: with start 1,000, end 5,000 and server time 6,000, the time is outside the
        // window, so the event is active only in test mode; inside the window the status is also
        // set to live. An active event with a flexible timer becomes inactive once its flexible
        // deadline lies before the server time.
        EventResponse eventResponse = getEventResponse(context);
        if (eventResponse == null) {
            return false;
        }
        long timeStamp = getCurrentServerTimeStamp(context);
        long eventStartTime = eventResponse.getEventStartTime().getTime();
        boolean eventIsActive = timeStamp >= eventStartTime
                && timeStamp <= eventResponse.getEventEndTime().getTime();
        if (eventIsActive) {
            eventResponse.setActive(true);
            eventResponse.setStatusId(Constants.STATUS_ID_LIVE);
        } else {
            if (eventResponse.isInTestMode()) {
                eventResponse.setActive(true);
            } else {
                eventResponse.setActive(false);
            }
        }
        //Deactivate when the flexible timer has run out
        if (eventResponse.isActive() && hasFlexibleTimer(context)) {
            if (getFlexEventTimeStamp(context) < timeStamp)
                eventResponse.setActive(false);
        }
        // Copies the result onto the response found through the current activity; while
        // activeResponse is set, that is the same cached object.
        EventPreference.getInstance().getEventResponse().setActive(eventResponse.isActive());
        return eventResponse.isActive();
    }

    public boolean eventStarted(Context context) {
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return false;
        }
        long timeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(context);
        return timeStamp >= eventResponse.getEventStartTime().getTime();
    }

    public long getEventStartTimeStamp(final Context context) {
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }
        return eventResponse.getEventStartTime().getTime();
    }

    public long getTimeTillEventStart(final Context context) {
        // The result is negative once the start has passed. With no stored base the timestamp is
        // 0, so the result equals the start time itself.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }
        long timeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(context);
        return eventResponse.getEventStartTime().getTime() - timeStamp;
    }

    public boolean eventEnded(Context context) {
        // The event counts as ended strictly after the end time, or when a flexible timer exists
        // and its deadline has passed, even if the end time has not.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return false;
        }
        long timeStamp = getCurrentServerTimeStamp(context);
        boolean isInPastLocalTime = timeStamp > eventResponse.getEventEndTime().getTime();
        return isInPastLocalTime || (hasFlexibleTimer(context) && getFlexEventTimeStamp(context) < timeStamp);
    }

    public long getTimeTillEventEnd(Context context) {
        // Returns 0 once eventEnded is true. Otherwise it measures against getCurrentServerTime,
        // so without a stored base the device clock is used.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }
        if (eventEnded(context)) {
            return 0;
        }
        long timeStamp = EventPreference.getInstance().getCurrentServerTime(context).getTime();
        return eventResponse.getEventEndTime().getTime() - timeStamp;
    }

    public long getEventEndTime(Context context) {
        // Returns 0 instead of the end time once the event has ended.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }
        if (eventEnded(context)) {
            return 0;
        }
        return eventResponse.getEventEndTime().getTime();
    }

    public long getEventTimeInMillis(Context context) {
        // Planned duration from start to end; the flexible timer is not taken into account.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }
        long startTime = eventResponse.getEventStartTime().getTime();
        long endTime = eventResponse.getEventEndTime().getTime();

        return endTime - startTime;
    }

    public long getUserCheckInTimeStamp(Context context) {
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }

        return eventResponse.getCheckInTime().getDateLong();
    }

    public boolean shouldShowDemoDialog(Context context) {
        // Forced test mode always shows the dialog; plain test mode shows it only before the start
        // or after the end.
        EventResponse eventResponse = getEventResponse(context);
        if (eventResponse == null) {
            return false;
        } else if (eventResponse.isForceTestMode()) {
            return true;
        } else if (eventResponse.isInTestMode()) {
            if (!eventStarted(context) || eventEnded(context))
                return true;
        }
        return false;
    }

    //Time Helper
    public boolean hasFlexibleTimer(Context context) {
        // A timer value of 0 or less means there is no flexible timer.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return false;
        }

        return eventResponse.getFlexibleEventTimer() > 0;
    }

    public long getFlexEventTimeStamp(Context context) {
        // The deadline counts from the user's check-in, not from the event start. For example,
        // check-in at 10,000 with a timer of 30 gives 10,000 + 30 × Constants.ONE_MINUTE.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return 0;
        }

        return eventResponse.getCheckInTime().getDateLong() + eventResponse.getFlexibleEventTimer() * Constants.ONE_MINUTE;
    }

    private Date getDateForTimezone(String timezone) {
        if (timezone == null) {
            return new Date();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone(timezone));
        Date serverNow = new Date();
        try {
            serverNow = df.parse(serverNow.toString());
        } catch (ParseException e) {
            serverNow = new Date();
        }
        return serverNow;
    }

    public boolean isInTestMode(Context context) {
        // Either test-mode flag counts; having no stored event counts as not in test mode.
        EventResponse eventResponse = EventPreference.getInstance().getEventResponse(context);
        if (eventResponse == null) {
            return false;
        }
        return (eventResponse.isForceTestMode() || eventResponse.isInTestMode());
    }

}
