/*
 * Gives typed access to one event's settings and team state in the response's "data" object. No
 * getter caches anything: each one looks its key up again through the SuccessResponse helpers, so
 * a setter's change is seen by the next read, and a missing or unreadable key raises a
 * ResponseException only when that value is read, not at construction. The date getters join a day
 * and a time string and hand them to one parser, and the list getters build new model objects on
 * every call.
 */
package com.caltelin.tabgame.response;

import com.caltelin.tabgame.model.IndoorFloor;
import com.caltelin.tabgame.model.IndoorMap;
import com.caltelin.tabgame.exceptions.ResponseException;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.dorvario.core.models.DorvarioDate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An event with the team's state in it (GET_EVENT, READ_NEW_EVENT, UPDATE_EVENT). The values are read from the JSON
 * and the setters write into it, so the stored JSON (getJson()) keeps every change.
 * Dates and times come as "yyyy-MM-dd" and "HH:mm:ss", server times as "yyyy-MM-dd HH:mm:ss" ("0": none).
 */
public class EventResponse extends SuccessResponse {

    /**
     * Keeps the given JSON as it is and checks nothing, so a response without "data" fails only
     * once a value is read.
     */
    public EventResponse(JsonObject json) {
        super(json);
    }

    /**
     * Looked up again on every call, and Gson hands back the object inside the tree, so the
     * setters write into the same JSON that getJson() returns.
     */
    private JsonObject data() {
        return getDataElement();
    }

    /**
     * A new SimpleDateFormat on each call, which reads the text in the device's default time zone;
     * a ParseException becomes a ResponseException that keeps the text and the cause.
     */
    private Date date(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
        } catch (ParseException e) {
            throw new ResponseException("Unreadable date " + dateTime, e);
        }
    }

    public String getEventId() {
        return getString(data(), "id");
    }

    public String getName() {
        return getString(data(), "name");
    }

    /**
     * The description, HTML.
     */
    public String getEvcommentdt() {
        return getString(data(), "evcommentdt");
    }

    public String getEvdatum() {
        return getString(data(), "evdatum");
    }

    public String getEvstart() {
        return getString(data(), "evstart");
    }

    public String getEvenddatum() {
        return getString(data(), "evenddatum");
    }

    public String getEvende() {
        return getString(data(), "evende");
    }

    public double getEvstartlat() {
        return getDouble(data(), "evstartlat");
    }

    public double getEvstartlon() {
        return getDouble(data(), "evstartlon");
    }

    /**
     * Joins evdatum and evstart with one space so the text fits the pattern in date(), e.g.
     * evstart "18:00:00" follows the day after that space; a missing key throws before any
     * parsing.
     */
    public Date getEventStartTime() {
        return date(getEvdatum() + " " + getEvstart());
    }

    /**
     * The same join for the end, but from evenddatum and evende, so the end may fall on another
     * day than the start.
     */
    public Date getEventEndTime() {
        return date(getEvenddatum() + " " + getEvende());
    }

    /**
     * The server's time when it answered.
     */
    public Date getTimeOfResponse() {
        // Read with the same pattern as the event start and end.
        return date(getString(data(), "time_of_response"));
    }

    /**
     * When the team checked in first; unset (getDateLong() 0) before that.
     */
    public DorvarioDate getCheckInTime() {
        // The check is an exact text match, so only "0" leaves the date unset; any other text goes
        // to setDate as it is, and a missing key throws.
        DorvarioDate checkInTime = new DorvarioDate();
        String time = getString(data(), "checkin_time");
        if (!time.equals("0")) {
            checkInTime.setDate(time);
        }
        return checkInTime;
    }

    /**
     * Minutes each team has from its check-in on; 0 for none.
     */
    public int getFlexibleEventTimer() {
        // Read with getInt, so a number sent as text such as "30" is accepted as well.
        return getInt(data(), "flexible_timer");
    }

    public long getLastEventResetTimestamp() {
        // A value that cannot be read as a long ends in a ResponseException.
        return getLong(data(), "last_reset");
    }

    /**
     * When a combat spot was solved last.
     */
    public String getLastCSTime() {
        // Returned as the raw text, not parsed like the other times.
        return getString(data(), "last_cs_time");
    }

    public boolean isActive() {
        return getBoolean(data(), "active");
    }

    public void setActive(boolean active) {
        // Written as a JSON boolean, which getBoolean reads back through its boolean branch, so
        // isActive() returns the new value at once.
        data().addProperty("active", active);
    }

    public void setStatusId(int statusId) {
        // addProperty replaces any earlier status_id in the stored JSON.
        data().addProperty("status_id", statusId);
    }

    public boolean isPaused() {
        return getBoolean(data(), "paused");
    }

    public boolean isInTestMode() {
        return getBoolean(data(), "test_mode");
    }

    public boolean isForceTestMode() {
        return getBoolean(data(), "force_test_mode");
    }

    public boolean isMainEvent() {
        return getBoolean(data(), "main_event");
    }

    public boolean forceToSyncWithServer() {
        return getBoolean(data(), "force_sync");
    }

    public boolean getAutoCheckin() {
        return getBoolean(data(), "auto_checkin");
    }

    public boolean isGPSDisabled() {
        return getBoolean(data(), "gps_disabled");
    }

    public boolean isMapDisabled() {
        return getBoolean(data(), "map_disabled");
    }

    public boolean isOfflineModeAvailable() {
        return getBoolean(data(), "offline_mode");
    }

    public boolean isDownloadingOfflineDataAutomatically() {
        return getBoolean(data(), "offline_download_auto");
    }

    public boolean getOpCallsAllowed() {
        return getBoolean(data(), "opcalls_allowed");
    }

    public boolean getChatsAllowed() {
        return getBoolean(data(), "chats_allowed");
    }

    /**
     * Whether the teams may open chat rooms of their own and add teams to them.
     */
    public boolean getChatTeamCreationAllowed() {
        return getBoolean(data(), "chat_team_creation_allowed");
    }

    public boolean isShowPlayers() {
        return getBoolean(data(), "show_players");
    }

    public boolean getShowQuestDetailHeader() {
        return getBoolean(data(), "show_quest_detail_header");
    }

    public boolean getShowTaskNr() {
        return getBoolean(data(), "show_task_nr");
    }

    public boolean getShowWelcomeInfo() {
        return getBoolean(data(), "show_welcome_info");
    }

    public boolean getMayChangeName() {
        return getBoolean(data(), "may_change_name");
    }

    public void setMayChangeName(boolean mayChangeName) {
        // Like the other setters, this changes the JSON that getJson() returns, so a stored copy
        // of this response keeps the value.
        data().addProperty("may_change_name", mayChangeName);
    }

    public boolean getMayAddParticipants() {
        return getBoolean(data(), "may_add_participants");
    }

    public void setMayAddParticipants(boolean mayAddParticipants) {
        data().addProperty("may_add_participants", mayAddParticipants);
    }

    public boolean getMayChangeEmail() {
        return getBoolean(data(), "may_change_email");
    }

    public void setMayChangeEmail(boolean mayChangeEmail) {
        data().addProperty("may_change_email", mayChangeEmail);
    }

    public int getMaxPlayers() {
        return getInt(data(), "max_players");
    }

    /**
     * A Google Maps style (JSON), or "".
     */
    public String getMapStyle() {
        return getString(data(), "map_style");
    }

    public List<IndoorMap> getIndoormaps() {
        // Each call builds new IndoorMap and IndoorFloor objects, so changing them leaves the JSON
        // untouched.
        List<IndoorMap> maps = new ArrayList<>();
        for (JsonElement mapElement : getArray(data(), "indoormaps")) {
            JsonObject map = mapElement.getAsJsonObject();
            List<IndoorFloor> floors = new ArrayList<>();
            for (JsonElement floorElement : getArray(map, "floors")) {
                JsonObject floor = floorElement.getAsJsonObject();
                // Every floor field is required: one missing or unreadable value makes the whole
                // call fail with a ResponseException.
                floors.add(new IndoorFloor(getInt(floor, "floor_id"), getInt(floor, "floor"), getString(floor, "floor_name"),
                        getString(floor, "file"), getDouble(floor, "lat1"), getDouble(floor, "lng1"), getDouble(floor, "lat2"),
                        getDouble(floor, "lng2"), getDouble(floor, "opacity"), getDouble(floor, "rotation")));
            }
            // A map's id is its index in this list, not the server's id
            maps.add(new IndoorMap(maps.size(), getBoolean(map, "explode"), floors));
        }
        return maps;
    }

    /**
     * The beacons that the event's beacon waypoints name by id (ibeacon_ids); floor_id and floor may be left out.
     */
    public List<BlBluloc> getIbeacons() {
        // Only floor_id and floor go through the getInt with a default, so they come out as null
        // when missing or JSON null, while every other field throws when missing.
        List<BlBluloc> beacons = new ArrayList<>();
        for (JsonElement element : getArray(data(), "ibeacons")) {
            JsonObject beacon = element.getAsJsonObject();
            // major and minor are read as long, not int.
            beacons.add(new BlBluloc(getInt(beacon, "id"), getString(beacon, "uuid"), getLong(beacon, "major"), getLong(beacon, "minor"),
                    getDouble(beacon, "lat"), getDouble(beacon, "lng"), getInt(beacon, "floor_id", null), getInt(beacon, "floor", null)));
        }
        return beacons;
    }

    // The event's own names for parts of the app; "" for the app's.

    public String getCustomPoints() {
        // Each custom getter returns the text as sent; a missing key throws like any other
        // required value.
        return getString(data(), "custom_points");
    }

    public String getCustomInfo() {
        return getString(data(), "custom_info");
    }

    public String getCustomTasks() {
        return getString(data(), "custom_tasks");
    }

    public String getCustomTaskName() {
        return getString(data(), "custom_task_name");
    }

    public String getCustomMap() {
        return getString(data(), "custom_map");
    }

    public String getCustomHighScore() {
        return getString(data(), "custom_highscore");
    }

    public String getCustomTaskCheckIn() {
        return getString(data(), "custom_task_checkin");
    }

    public String getCustomTaskSolve() {
        return getString(data(), "custom_task_solve");
    }

    public String getCustomTaskAAC() {
        return getString(data(), "custom_task_aac");
    }

    public String getCustomTaskPass() {
        return getString(data(), "custom_task_pass");
    }
}
