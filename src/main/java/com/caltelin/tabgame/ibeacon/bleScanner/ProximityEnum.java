/*
 * Four coarse proximity levels: UNKNOWN first, then from nearest to farthest.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

public enum ProximityEnum {
    UNKNOWN,
    IMMEDIATE,
    NEAR,
    FAR
}
