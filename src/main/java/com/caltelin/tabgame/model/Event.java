/*
 * Holds the four texts shown for one event in the event list, all fixed at construction. Start and
 * end stay the strings they were given and are not parsed as dates.
 */
package com.caltelin.tabgame.model;

/**
 * An event as a row of the event list.
 */
public class Event {

    private final String title;
    private final String start;
    private final String end;
    private final String description;

    public Event(String title, String start, String end, String description) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * HTML text.
     */
    public String getDescription() {
        return description;
    }
}
