package com.caltelin.tabgame.enums;

/**
 * How a waypoint chains with the ones after it in its group (tdose), see QuestListPreference.filterList.
 */
public enum WaypointDosenType {
    single(0),
    milestone(1),
    multi(2),
    route(3),
    hiddenRoute(4);

    /**
     * The raw value WaypointDB keeps in dosenType; ids must stay unique, since valueOf returns the
     * first match.
     */
    public final int id;

    WaypointDosenType(int id) {
        this.id = id;
    }

    /**
     * Null for an unknown id: the raw value is stored unchecked, and such a waypoint then takes no
     * part in the chain rules.
     */
    public static WaypointDosenType valueOf(int id) {
        for (WaypointDosenType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
