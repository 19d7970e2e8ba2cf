/*
 * Process-wide registry of beacons keyed by the uuid-major-minor string from
 * Utils.createHelperKey. addBluloc writes the same key into two concurrent maps, one mapping to
 * the beacon and one to the key itself, and clear empties both. A later beacon with the same uuid,
 * major and minor replaces the earlier one.
 */
package com.caltelin.tabgame.ibeacon.dataService;

import android.util.Log;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;

import java.util.concurrent.ConcurrentHashMap;

public class BluLocDataService {
    private static final String LOG_TAG = BluLocDataService.class.getName();

    private static BluLocDataService INSTANCE;

    private ConcurrentHashMap<String, BlBluloc> bluLocs = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> blulocHrefMap = new ConcurrentHashMap<>();

    BluLocDataService() {
    }

    /**
     * Created lazily on the first call; later calls return that same instance.
     */
    public static BluLocDataService getInstance() {
        if (INSTANCE == null)
            INSTANCE = new BluLocDataService();
        return INSTANCE;
    }

    public ConcurrentHashMap<String, BlBluloc> getBluLocs() {
        return bluLocs;
    }

    /**
     * The setters replace the whole map; if one is set to null, the add helpers log an error and
     * the clear helpers skip it.
     */
    public void setBluLocs(ConcurrentHashMap<String, BlBluloc> bluLocs) {
        this.bluLocs = bluLocs;
    }

    public ConcurrentHashMap<String, String> getBlulocHrefMap() {
        return blulocHrefMap;
    }

    public void setBlulocHrefMap(ConcurrentHashMap<String, String> blulocHrefMap) {
        this.blulocHrefMap = blulocHrefMap;
    }

    public void addBluloc(BlBluloc bluloc) {
        // A null bluloc yields a null key, so both add steps below log an error and store nothing.
        String href = getHrefOfBluLoc(bluloc);
        addBlulocToMap(href, bluloc);
        addBlulocToHrefMap(href, bluloc);
    }

    public void clear() {
        clearHrefMap();
        clearBlulocMap();
    }

    private String getHrefOfBluLoc(BlBluloc bluloc) {
        String href = null;
        if(bluloc != null) {
            href = Utils.createHelperKey(bluloc.getUuid(), bluloc.getMajorId(), bluloc.getMinorId());
        } else {
            Log.e(LOG_TAG, "Can not generate href. Bluloc is null");
        }
        return href;
    }

    private void addBlulocToMap(String href, BlBluloc bluloc) {
        if (bluLocs == null || bluloc == null || href == null) {
            Log.e(LOG_TAG, "Can not addbluloc to list. Some required value is null");
        } else {
            bluLocs.put(href, bluloc);
        }
    }

    private void addBlulocToHrefMap(String href, BlBluloc bluloc) {
        if (blulocHrefMap == null || bluloc == null || href == null) {
            Log.e(LOG_TAG, "Can not href to list. Some required value is null");
        } else {
            // Each key is stored as its own value, so this map acts as a set of known keys.
            blulocHrefMap.put(href, href);
        }
    }

    private void clearBlulocMap() {
        if (bluLocs != null)
            bluLocs.clear();
    }

    private void clearHrefMap() {
        if (blulocHrefMap != null)
            blulocHrefMap.clear();
    }
}
