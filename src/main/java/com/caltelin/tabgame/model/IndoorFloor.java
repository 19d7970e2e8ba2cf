/*
 * Describes one floor image of an indoor map and where it sits on the map: two corner points, an
 * opacity and a rotation. IndoorMap holds a list of these. A waypoint names its floor through
 * WaypointDB.getIndoorFloorId(), which matches floorId here. Every value is fixed at construction,
 * so changing a floor means building a new object.
 */
package com.caltelin.tabgame.model;

/**
 * One floor of an indoor map: an image laid on the map between two corners.
 */
public class IndoorFloor {

    /**
     * Boxed, so it can be null. It is the key that waypoints refer to, while floor is a separate
     * plain int level.
     */
    private final Integer floorId;
    private final int floor;
    private final String floorName;
    private final String file;
    /**
     * lat1/lng1 and lat2/lng2 are the two corners the image is laid between. Nothing here checks
     * which corner is which or that they differ.
     */
    private final double lat1;
    private final double lng1;
    private final double lat2;
    private final double lng2;
    private final double opacity;
    private final double rotation;

    public IndoorFloor(Integer floorId, int floor, String floorName, String file, double lat1, double lng1,
                       double lat2, double lng2, double opacity, double rotation) {
        this.floorId = floorId;
        this.floor = floor;
        this.floorName = floorName;
        this.file = file;
        this.lat1 = lat1;
        this.lng1 = lng1;
        this.lat2 = lat2;
        this.lng2 = lng2;
        this.opacity = opacity;
        this.rotation = rotation;
    }

    /**
     * The id that WaypointDB.getIndoorFloorId() names.
     */
    public Integer getFloorId() {
        return floorId;
    }

    public int getFloor() {
        return floor;
    }

    public String getFloorName() {
        return floorName;
    }

    /**
     * The image, relative to the indoor map directory.
     */
    public String getFile() {
        return file;
    }

    public double getLat1() {
        return lat1;
    }

    public double getLng1() {
        return lng1;
    }

    public double getLat2() {
        return lat2;
    }

    public double getLng2() {
        return lng2;
    }

    /**
     * From 0 (invisible) to 1 (opaque).
     */
    public double getOpacity() {
        return opacity;
    }

    /**
     * In degrees.
     */
    public double getRotation() {
        return rotation;
    }

    @Override
    public String toString() {
        // Shows only the id, level and name, not the placement values.
        return "IndoorFloor [floorId=" + floorId + ", floor=" + floor + ", floorName=" + floorName + "]";
    }
}
