package com.caltelin.tabgame.ibeacon;

import com.caltelin.tabgame.ibeacon.bleScanner.BleError;

/**
 * Told by IBeaconManager when a timed scan ended, when the scanner could not be initialised and when
 * no scanner is available at all.
 */
public interface IBeaconsListener {

    void scanIntervalStopped();

    void initializationFailed(BleError bleError);

    /**
     * Unlike initializationFailed, no BleError applies, so nothing is passed.
     */
    void scannerNotAvailable();
}
