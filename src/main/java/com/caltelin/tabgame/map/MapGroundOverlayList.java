package com.caltelin.tabgame.map;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvario.pixcore.utils.UtilDrawable;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.caltelin.tabgame.interfaces.IMapGroundOverlayList;
import com.caltelin.tabgame.model.IndoorFloor;
import com.caltelin.tabgame.model.IndoorMap;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps indoor-map ground overlays on the map: one overlay per map and floor, keyed as
 * "<mapId>_<floor>", with the chosen floor for each map shared across instances.
 */
public class MapGroundOverlayList {    
    
    // Log-var
    private static final String LOG_TAG = MapGroundOverlayList.class.getSimpleName();

    // Params
    private final IMapGroundOverlayList callback;
    private float maxSizeForGroundOverlay;
    private final String imagesBasePath;

    // Datastore
    private List<IndoorMap> rawIndoorMapsData = null;

    // Current selection
    private static HashMap<Integer, IndoorFloor> selectedFloorsInMaps = new HashMap<Integer, IndoorFloor>();
    /**
     * Static, like selectedFloorsInMaps, so the chosen map and floors survive a new instance until
     * clearAll is called.
     */
    private static Integer selectedMapIDForSwitch = null;

    // Ground overlays
    private HashMap<String, GroundOverlay> groundOverlayList = null;
    // Image tasks still running, by the key of the overlay each adds
    private HashMap<String, DrawMapTask> drawMapTasks = new HashMap<String, DrawMapTask>();

    // Last position and last time for update
    private Location lastPos = null;
    private long lastRefreshTime = 0;
    
    /**
     * maxSizeForGroundOverlay limits the longer side of each overlay bitmap in pixels; a null map
     * list becomes an empty list.
     */
    public MapGroundOverlayList(IMapGroundOverlayList callback, List<IndoorMap> indoorMaps, String imagesBasePath, int maxSizeForGroundOverlay) {
        
        this.callback = callback;
        this.groundOverlayList = new HashMap<String, GroundOverlay>();
        this.rawIndoorMapsData = indoorMaps;
        this.imagesBasePath = imagesBasePath;
        this.maxSizeForGroundOverlay = maxSizeForGroundOverlay;
        
        if(rawIndoorMapsData == null) {
            rawIndoorMapsData = new LinkedList<IndoorMap>();
        }
    }

    /**
     * Reset static variables
     */
    public static void clearAll() {
        if(MapGroundOverlayList.selectedFloorsInMaps != null) {
            MapGroundOverlayList.selectedFloorsInMaps.clear();
        }
        MapGroundOverlayList.selectedMapIDForSwitch = null;
    }

    /**
     * Draw all ground overlays
     *
     * @param selectedFloorTargetId Target waypoint ID that indicates which floor maps show
     */
    public void draw(int selectedFloorTargetId) {

        // Set start point
        WaypointDB target = QuestListPreference.INSTANCE.getWaypoint(selectedFloorTargetId);
        if(target != null) {
            // Preselects the floor of the target waypoint before drawing, so drawSelectedFloor
            // draws that floor.
            setCurrentSelectedFloor(target.getIndoorFloorId());
        }

        // Iterate all maps-data
        if(rawIndoorMapsData != null) {
            for (IndoorMap map : rawIndoorMapsData) {

                // Invalid Floors
                if (map.getIndoorFloors() == null) {
                    continue;
                }

                // Mode explode shows all floors
                if(map.isExplode()) {
                    drawAllFloors(map);
                } else {
                    drawSelectedFloor(map);
                }
            }
        }

        // Updates the switch for the map last found by position, not the map of the target
        // waypoint.
        updateFloorSwitch();
    }

    /**
     * Remove all ground overlays from map
     */
    public void clear() {
        removeAllGroundOverlays();
    }
    
    /**
     * Rechecks at most when the fix is at most 50 m accurate and either 10 s have passed or the
     * position moved more than 25 m.
     */
    public void update(Location location) {

        // Do nothing when position unavailable, not accurate or not changed significantly
        if (!isDistanceChangeSignificant(location)) {
            return;
        }

        // Find map-ID for selected map by position
        Integer selectedMapID = findMapForSwitchByPosition(location);

        // Rebuild menu when new map selected
        if (selectedMapIDForSwitch == null || !selectedMapIDForSwitch.equals(selectedMapID)) {
            selectedMapIDForSwitch = selectedMapID;
            // The switch is rebuilt only when the map under the user changes; a null ID hides it.
            setupFloorSwitch(selectedMapID);
        }
    }

    public void increaseSelectedFloor() {
        changeSelectedFloor(1);
    }

    public void decreaseSelectedFloor() {
        changeSelectedFloor(-1);
    }

    /**
     * Check the given floor ID visible or not
     * @param floorId
     */
    public boolean isFloorVisible(Integer floorId) {

        if(floorId == null) {
            // Points with no floor ID belong to no floor and are always shown.
            return true;
        }

        for(Integer mapId : selectedFloorsInMaps.keySet()) {
            IndoorFloor indoorFloor = selectedFloorsInMaps.get(mapId);
            if(indoorFloor != null && indoorFloor.getFloorId() != null && indoorFloor.getFloorId().equals(floorId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check distance or duration for updates
     *
     * @param location Possibly more accurate location
     * @return true=update displayed map depending position needed, false=do nothing
     */
    private boolean isDistanceChangeSignificant(Location location) {

        // Check if new position needed
        if (location == null ||
                !(location.getAccuracy() <= 50)) {
            return false;
        }

        // Get current time
        long time = System.currentTimeMillis();

        // Need new map when duration is longer 10 secs
        if (this.lastPos == null ||
                Math.abs(time - this.lastRefreshTime) >= 10000) {
            setPropertiesForDistanceChangeSignificant(location, time);
            return true;
        } else {

            // Compare old and new position
            float[] distance = {25};
            // distanceBetween overwrites element 0 with the metre distance; the initial 25 is
            // never read.
            Location.distanceBetween(this.lastPos.getLatitude(), this.lastPos.getLongitude(), location.getLatitude(), location.getLongitude(), distance);

            // Watch distance > 25 meters
            if (distance[0] > 25f) {
                setPropertiesForDistanceChangeSignificant(location, time);
                return true;
            }
        }

        return false;
    }

    /**
     * Store location and time for distance change method
     *
     * @param lastPos
     * @param lastRefreshTime
     */
    private void setPropertiesForDistanceChangeSignificant(Location lastPos, long lastRefreshTime) {
        this.lastPos = lastPos;
        this.lastRefreshTime = lastRefreshTime;
    }

    /**
     * Find a map-ID to change the floor switch visibility or represented map depending the given location
     *
     * @param location
     */
    private Integer findMapForSwitchByPosition(Location location) {

        // Search map
        if(rawIndoorMapsData != null) {
            for (IndoorMap map : rawIndoorMapsData) {

                // Invalid Floors
                if (map.getIndoorFloors() == null) {
                    continue;
                }

                // Check all floors of the map
                for (IndoorFloor indoorFloor : map.getIndoorFloors()) {
                    try {
                        LatLngBounds latLngBounds = new LatLngBounds(new LatLng(indoorFloor.getLat1(), indoorFloor.getLng1()), new LatLng(indoorFloor.getLat2(), indoorFloor.getLng2()));
                        boolean b = latLngBounds.contains(new LatLng(location.getLatitude(), location.getLongitude()));

                        // Only single drawn
                        if (map.isExplode() == false) {
                            if (b) return map.getId();
                        }
                    } catch(Exception e) {
                        Log.e(LOG_TAG, "", e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Update the floor switch visibility
     */
    private void updateFloorSwitch() {
        setupFloorSwitch(selectedMapIDForSwitch);
    }

    /**
     * Setup the floor switch visibility and text
     *
     * @param mapId Details of the IndoorMap
     */
    private void setupFloorSwitch(Integer mapId) {
        IndoorFloor currentFloor = getCurrentSelectedFloorByMap(mapId);

        if(currentFloor != null) {
            callback.onChangeFloorSwitchText(currentFloor.getFloorName(), currentFloor.getFloor(), true);
        } else {
            callback.onChangeFloorSwitchText("", null, false);
        }
    }

    /**
     * Change selected floor depending added steps
     *
     * @param steps +1=increase the selected floor, -1 decrease the selected floor
     */
    private void changeSelectedFloor(int steps) {

        Log.i(LOG_TAG, "changeSelectedFloor");

        // Check if map is available, selected and selected floor changed
        if (selectedMapIDForSwitch == null || rawIndoorMapsData == null) {
            return;
        }
        Log.i(LOG_TAG, "Selected map: " + selectedMapIDForSwitch.toString());

        // Never allow the same floor
        IndoorFloor currentFloor = getCurrentSelectedFloorByMap(selectedMapIDForSwitch);
        IndoorFloor newFloor = getNeighboursFloorForCurrentFloorByMap(selectedMapIDForSwitch, steps);
        // Floors are compared by level number, so two entries for the same level count as no
        // change.
        if (newFloor == null || currentFloor == null || currentFloor.getFloor() == newFloor.getFloor()) {
            return;
        }

        Log.i(LOG_TAG, "New Floor: " + newFloor.toString());
        Log.i(LOG_TAG, "Old Floor: " + currentFloor.toString());

        // Update selection
        updateCurrentFloorByMap(selectedMapIDForSwitch, newFloor);

        // Update floor switch
        updateFloorSwitch();

        // Draw new ground overlay
        if (mapExists(selectedMapIDForSwitch)) {
            drawSelectedFloor(getCurrentMap(selectedMapIDForSwitch));
        }

        // Remove old ground overlay
        removeFloor(selectedMapIDForSwitch, currentFloor);
    }

    /**
     * Update selected floor by waypoint-ID
     *
     * @param waypointID Waypoint-Id selected for destination
     */
    public boolean setSelectedFloorByWaypointId(Integer waypointID) {

        WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointID);

        // Get indoor floor ID by waypoint-ID
        if (waypoint != null && waypoint.getIndoorFloorId() != null) {
            Integer indoorFloorId = waypoint.getIndoorFloorId();

            // Search floor in maps
            for (IndoorMap map : rawIndoorMapsData) {

                // Invalid Floors
                if (map == null || map.getIndoorFloors() == null) {
                    continue;
                }

                // Search indoor floor
                for (IndoorFloor floor : map.getIndoorFloors()) {

                    // Target indoor ID
                    if (floor == null || !floor.getFloorId().equals(indoorFloorId)) {
                        continue;
                    }

                    // Never allow the same floor
                    IndoorFloor currentFloor = getCurrentSelectedFloorByMap(map.getId());
                    // Skips maps whose selected floor is already at this level, so a redraw
                    // happens only on a real change.
                    if (currentFloor == null || currentFloor.getFloor() == floor.getFloor()) {
                        continue;
                    }

                    Log.i(LOG_TAG, "New Floor: " + floor.toString());
                    Log.i(LOG_TAG, "Old Floor: " + currentFloor.toString());

                    // Update selection
                    updateCurrentFloorByMap(map.getId(), floor);

                    // Update floor switch
                    updateFloorSwitch();

                    // Draw new ground overlay
                    if (mapExists(map.getId())) {
                        drawSelectedFloor(map);
                    }

                    // Remove old ground overlay
                    removeFloor(map.getId(), currentFloor);

                    // Stops after the first map whose floor changed; later maps with the same
                    // floor ID are left unchanged.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remove single floor in a select map
     *
     * @param indoorMapId
     * @param indoorFloor
     * @return
     */
    private boolean removeFloor(Integer indoorMapId, IndoorFloor indoorFloor) {
        return removeGroundOverlay(indoorMapId, indoorFloor);
    }
    
    /**
     * Remove all ground overlays from map
     *
     * @return True if success, false when error occurred
     */
    private boolean removeAllGroundOverlays() {

        // Cancel the running image tasks, so they add no overlay after this
        for (DrawMapTask drawMapTask : drawMapTasks.values()) {
            drawMapTask.cancel(false);
        }
        drawMapTasks.clear();

        // Remove all existing ground overlays
        if (groundOverlayList != null) {
            for (GroundOverlay groundOverlay : groundOverlayList.values()) {
                try {
                    groundOverlay.remove();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "", e);
                    // Stops at the first failure and skips the clear, so overlays already removed
                    // stay in the map as stale entries.
                    return false;
                } catch (OutOfMemoryError oome) {
                    Log.e(LOG_TAG, "", oome);
                    return false;
                }
            }
            groundOverlayList.clear();
        }

        return true;
    }

    /**
     * Remove one ground overlays from map
     *
     * @return True if success, false when error occurred
     */
    private boolean removeGroundOverlay(Integer mapId, IndoorFloor indoorFloor) {

        if(indoorFloor == null) {
            return true;
        }

        try {

            // Remove existing ground overlays
            if (mapId != null && groundOverlayList != null) {
                // Must build the same key as drawFloor so the overlay stored for this floor is
                // found.
                String identifier = mapId + "_" + indoorFloor.getFloor();
                DrawMapTask drawMapTask = drawMapTasks.remove(identifier);
                if (drawMapTask != null) {
                    drawMapTask.cancel(false);
                }
                // If no overlay was stored for this key, get returns null and the exception path
                // returns false.
                groundOverlayList.get(identifier).remove();
                groundOverlayList.remove(identifier);
            }

            return true;
        } catch (OutOfMemoryError oome) {
            Log.e(LOG_TAG, "", oome);
            return false;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return false;
    }

    /**
     * Create and draw ground overlay to map
     *
     * @param indoorMap Indoor map data
     * @param indoorFloor Indoor floor data
     */
    private void drawFloor(IndoorMap indoorMap, IndoorFloor indoorFloor) {

        if(indoorFloor == null || indoorMap == null) {
            return;
        }

        // The floor's file name is appended directly to the base path, so imagesBasePath must end
        // with a separator.
        File imageFile = new File(imagesBasePath + indoorFloor.getFile());

        // Draw when image exists
        if (imageFile.exists()) {
            try {

                // Draw ground overlay to map
                String identifier = indoorMap.getId() + "_" + indoorFloor.getFloor();
                // Stops a second load for a floor already on the map or whose task is still running.
                if (!groundOverlayList.containsKey(identifier) && !drawMapTasks.containsKey(identifier)) {
                    drawMapTasks.put(identifier, (DrawMapTask) new DrawMapTask().execute(new DrawMapTaskInputObject(indoorMap, indoorFloor, identifier, imageFile.getAbsolutePath())));
                }
            } catch (Exception | Error e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Draw all ground overlays to map
     *
     * @param map
     */
    private void drawAllFloors(IndoorMap map) {

        if(map == null || map.getIndoorFloors() == null) {
            return;
        }

        // Draw all floors of a map
        for (IndoorFloor indoorFloor : map.getIndoorFloors()) {
            drawFloor(map, indoorFloor);
        }
    }

    /**
     * Draw only selected ground overlay to map
     *
     * @param map Map details
     */
    private void drawSelectedFloor(IndoorMap map) {

        if(map == null) {
            return;
        }

        // Find current floor by map
        IndoorFloor currentFloor = getCurrentSelectedFloorByMap(map.getId());
        if(currentFloor == null) {
            return;
        }

        try {
            drawFloor(map, currentFloor);
        } catch(Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * Check map-ID exists
     *
     * @param mapId Map-ID
     * @return True when map exists, false when map not exists
     */
    private boolean mapExists(Integer mapId) {
        if (rawIndoorMapsData != null && mapId != null) {
            for (IndoorMap map : rawIndoorMapsData) {
                if (map != null && map.getId().equals(mapId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return the current selected floor by given map-ID
     *
     * @param mapId Map-ID
     * @return Current selected floor
     */
    private IndoorFloor getCurrentSelectedFloorByMap(Integer mapId) {

        // Add first floor of a map
        if(selectedFloorsInMaps != null) {
            if (!selectedFloorsInMaps.containsKey(mapId)) {
                IndoorFloor firstIndoorFloor = null;
                IndoorMap map = getCurrentMap(mapId);
                if (map != null) {
                    // The first list entry becomes the default floor; an empty floor list throws
                    // here.
                    firstIndoorFloor = map.getIndoorFloors().get(0);
                }
                // Also stores null for an unknown map, so later calls find the key and still
                // return null.
                selectedFloorsInMaps.put(mapId, firstIndoorFloor);
            }

            return selectedFloorsInMaps.get(mapId);
        }

        return null;
    }

    /**
     * Update current selected floor by given floor-ID
     *
     * @param indoorFloorId Indoor floor-ID
     * @return Always false
     */
    private boolean setCurrentSelectedFloor(Integer indoorFloorId) {

        // Search floor in maps
        if(indoorFloorId != null && selectedFloorsInMaps != null) {
            for (IndoorMap map : rawIndoorMapsData) {

                // Invalid Floors
                if (map == null || map.getIndoorFloors() == null) {
                    continue;
                }

                // Search indoor floor
                for (IndoorFloor floor : map.getIndoorFloors()) {
                    if (floor == null || !floor.getFloorId().equals(indoorFloorId)) {
                        continue;
                    }

                    // Does not stop at the first match: every map holding this floor ID switches
                    // to it.
                    updateCurrentFloorByMap(map.getId(), floor);
                }
            }
        }

        // The return value carries no meaning and is not used by draw.
        return false;
    }

    /**
     * Update current floor by map and indoor floor
     *
     * @param currentMapId Current map-ID for update
     * @param currentFloor Current floor for update
     */
    private void updateCurrentFloorByMap(int currentMapId, IndoorFloor currentFloor) {

        if(selectedFloorsInMaps != null) {
            selectedFloorsInMaps.put(currentMapId, currentFloor);
        }
    }

    /**
     * Return the neighbour floor of the given map-ID and by given current floor
     *
     * @param mapId         Current selected map-ID
     * @param steps         Number of steps for new floor; positive or negative
     * @return New indoor floor; when null then no neighbour available
     */
    private IndoorFloor getNeighboursFloorForCurrentFloorByMap(Integer mapId, Integer steps) {

        // Not available
        IndoorMap currentMap = getCurrentMap(mapId);
        if(currentMap == null) {
            return null;
        }

        IndoorFloor currentFloor = getCurrentSelectedFloorByMap(currentMap.getId());
        if(currentFloor == null) {
            return null;
        }

        return findNeighbourFloor(currentMap, currentFloor, steps);
    }

    /**
     * Return current map by map-ID or null when map not available
     *
     * @param mapId
     * @return
     */
    private IndoorMap getCurrentMap(Integer mapId) {

        // Not available
        if(rawIndoorMapsData == null || mapId == null || !mapExists(mapId)) {
            return null;
        }

        for (IndoorMap map : rawIndoorMapsData) {
            if (map != null && map.getId().equals(mapId)) {
                return map;
            }
        }
        return null;
    }

    /**
     * Return the neighbours floor relative to the given floor and step-length
     *
     * @param currentMap    Map contains indoor floors
     * @param currentFloor  Current floors
     * @param steps         Number of steps for new floor; positive or negative
     * @return New indoor floor; when null then no neighbour available
     */
    private IndoorFloor findNeighbourFloor(IndoorMap currentMap, IndoorFloor currentFloor, Integer steps) {

        // Not available
        if(currentMap == null || currentFloor == null || steps == null || currentMap.getIndoorFloors() == null) {
            return null;
        }

        IndoorFloor floor = null;
        int newIndex = 0;

        // Search
        for(int x=0; x<currentMap.getIndoorFloors().size(); x++) {
            floor = currentMap.getIndoorFloors().get(x);
            if(floor != null && floor.getFloor() == currentFloor.getFloor()) {
                newIndex = x;
                break;
            }
        }

        // Add steps to found index
        if(floor != null) {
            newIndex += steps;
            if(newIndex >= 0 && newIndex < currentMap.getIndoorFloors().size()) {
                return currentMap.getIndoorFloors().get(newIndex);
            }
        }
        return null;
    }

    /**
     * Background task to load images
     */
    private class DrawMapTask extends AsyncTask<DrawMapTaskInputObject, Void, DrawMapTaskInputObject> {

        @Override
        protected DrawMapTaskInputObject doInBackground(DrawMapTaskInputObject... params) {

            // Ground overlay object
            DrawMapTaskInputObject drawMapTaskInputObject = null;

            try {
                if (params != null && params.length > 0) {

                    // Draw ground overlay on map
                    drawMapTaskInputObject = params[0];

                    // Scale image with max allowed size
                    BitmapDescriptor imageDescriptor = getBitmapByPath(drawMapTaskInputObject.pathToImage);

                    GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions().image(imageDescriptor)
                            .positionFromBounds(new LatLngBounds(
                                    new LatLng(drawMapTaskInputObject.indoorFloor.getLat1(), drawMapTaskInputObject.indoorFloor.getLng1()),
                                    new LatLng(drawMapTaskInputObject.indoorFloor.getLat2(), drawMapTaskInputObject.indoorFloor.getLng2())
                            ))
                            .transparency((float)(1.0 - drawMapTaskInputObject.indoorFloor.getOpacity()))
                            .bearing((float) drawMapTaskInputObject.indoorFloor.getRotation())
                            .zIndex(drawMapTaskInputObject.indoorFloor.getFloor());

                    // Store ground overlay options
                    drawMapTaskInputObject.addGroundOverlayOptions(groundOverlayOptions);
                }
            } catch (Exception | Error e) {
                Log.e(LOG_TAG, "", e);
                drawMapTaskInputObject = null;
            }

            return drawMapTaskInputObject;
        }

        @Override
        protected void onPostExecute(DrawMapTaskInputObject drawMapTaskInputObject) {
            super.onPostExecute(drawMapTaskInputObject);
            drawMapTasks.values().remove(this);

            if(drawMapTaskInputObject != null) {
                // Runs on the main thread, where the overlay is added and its key recorded.
                groundOverlayList.put(drawMapTaskInputObject.identifier, callback.onDrawGroundOverlay(drawMapTaskInputObject.getGroundOverlayOptions()));
            }
        }

        /**
         * Load scaled bitmap descriptor from given path
         *
         * @param imagePath
         * @return
         */
        private BitmapDescriptor getBitmapByPath(String imagePath) {
            try {
                Bitmap bitmap = UtilDrawable.decodeSampledBitmapFromFile(imagePath, maxSizeForGroundOverlay, maxSizeForGroundOverlay);

                // Scale bitmap
                if (bitmap != null && (bitmap.getHeight() > maxSizeForGroundOverlay || bitmap.getWidth() > maxSizeForGroundOverlay)) {
                    float newWidth = maxSizeForGroundOverlay;
                    float newHeight = maxSizeForGroundOverlay;

                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        // Keeps the aspect ratio: with a max of 1024, a 2048x1024 bitmap becomes
                        // 1024x512.
                        newWidth = (maxSizeForGroundOverlay / bitmap.getHeight()) * bitmap.getWidth();
                    } else {
                        newHeight = (maxSizeForGroundOverlay / bitmap.getWidth()) * bitmap.getHeight();
                    }

                    bitmap = UtilDrawable.scaleAndRotateBitmap(bitmap, newWidth, newHeight, 0);
                }
                return BitmapDescriptorFactory.fromBitmap(bitmap);

            } catch (Exception | Error e) {
                Log.e(LOG_TAG, "", e);
                // Falls back to the unscaled file, which can still be large for the map.
                return BitmapDescriptorFactory.fromFile(imagePath);
            }
        }
    }

    /**
     * Class to transport data from imported map file to map
     */
    private class DrawMapTaskInputObject {

        public IndoorMap indoorMap;
        public IndoorFloor indoorFloor;

        public String pathToImage;
        public String identifier;

        private GroundOverlayOptions groundOverlayOptions;

        /**
         * Constructor
         *
         * @param indoorMap
         * @param indoorFloor
         * @param identifier
         * @param pathToImage
         */
        DrawMapTaskInputObject(IndoorMap indoorMap, IndoorFloor indoorFloor, String identifier, String pathToImage) {
            this.indoorMap = indoorMap;
            this.indoorFloor = indoorFloor;
            this.identifier = identifier;
            this.pathToImage = pathToImage;
        }

        public void addGroundOverlayOptions(GroundOverlayOptions groundOverlayOptions) {
            this.groundOverlayOptions = groundOverlayOptions;
        }

        public GroundOverlayOptions getGroundOverlayOptions() {
            return this.groundOverlayOptions;
        }
    }
}
