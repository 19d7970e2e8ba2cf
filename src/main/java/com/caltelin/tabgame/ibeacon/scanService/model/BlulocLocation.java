package com.caltelin.tabgame.ibeacon.scanService.model;

/**
 * An indoor position computed from the beacons around, with the floor most of them are on.
 */
public class BlulocLocation {

    private double lat;
    private double lng;
    /**
     * Not set by the constructor; stays 0 until setFloor is called.
     */
    private int floor;

    public BlulocLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
}
