/*
 * Keeps the latest scan data for each Bluetooth device address in a single process-wide instance,
 * backed by a ConcurrentHashMap so that scanner callbacks and location code can use it together.
 * Each address maps to one BleHolder, which takes further RSSI readings and advertisement bytes as
 * the device is seen again. generateBeaconData parses the stored advertisements into per-address
 * Advertisement arrays, and getRSSI supplies the signal value for each address when fingerprints
 * are built.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.ProximityEnum;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;
import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.scanService.model.BleHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStorage {

    private static final String LOG_TAG = "DeviceStorage";
    private static final byte SIGNATURE_MSB = 0x48;
    private static final byte SIGNATURE_LSB = 0x53;
    private static final byte SIMPLE_KEYS_MSB = (byte)0xFF;
    private static final byte SIMPLE_KEYS_LSB = (byte)0xE0;

    private static final int AD_TYPE_SERVICE_DATA_16_BIT_UUID = 0x02;
    /**
     * 0xFF is the Bluetooth advertising data type for manufacturer-specific data, which is the
     * field that generateBeaconData asks the parser to read.
     */
    private static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;
    private static final int RESULT_SIMPLE_KEYS_SUPPORTED = 1;
    private static final int RESULT_GENUINE_SEGFI_BUTTON = 2;

    private ConcurrentHashMap<String, BleHolder> storage = new ConcurrentHashMap<>();
    private final static DeviceStorage instance;

    static {
        // Created once in the static initializer, so getInstance returns the same object on every
        // call.
        instance = new DeviceStorage();
    }

    public static synchronized DeviceStorage getInstance() {
        return instance;
    }

    /**
     * Utils derives a ratio from the transmit power and the measured RSSI, then maps that ratio
     * onto a ProximityEnum bucket.
     */
    public static ProximityEnum calculateProximityForBeacon(int txPower, int rssi){
        double ratio = Utils.rssiToProximity(txPower, rssi);
        ProximityEnum proximity = Utils.getProximityEnum(ratio);
        return proximity;
    }

    private DeviceStorage(){};

    public void addDevice(BluetoothDevice device, int rssi, byte[] advertisement) {
        // Keyed by device address, so a repeated sighting updates the existing holder instead of
        // replacing it.
        BleHolder bleHolder = storage.get(device.getAddress());
        if (bleHolder != null) {
            bleHolder.addRSSIScan(rssi, advertisement);
            Log.d(LOG_TAG, "updated device: " + bleHolder.toString());
        } else {
            bleHolder= new BleHolder(device, rssi, advertisement);
            storage.put(device.getAddress(), bleHolder);
            Log.d(LOG_TAG, "added device: " + bleHolder.toString());
        }
    }

    public BluetoothDevice getDevice(String address) {
        BleHolder bleHolder = storage.get(address);
        if(bleHolder == null){
            return null;
        }
        else{
            return bleHolder.getDevice();
        }
    }

    public Integer getRSSI(String address) {
        BleHolder bleHolder = storage.get(address);
        if(bleHolder == null){
            return null;
        }
        else{
            return bleHolder.getRssi();
        }
    }

    public void removeDevice(String address) {
        storage.remove(address);
    }

    public void clear() {
        storage.clear();
    }

    public Map<String, SparseArray<Advertisement>> generateBeaconData() {

        // A new map is built on each call, so callers get a snapshot keyed by device address that
        // later scans do not change.
        ConcurrentHashMap<String, SparseArray<Advertisement>> beaconData = new ConcurrentHashMap<>();

        Log.d(LOG_TAG, "creating BeaconData for " + storage.size() + " found devices");

        for (BleHolder holder : storage.values()) {
            byte[] advertisement = holder.getAdvertisement();
            try {
                SparseArray<Advertisement> advertisements = Utils.parseScanRecordAsSparseArray(advertisement, AD_TYPE_MANUFACTURER_DATA);
                beaconData.put(holder.getDevice().getAddress(), advertisements);
            } catch (IndexOutOfBoundsException e) {
                Log.e(LOG_TAG, "could not parse advertisement of " + holder.toString(), e);
            }
        }
        Log.d(LOG_TAG, "created BeaconData for " + beaconData.size() + " found devices");
        return beaconData;
    }
}
