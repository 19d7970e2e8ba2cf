/*
 * Holds a team's last known latitude and longitude as doubles that are fixed at construction.
 */
package com.caltelin.tabgame.model;

/**
 * The last position of a team.
 */
public class TeamPosition {

    private final double lat;
    private final double lng;

    public TeamPosition(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
