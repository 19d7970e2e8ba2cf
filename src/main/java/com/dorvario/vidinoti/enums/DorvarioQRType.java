/*
 * Names the kinds of QR code the app tells apart.
 */
package com.dorvario.vidinoti.enums;

public enum DorvarioQRType {
    WayPointQR,
    EventQR,
    EventDemoUserQR,
    EventAccountQR
}
