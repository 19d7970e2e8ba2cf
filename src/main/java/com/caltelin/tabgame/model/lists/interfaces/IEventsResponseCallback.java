package com.caltelin.tabgame.model.lists.interfaces;

import com.caltelin.tabgame.model.lists.MapEventList;

/**
 * Receives the events shown on the map.
 */
public interface IEventsResponseCallback {

	void retrievedMapEventsList(MapEventList eventList);

	void noChangesToEvents(MapEventList eventList);
}
