/*
 * Decodes one advertisement structure of a BLE scan record into major, minor, a dashed-hex UUID,
 * transmit power and an optional battery byte. Each value is read at a fixed offset of the data,
 * and a field keeps its default when the data is too short. All decoding runs in the constructor,
 * so USE_KRYPTO_ADVERTISEMENTS is read only at construction time. getAdvertisement picks one
 * structure from the array built by Utils.parseScanRecordAsSparseArray.
 */
package com.caltelin.tabgame.ibeacon.bleScanner.model;

import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;

import java.util.Arrays;

public class Advertisement {

    public static final int TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private static final String LOG_TAG = Advertisement.class.getSimpleName();

    /**
     * When true, the constructor folds major and minor through getButtonNum into minor and sets
     * major to 0.
     */
    public static boolean USE_KRYPTO_ADVERTISEMENTS = false;

    private int type;
    private int length;
    private byte[] data;
    private int major;
    private int minor;
    private String proximityUuid;
    private int batterystate = -1;
    private boolean havingBatteryState = false;
    private int txPower;

    public Advertisement(int length, int type, byte[] data) {
        this.type = type;
        this.length = length;
        this.data = data;

        try {
            // Read as unsigned big-endian 16-bit values; shorter data leaves both at 0.
            if (data.length >= 24) {
                major = Utils.getIntFrom2ByteArray(Arrays.copyOfRange(data, 20, 22));
                minor = Utils.getIntFrom2ByteArray(Arrays.copyOfRange(data, 22, 24));
            }
        } catch (IndexOutOfBoundsException e) {
        }

        if (USE_KRYPTO_ADVERTISEMENTS) {
            Long longMinor = Integer.valueOf(minor).longValue();
            Long longMajor = Integer.valueOf(major).longValue();
            minor = getButtonNum(longMajor,longMinor);
            major = 0;
        }

        try {
            if (data.length >= 20) {
                proximityUuid = Utils.retrieveProximityUUID(Arrays.copyOfRange(data, 4, 20));
            }
        } catch (IndexOutOfBoundsException e) {
        }

        try {
            // Sign-extended, so 0xC5 gives -59; with 24 or fewer data bytes txPower stays 0.
            txPower = (int) data[24];
        } catch (IndexOutOfBoundsException e) {
        }

        try {
            // Needs at least 26 data bytes; otherwise batterystate stays -1 and the flag stays
            // false.
            batterystate = (int) data[25];
            havingBatteryState = true;
        } catch (IndexOutOfBoundsException e) {
            havingBatteryState = false;
        }
    }

    /**
     * A null array gives null, and exactly one entry is returned whatever its type. Otherwise the
     * result is the 0xFF entry, or null if there is none or the array is empty.
     */
    public static Advertisement getAdvertisement(SparseArray<Advertisement> advertisements) {
        if (advertisements == null) {
            return null;
        } else if (advertisements.size() == 1) {
            int key = advertisements.keyAt(0);
            return advertisements.get(key);
        } else {
            Advertisement result = null;
            for (int i = 0; i < advertisements.size(); i++) {
                int key = advertisements.keyAt(i);
                Advertisement advertisement = advertisements.get(key);
                if (advertisement.getType() == TYPE_MANUFACTURER_SPECIFIC_DATA) {
                    result = advertisements.get(key);
                }
            }
            return result;
        }
    }

    /**
     * Decodes the button number from an encoded major/minor pair
     */
    private static int getButtonNum(long longMajor, long longMinor) {
        // The casts bind before the shift, so major fills the upper 16 bits and minor the lower;
        // the top two bits pick a divisor from 1 to 4, and only the low 20 bits are returned.
        int data = (int) longMajor << 16 | (int) longMinor;
        int mod = data >> 30 & 3;
        data = data ^ mod;
        data = data & 1073741823;
        data = data / (mod + 1);
        data = data ^ 0xfe6482a7;
        data = data & 1048575;
        return data;
    }

    public int getType() {
        return type;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public boolean isHavingBatteryState() {
        return havingBatteryState;
    }

    public int getBatterystate() {
        return batterystate;
    }

    public int getTxPower() {
        return txPower;
    }

    public String getProximityUuid() {
        return proximityUuid;
    }

}
