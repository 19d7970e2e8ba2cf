package com.caltelin.tabgame.ibeacon.scanService.model;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The beacons seen in one scan, one entry per beacon under its uuid-major-minor key.
 */
public class BlFingerprint {

    private Map<String, SingleBlulocFingerprint> scannedBlulocs = new HashMap<>();

    public void addScannedBluloc(SingleBlulocFingerprint fingerprint) {
        // Keyed by beacon, so a beacon seen twice in one scan keeps only its last reading.
        scannedBlulocs.put(Utils.createHelperKey(fingerprint.getUuid(), fingerprint.getMajor(), fingerprint.getMinor()), fingerprint);
    }

    public Map<String, SingleBlulocFingerprint> getScannedBlulocs() {
        // The live map, not a copy.
        return scannedBlulocs;
    }
}
