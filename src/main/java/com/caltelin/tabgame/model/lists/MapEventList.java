/*
 * Keeps a process-wide cache of public events near the player, keyed by event id, for display on a
 * map. retrieveMapEventsList decides whether to reload: when the selected event is not a main
 * event it clears the cache and reports it; otherwise it reloads on the first call or after a
 * large enough move. A reload sends a PLAYER_EVENTS request with the position, saves the response
 * to preferences, falls back to the saved response when none arrives, merges the events and then
 * reports to the callback. Every path ends in exactly one callback call.
 */
package com.caltelin.tabgame.model.lists;

import android.app.Activity;
import android.location.Location;

import com.dorvario.client.callbacks.CallbackResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.model.lists.interfaces.IEventsResponseCallback;
import com.caltelin.tabgame.preferences.EventListPreference;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventListResponse;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MapEventList {
    private static final String LOG_TAG = "MapEventList";
    /**
     * Created lazily by getInstance and never replaced, so clean empties this same object.
     */
    private static MapEventList INSTANCE = null;
    /**
     * Event id to event. Reloads add to the map and never clear it, so an event with an existing
     * id replaces the old entry.
     */
    private ConcurrentHashMap<Integer, EventResponse> list = new ConcurrentHashMap<>();
    /**
     * Position of the last reload. When null, the next retrieve reloads.
     */
    private Location lastPosition;

    private MapEventList() {
    }

    /**
     * Resetting lastPosition as well as the events forces the next main-event retrieve to query
     * the server again.
     */
    public static synchronized void clean() {
        MapEventList.getInstance().removeAll();
        getInstance().lastPosition = null;
    }

    /**
     * The callback gets the shared instance, either after a reload or clear, or through
     * noChangesToEvents when nothing was reloaded.
     */
    public static synchronized void retrieveMapEventsList(final IEventsResponseCallback callback,
                                                          final Activity activity,
                                                          Location lastPosition) {
        if (!EventPreference.getInstance().isSelectedEventMainEvent(TabtourApp.getCurrentActivity())) {
            clean();
            callback.retrievedMapEventsList(MapEventList.getInstance());
            return;
        }

        // Reload only on the first call or after moving more than 500 m
        if (MapEventList.getInstance().lastPosition == null ||
            MapEventList.getInstance().lastPosition.distanceTo(lastPosition) > Constants.EVENTLIST_SIGNIFICANT_DISTANCE_CHANGE) {
            // Stored before the request is sent. A call made while the request is in flight, or
            // after it fails, finds this position and skips reloading unless the player has moved
            // past the threshold.
            MapEventList.getInstance().lastPosition = lastPosition;

            final HashMap<String, String> params = new HashMap<>();
            params.put("public", Boolean.valueOf(true).toString());
            params.put("lat", String.valueOf(lastPosition.getLatitude()));
            params.put("lng", String.valueOf(lastPosition.getLongitude()));

            new SimpleServerRequestController<EventListResponse>(activity, UseCase.PLAYER_EVENTS, params,
                new CallbackResponse<EventListResponse>() {
                    @Override
                    public void call(EventListResponse eventListResponse) {
                        // A null response means nothing usable arrived, so the list saved by an
                        // earlier successful load is used instead.
                        if (eventListResponse != null) {
                            EventListPreference.getInstance().saveEventListResponse(eventListResponse, activity);
                            initEventsAfterLoading(eventListResponse);
                        } else {
                            initEventsAfterLoading(EventListPreference.getInstance().getEventListResponse(activity));
                        }
                    }

                    // The callback fires even when both the fresh and the saved response are null,
                    // with the cache left unchanged.
                    private void initEventsAfterLoading(EventListResponse eventListResponse) {
                        if (eventListResponse != null) {
                            List<EventResponse> eventResponseList = eventListResponse.getEvents();
                            MapEventList.getInstance().addAll(eventResponseList);
                        }
                        callback.retrievedMapEventsList(MapEventList.getInstance());
                    }
                }) {
                @Override
                public EventListResponse createResponse(JsonObject jsonObject) {
                    return new EventListResponse(jsonObject);
                }
            }.executeSimpleRequest();
        } else {
            callback.noChangesToEvents(getInstance());
        }
    }


    /**
     * Not synchronized, unlike clean and retrieveMapEventsList.
     */
    public static MapEventList getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MapEventList();
        }
        return INSTANCE;
    }


    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * A live view of the map's values, not a copy.
     */
    public Collection<EventResponse> getList() {
        return list.values();
    }

    private void removeAll() {
        INSTANCE.list.clear();
    }

    /**
     * Skips the currently selected event, so the map never adds the event the player has already
     * chosen.
     */
    private void addAll(List<EventResponse> eventResponseList) {
        Integer selectedEventId = SettingsPreference.getSelectedEvent();
        for (EventResponse event : eventResponseList) {
            Integer eventId = Integer.valueOf(event.getEventId());
            if (!selectedEventId.equals(eventId)) {
                MapEventList.getInstance().list.put(eventId, event);
            }
        }
    }

    /**
     * Linear search with a case-insensitive match on the name. It returns the first match found in
     * the map's iteration order, or null.
     */
    public Integer getEventIdByTitle(String eventTitle) {
        for (EventResponse event : INSTANCE.getList()) {
            if (eventTitle.equalsIgnoreCase(event.getName())) {
                return Integer.valueOf(event.getEventId());
            }
        }
        return null;
    }
}
