package com.caltelin.tabgame.model;

import java.util.List;

/**
 * An indoor map of the event with its floors.
 */
public class IndoorMap {

    /**
     * Boxed, so it may be null.
     */
    private final Integer id;
    private final boolean explode;
    private final List<IndoorFloor> indoorFloors;

    public IndoorMap(Integer id, boolean explode, List<IndoorFloor> indoorFloors) {
        this.id = id;
        this.explode = explode;
        // Kept as given, not copied, so later changes by the caller show here.
        this.indoorFloors = indoorFloors;
    }

    public Integer getId() {
        return id;
    }

    /**
     * True when all floors are shown at once, false when one floor at a time.
     */
    public boolean isExplode() {
        return explode;
    }

    public List<IndoorFloor> getIndoorFloors() {
        return indoorFloors;
    }
}
