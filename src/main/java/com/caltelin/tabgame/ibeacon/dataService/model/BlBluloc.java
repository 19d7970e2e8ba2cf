/*
 * Holds one beacon's configured identity and position plus rolling windows of its last five rssi
 * and transmit-power readings, from which getLastKnownDistance derives a smoothed distance.
 * Callers feed readings through setRssi and setTxPower and mark their time with
 * setDistanceTimeStamp. The distance is reported only while that mark is within 13 seconds of
 * SystemClock.elapsedRealtime, so the timestamp must come from that clock. toString also computes
 * the distance, so its output depends on the current time.
 */
package com.caltelin.tabgame.ibeacon.dataService.model;

import android.os.SystemClock;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class BlBluloc {

    private static final String LOG_TAG = BlBluloc.class.getName();

    private int id;
    private String address = "";
    private String uuid = "";
    private long majorId = 0;
    private long minorId = 0;
    private double lat = 0;
    private double lng = 0;
    private Integer floor;
    private Integer floorId;
    /**
     * Oldest first, newest last, and never longer than five entries.
     */
    private ArrayList<Integer> rssiArray = new ArrayList<>();
    private ArrayList<Integer> txPowerArray = new ArrayList<>();
    private long distanceTimeStamp;
    private boolean useForIndoorNavigation = false;
    private int batteryState;


    public BlBluloc() {
    }

    public BlBluloc(int id, String uuid, long majorId, long minorId,
                    double lat, double lng,
                    Integer floorId, Integer floor) {
        this.id = id;
        this.uuid = uuid;
        this.majorId = majorId;
        this.minorId = minorId;
        this.lat = lat;
        this.lng = lng;
        this.floorId = floorId;
        this.floor = floor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getMajorId() {
        return majorId;
    }

    public void setMajorId(long majorId) {
        this.majorId = majorId;
    }

    public long getMinorId() {
        return minorId;
    }

    public void setMinorId(long minorId) {
        this.minorId = minorId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public Integer getFloorId() {
        return floorId;
    }

    public void setFloorId(Integer floorId) {
        this.floorId = floorId;
    }

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    /**
     * Appends the reading and drops the oldest once a sixth arrives; after readings -60 through
     * -66 the window holds -62 to -66.
     */
    public void setRssi(int rssi) {
        rssiArray.add(rssi);
        if (rssiArray.size() > 5)
            rssiArray.remove(0);
    }

    public ArrayList<Integer> getRssiArray() {
        return rssiArray;
    }

    public void setTxPower(int txPower) {
        txPowerArray.add(txPower);

        if (txPowerArray.size() > 5)
            txPowerArray.remove(0);
    }

    public ArrayList<Integer> getTxPowerArray() {
        return txPowerArray;
    }

    public void setDistanceTimeStamp(long distanceTimeStamp) {
        this.distanceTimeStamp = distanceTimeStamp;
    }

    /**
     * Returns -1 if no timestamp was set within the last 13 seconds or there is no usable reading;
     * otherwise the median of the weighted per-reading distances, rounded to three decimals.
     */
    public double getLastKnownDistance() {
        double lastDistance = -1;

        long currTimeStamp = SystemClock.elapsedRealtime();

        // distanceTimeStamp starts at 0, so until it is set this returns -1 once the device has
        // been up more than 13 seconds.
        if (Math.abs(currTimeStamp - distanceTimeStamp) > 13000L) {
            lastDistance = -1;
        } else {
            ArrayList<Integer> rssiArrayList = weightArray(rssiArray);
            ArrayList<Integer> txPowerArrayList = weightArray(txPowerArray);

            ArrayList<Double> distanceArrayList = new ArrayList<>();
            double lastProx;
            // The i-th weighted rssi is paired with the i-th weighted txPower, so pairs match real
            // readings only while both windows hold the same number of entries.
            for (int i = 0; i < rssiArrayList.size(); i++) {

                lastProx = Utils.rssiToProximity(txPowerArrayList.get(i), rssiArrayList.get(i));
                if (lastProx >= 0) {
                    // Rounds to three decimals: 0.19123 becomes 191 and then 0.191.
                    lastProx = Math.round(lastProx * 1000.0);
                    lastProx = lastProx / 1000.0;
                    distanceArrayList.add(lastProx);
                }
            }
            sortProx(distanceArrayList);
            lastDistance = 0;
            // No reading was recorded, or every rssi was 0: no distance.
            if (distanceArrayList.isEmpty()) {
                lastDistance = -1;
            } else if (distanceArrayList.size() % 2 == 1) {
                // When every distance is kept, one to five readings weight to 1, 3, 6, 10 or 15
                // entries, so one, two or five readings take this middle-value branch.
                lastDistance = distanceArrayList.get(distanceArrayList.size() / 2);
            } else {
                // For an even count the two middle sorted values are averaged; three readings give
                // six entries, so the third and fourth are used.
                lastDistance = (distanceArrayList.get(distanceArrayList.size() / 2) + distanceArrayList.get(distanceArrayList.size() / 2 - 1)) / 2;
            }
        }
        return lastDistance;
    }

    private void sortProx(ArrayList<Double> proxArrayList) {
        Collections.sort(proxArrayList);
    }

    /**
     * Repeats the entry at index i exactly i+1 times, so [a, b, c] becomes [a, b, b, c, c, c].
     * With a full window the newest reading fills 5 of 15 entries, pulling the median toward
     * recent values.
     */
    private ArrayList<Integer> weightArray(ArrayList<Integer> arrayList) {
        ArrayList<Integer> weightedArrayList = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            for (int p = 0; p < i + 1; p++) {
                weightedArrayList.add(arrayList.get(i));
            }
        }
        return weightedArrayList;
    }

    public int getBatteryState() {
        return batteryState;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public boolean isUseForIndoorNavigation() {
        return useForIndoorNavigation;
    }

    public void setUseForIndoorNavigation(boolean useForIndoorNavigation) {
        this.useForIndoorNavigation = useForIndoorNavigation;
    }

    @Override
    public String toString() {
        return "[id: " + this.getId() +
                ", \tuuid: " + this.getUuid() +
                ", \taddress: " + this.getAddress() +
                ", \tdistance: " + this.getLastKnownDistance();
    }
}
