/*
 * Maps the tstatus numbers 0 to 3 to waypoint states. WayPointStatusConverter lets the object
 * store keep a status as its int id and reads it back through valueOf(int), so reading and writing
 * share the same id table.
 */
package com.caltelin.tabgame.enums;

import io.objectbox.converter.PropertyConverter;

/**
 * State of a waypoint, sent by the server as tstatus and stored by its id.
 */
public enum WaypointStatus {
    inaktiv(0),
    aktiv(1),
    geloest(2),
    versemmelt(3);

    public final int id;

    WaypointStatus(int id) {
        this.id = id;
    }

    /**
     * Searches the constants for the id. An id with no constant, for example 7, throws instead of
     * returning null, unlike WaypointDosenType.valueOf.
     */
    public static WaypointStatus valueOf(int id) throws UnsupportedOperationException {
        for (WaypointStatus status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        throw new UnsupportedOperationException("Unknown waypoint status " + id);
    }

    public static class WayPointStatusConverter implements PropertyConverter<WaypointStatus, Integer> {
        @Override
        public WaypointStatus convertToEntityProperty(Integer databaseValue) {
            return databaseValue == null ? null : valueOf(databaseValue.intValue());
        }

        @Override
        public Integer convertToDatabaseValue(WaypointStatus entityProperty) {
            return entityProperty == null ? null : entityProperty.id;
        }
    }
}
