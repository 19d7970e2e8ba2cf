/*
 * Receives what the beacon scan service reports: either a computed indoor position or a Bluetooth
 * setup error.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.scanService.model.BlulocLocation;

public interface IOnScanServiceMessage {

    void onLocationFound(BlulocLocation location);

    void onError(BleError error);
}
