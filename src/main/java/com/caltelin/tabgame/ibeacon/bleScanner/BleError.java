/*
 * Reasons why a Bluetooth beacon scan cannot be set up.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

public enum BleError {
    NO_BLUETOOTH_LOW_ENERGY_SUPPORT,
    BLUETOOTH_NOT_ENABLED
}
