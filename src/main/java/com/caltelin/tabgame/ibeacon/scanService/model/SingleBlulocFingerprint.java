/*
 * Holds one scanned beacon's identity and signal strength. BlFingerprint keys these by uuid, major
 * and minor, so a second reading of the same beacon replaces the first.
 */
package com.caltelin.tabgame.ibeacon.scanService.model;

/**
 * One scanned beacon: its uuid, major and minor, and its averaged signal strength.
 */
public class SingleBlulocFingerprint {

    private String uuid;
    private int major;
    private int minor;
    private int signalStrength;

    /**
     * The Integer rssi is unboxed into the int field, so a null rssi throws a NullPointerException
     * here.
     */
    public SingleBlulocFingerprint(String uuid, int major, int minor, Integer rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.signalStrength = rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
