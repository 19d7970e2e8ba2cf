/*
 * Accumulates scan readings for one Bluetooth device. The constructor records the first signal
 * strength and advertisement bytes. Each later addRSSIScan call folds a new strength into a
 * running mean and replaces the stored advertisement when one is supplied.
 */
package com.caltelin.tabgame.ibeacon.scanService.model;

import android.bluetooth.BluetoothDevice;

public class BleHolder {


    public BleHolder(BluetoothDevice device,
                     int rssi, byte[] advertisement) {

        this.device = device;
        this.rssi = rssi;
        this.scanCount = 1;
        this.advertisement = advertisement;
    }

    private BluetoothDevice device;

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * With rssi -60 after one scan, a reading of -70 gives (-60*1 + -70)/2 = -65 and a scanCount
     * of 2. Integer division truncates toward zero, so -61 followed by -62 gives -123/2 = -61.
     */
    public void addRSSIScan(int rssi, byte[] advertisement){
        // A null advertisement keeps the bytes from an earlier scan.
        if(advertisement != null)
            this.advertisement = advertisement;
        // running average over all scans so far
        this.rssi = (this.rssi * this.scanCount + rssi) / (this.scanCount + 1);
        this.scanCount++;
    }

    public byte[] getAdvertisement() {
        return advertisement;
    }

    private int rssi;
    private byte[] advertisement;
    /**
     * The initializer sets 0, but the constructor body runs after field initializers and sets 1,
     * so the first reading counts as one scan in the mean.
     */
    private int scanCount = 0;

    @Override
    public String toString() {
        return device.getAddress() + ":" + rssi + "(" + this.scanCount + ")";
    }
}
