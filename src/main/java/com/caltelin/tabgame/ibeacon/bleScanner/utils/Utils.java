/*
 * Byte-level helpers for the BLE scanner: they split a raw scan record into length-type-data
 * structures and read unsigned big-endian integers and a dashed hex UUID from byte ranges. They
 * also turn an rssi and reference power into a distance estimate and a proximity band.
 * Advertisement calls the byte readers from its constructor, and BluLocDataService uses
 * createHelperKey's uuid-major-minor string as its map key.
 */
package com.caltelin.tabgame.ibeacon.bleScanner.utils;

import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.ProximityEnum;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class Utils {

    private static final String LOG_TAG = Utils.class.getName();

    /**
     * Splits the scan record into its advertisement structures and returns
     * them as a sparse array keyed by type
     *
     * @param desiredType only structures of this type are kept; all if null
     */
    public static SparseArray<Advertisement> parseScanRecordAsSparseArray(byte[] scanRecord, Integer desiredType) {
        SparseArray<Advertisement> advertisements = new SparseArray<>();

        int type;
        int length;

        int startByte = 0;
        // Each structure is a length byte counting the type byte plus data, then the type, then
        // the data. For example 0x02 0x01 0x06 gives type 1 with data {0x06} and moves startByte
        // from 0 to 3. A zero length, a zero type or a length byte at the very end stops parsing.
        while (startByte < scanRecord.length) {
            length = getIntFromByte(scanRecord[startByte++]);

            if (length == 0) break;

            if (startByte >= scanRecord.length) break;

            type = getIntFromByte(scanRecord[startByte]);

            if (type == 0) {
                break;
            }

            if (desiredType == null || type == desiredType) {
                // If length runs past the record, copyOfRange pads the copy with zero bytes; a
                // repeated type replaces the earlier entry.
                byte[] data = Arrays.copyOfRange(scanRecord, startByte + 1, startByte + length);
                advertisements.put(type, new Advertisement(length, type, data));
            }
            startByte += length;
        }
        return advertisements;
    }

    public static int getIntFrom2ByteArray(byte[] data) {
        // The two leading zero bytes keep the result unsigned: {0x01, 0x02} gives 258 and {0xFF,
        // 0xFF} gives 65535.
        byte[] dataByte = new byte[]{0, 0, data[0], data[1]};
        return getIntFromByteArray(dataByte);
    }

    public static int getIntFromByteArray(byte[] data) {
        return ByteBuffer.wrap(data).getInt();
    }

    public static int getIntFromByte(byte data) {
        return ((int) data & 0xFF);
    }

    public static String retrieveProximityUUID(byte[] scanRecord) {
        StringBuilder hex = new StringBuilder();

        for (int i = 0; i < scanRecord.length; i++) {
            // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 hex grouping for 16 bytes,
            // and single-digit bytes are zero-padded so 0x0A prints as 0a.
            if (i == 4) {
                hex.append('-');
            }
            if (i == 6) {
                hex.append('-');
            }
            if (i == 8) {
                hex.append('-');
            }
            if (i == 10) {
                hex.append('-');
            }
            String hx = Integer.toHexString(getIntFromByte(scanRecord[i]));
            if (hx.length() == 1) {
                hex.append(String.valueOf(0));
            }
            hex.append(hx);
        }
        return hex.toString();
    }

    /**
     * Calculate the "distance" in meters from a given rssi
     *
     * @param txPower the reference power as retrieved by the device
     * @param rssi    measured rssi
     */
    public static double rssiToProximity(int txPower, double rssi) {
        // An rssi of 0 counts as no reading and yields -1, which getProximityEnum maps to UNKNOWN.
        if (rssi == 0) {
            return -1.0;
        }

        // With txPower -59, rssi -50 gives ratio 0.847 and 0.847^10 ≈ 0.19 m. Rssi -70 gives ratio
        // 1.186 and 0.89976 × 1.186^7.7095 + 0.111 ≈ 3.47 m.
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        } else {
            double accuracy = (0.89976) * Math.pow(ratio, 7.7095) + 0.111;
            return accuracy;
        }
    }

    public static ProximityEnum getProximityEnum(double lastKnownDistance) {
        // Bands: below 0 is UNKNOWN, [0, 0.5) is IMMEDIATE, [0.5, 3) is NEAR, and 3 or more is
        // FAR.
        if (lastKnownDistance < 0) {
            return ProximityEnum.UNKNOWN;
        } else {
            if (lastKnownDistance >= 0 && lastKnownDistance < 0.5) {
                return ProximityEnum.IMMEDIATE;
            } else if (lastKnownDistance >= 0.5 && lastKnownDistance < 3) {
                return ProximityEnum.NEAR;
            } else {
                return ProximityEnum.FAR;
            }
        }
    }

    public static String createHelperKey(String uuid, long majorId, long minorId) {
        return uuid + "-" + String.valueOf(majorId) + "-" + String.valueOf(minorId);
    }
}
