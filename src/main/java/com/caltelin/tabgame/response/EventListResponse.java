package com.caltelin.tabgame.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of events (PLAYER_EVENTS), possibly empty.
 */
public class EventListResponse extends SuccessResponse {

    public EventListResponse(JsonObject json) {
        super(json);
    }

    /**
     * Each event as the response GET_EVENT would give for it.
     */
    public List<EventResponse> getEvents() {
        // Wraps each event in a {"success":1,"data":...} envelope, because EventResponse reads
        // every value from "data".
        List<EventResponse> events = new ArrayList<>();
        // Returns a new list on each call, so changes to it do not reach the JSON.
        for (JsonElement event : getArray(getDataElement(), "events")) {
            JsonObject json = new JsonObject();
            json.addProperty("success", 1);
            json.add("data", event);
            events.add(new EventResponse(json));
        }
        return events;
    }
}
