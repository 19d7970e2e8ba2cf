package com.caltelin.tabgame.ibeacon.bleScanner;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothLeScanningCallback {

    /**
     * rssi and scanRecord as delivered by the Android scan: signal in dBm and raw advertisement
     * bytes.
     */
    void foundDevice(BluetoothDevice device, int rssi, byte[] scanRecord);

    void scanStarted();

    /**
     * @param intervalStopped true when the timed scan interval ended, false on a manual stop
     */
    void scanStopped(boolean intervalStopped);

    void initializationFailed(BleError error);
}
