/*
 * Estimates an indoor position from one scan's fingerprints, using the beacon records held by
 * BluLocDataService to resolve each scanned uuid, major and minor to a known beacon.
 * calculateLocation runs a fixed order of steps: it keeps beacons that are known and marked for
 * indoor navigation, picks the floor most of them are on and drops beacons on other floors. It
 * then sorts the rest by signal strength, keeps the strongest three and averages their stored
 * coordinates with signal-based weights. It returns null when no usable beacon remains, and the
 * fingerprints must be set through the constructor or setter before it is called.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.dataService.BluLocDataService;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.ibeacon.scanService.model.BlFingerprint;
import com.caltelin.tabgame.ibeacon.scanService.model.BlulocLocation;
import com.caltelin.tabgame.ibeacon.scanService.model.SingleBlulocFingerprint;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationRequest {

    private static final String LOG_TAG = LocationRequest.class.getSimpleName();
    private BlFingerprint scannedFingerprints = null;

    /**
     * Upper bound on how many of the sorted fingerprints feed the weighted average.
     */
    private static final int MAX_BEACONS_TO_USE_FOR_INDOORLOCATION = 3;

    public LocationRequest() {
    }

    public LocationRequest(BlFingerprint scannedFingerprints) {
        super();
        this.scannedFingerprints = scannedFingerprints;
    }

    public BlFingerprint getScannedFingerprints() {
        return scannedFingerprints;
    }

    public void setScannedFingerprints(BlFingerprint scannedFingerprints) {
        this.scannedFingerprints = scannedFingerprints;
    }

    public BlulocLocation calculateLocation(){
        LinkedList<SingleBlulocFingerprint> filteredFingerPrints = filterCurrentFingerprintForKnownBlulocs(this.getScannedFingerprints());
        // Stops early on an empty list, since calculateIndoorPosition reads the first and last
        // elements and could not run without them.
        if(listAllowsLocationCalculation(filteredFingerPrints) == false){
            return null;
        }
        // The floor has to be found first because the next step filters on it.
        int currentFloor = calculateCurrentFloor(filteredFingerPrints);
        filteredFingerPrints = removeAllFingerprintsNotBeingOnFloor(filteredFingerPrints, currentFloor);
        // Sorting must come before limiting so that the three fingerprints kept are the strongest
        // ones.
        sortFingerprintOnCurrentFloorAscending(filteredFingerPrints);
        List<SingleBlulocFingerprint> limitedFingerprints = limitFingerprintsRelevanz(filteredFingerPrints, MAX_BEACONS_TO_USE_FOR_INDOORLOCATION);
        if(listAllowsLocationCalculation(limitedFingerprints) == false){
            return null;
        }
        BlulocLocation calculatedLocation = calculateIndoorPosition(limitedFingerprints);
        // The floor stored in the result is the majority floor, not something derived from the
        // averaged coordinates.
        calculatedLocation.setFloor(currentFloor);
        return calculatedLocation;
    }

    protected boolean listAllowsLocationCalculation(List<SingleBlulocFingerprint> list){
        if(list.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Copies the first MAX_BEACONS_TO_USE elements in their current order; a shorter list is
     * returned whole, and five sorted fingerprints give the first three.
     */
    protected List<SingleBlulocFingerprint> limitFingerprintsRelevanz(LinkedList<SingleBlulocFingerprint> fingerprints, int MAX_BEACONS_TO_USE) {
        List<SingleBlulocFingerprint> limitedFingerprintList = new LinkedList<>();
        for(int i =0;i<fingerprints.size();i++){
            if(i < MAX_BEACONS_TO_USE){
                limitedFingerprintList.add(fingerprints.get(i));
            }
            else{
                break;
            }
        }
        return limitedFingerprintList;
    }

    protected BlulocLocation calculateIndoorPosition(List<SingleBlulocFingerprint> fingerprints) {
        // Weighted average of the beacon positions; each weight shrinks as the
        // signal strength relative to the first beacon grows.

        double totalReverseDistance = 0;
        int amountBeacons = fingerprints.size();
        // With sorted strengths -60, -70 and -80, d = (-80 / -60) + 1 ≈ 2.333.
        double d = (fingerprints.get(amountBeacons-1).getSignalStrength() / (double)fingerprints.get(0).getSignalStrength()) + 1;
        double[] n = new double[amountBeacons];

        for(int i = 0; i < amountBeacons; i++){
            // Each weight is d minus that beacon's strength relative to the first, so for the
            // example the weights are 1.333, 1.167 and 1.0, summing to 3.5; the strongest beacon
            // gets the most weight and the last always gets exactly 1.
            totalReverseDistance += n[i] = d - (fingerprints.get(i).getSignalStrength() / (double)fingerprints.get(0).getSignalStrength());
        }

        double lat = 0;
        double lng = 0;

        for(int i = 0; i < amountBeacons; i++){
            SingleBlulocFingerprint scanned = fingerprints.get(i);
            String helperKey = Utils.createHelperKey(scanned.getUuid(), scanned.getMajor(), scanned.getMinor());
            // These lookups assume each fingerprint resolves to a known beacon, which the earlier
            // filtering steps ensured.
            String hrefForBluloc = BluLocDataService.getInstance().getBlulocHrefMap().get(helperKey);
            BlBluloc blBluloc = BluLocDataService.getInstance().getBluLocs().get(hrefForBluloc);
            lat += blBluloc.getLat() * n[i];
            lng += blBluloc.getLng() * n[i];
        }

        // Dividing by the weight sum normalises the average; with a single beacon, d is 2, its
        // weight is 1 and the result is that beacon's own coordinates.
        BlulocLocation resultLocation = new BlulocLocation((lat / totalReverseDistance), lng / totalReverseDistance);
        return resultLocation;
    }

    private void sortFingerprintOnCurrentFloorAscending(LinkedList<SingleBlulocFingerprint> fingerprints) {
        Collections.sort(fingerprints, new Comparator<SingleBlulocFingerprint>() {
            @Override
            public int compare(final SingleBlulocFingerprint o1, final SingleBlulocFingerprint o2) {
                // Compares absolute values, so -60 sorts before -75; for negative dBm readings
                // this puts the strongest signal first.
                return ((Integer) (Math.abs(o1.getSignalStrength()))).compareTo(Math.abs(o2.getSignalStrength()));
            }
        });
    }

    /**
     * A fingerprint is kept only if it yields a helper key, that key maps to an href, the href
     * maps to a stored beacon, and that beacon's floor equals the given floor.
     */
    protected LinkedList<SingleBlulocFingerprint> removeAllFingerprintsNotBeingOnFloor(List<SingleBlulocFingerprint> list, int floor) {
        LinkedList<SingleBlulocFingerprint> finalFingerprintsList = new LinkedList<>();
        Map<String,String> helperMap = BluLocDataService.getInstance().getBlulocHrefMap();
        ConcurrentHashMap<String, BlBluloc> blulocs = BluLocDataService.getInstance().getBluLocs();

        for(SingleBlulocFingerprint fingerprint : list) {
            String helperKey = Utils.createHelperKey(fingerprint.getUuid(),fingerprint.getMajor(),fingerprint.getMinor());
            if(helperKey == null){
                continue;
            }
            String hrefForKnownBluLoc = helperMap.get(helperKey);
            if(hrefForKnownBluLoc == null){
                continue;
            }
            else{
                BlBluloc knownBluloc = blulocs.get(hrefForKnownBluLoc);
                if(knownBluloc == null){
                    continue;
                }
                if(knownBluloc.getFloor() != floor){
                    continue;
                }
                else{
                    finalFingerprintsList.add(fingerprint);
                }
            }
        }
        return finalFingerprintsList;
    }

    /**
     * Keeps scanned beacons that resolve through the href map to a stored record with
     * isUseForIndoorNavigation set; the result follows the iteration order of the fingerprint
     * map's values.
     */
    protected LinkedList<SingleBlulocFingerprint> filterCurrentFingerprintForKnownBlulocs(BlFingerprint currentFingerprint){
        LinkedList<SingleBlulocFingerprint> knownBlulocs = new LinkedList<SingleBlulocFingerprint>();
        Map<String,String> helperMap = BluLocDataService.getInstance().getBlulocHrefMap();
        ConcurrentHashMap<String, BlBluloc> blulocs = BluLocDataService.getInstance().getBluLocs();
        for(SingleBlulocFingerprint scannedFingerprint : currentFingerprint.getScannedBlulocs().values()){
            String helperKey = Utils.createHelperKey(scannedFingerprint.getUuid(),scannedFingerprint.getMajor(),scannedFingerprint.getMinor());
            String hrefForKnownBluLoc = helperMap.get(helperKey);
            if(hrefForKnownBluLoc == null){
                continue;
            }
            else{
                BlBluloc knownBluloc = blulocs.get(hrefForKnownBluLoc);
                if(knownBluloc == null){
                    continue;
                }
                if(knownBluloc.isUseForIndoorNavigation() == false){
                    continue;
                }
                else{
                    knownBlulocs.add(scannedFingerprint);
                }
            }
        }

        return knownBlulocs;
    }

    /**
     * Counts resolvable fingerprints per floor and returns the floor with the highest count, so
     * floors 1, 1, 2 give floor 1; an empty list or one where nothing resolves gives 0.
     */
    public int calculateCurrentFloor(List<SingleBlulocFingerprint> blFingerprintList) {
        HashMap<Integer, Integer> counter = new HashMap<Integer, Integer>();

        for(int i=0;i<blFingerprintList.size();i++){
            BlBluloc blulocForCurrentFingerprint = getBlulocForFingerprint(blFingerprintList.get(i));
            if(blulocForCurrentFingerprint != null){
                int floor = blulocForCurrentFingerprint.getFloor();
                if(counter.containsKey(floor)){
                    int floorCounter = counter.get(floor);
                    floorCounter++;
                    counter.put(floor, floorCounter);
                }
                else{
                    counter.put(floor, 1);
                }
            }
        }

        int lastMaxCount = 0;
        int goalFloor = 0;

        for (Map.Entry<Integer, Integer> entry : counter.entrySet()) {
            // The strict comparison means a tie goes to whichever floor the HashMap iterates over
            // first.
            if(entry.getValue() > lastMaxCount){
                lastMaxCount = entry.getValue();
                goalFloor = entry.getKey();
            }
        }
        return goalFloor;
    }


    /**
     * Returns null when the key has no href or the href has no stored beacon.
     */
    protected BlBluloc getBlulocForFingerprint(SingleBlulocFingerprint fingerprint) {
        ConcurrentHashMap<String, BlBluloc> blulocs = BluLocDataService.getInstance().getBluLocs();
        String knownHref = BluLocDataService.getInstance().getBlulocHrefMap().get(Utils.createHelperKey(fingerprint.getUuid(),fingerprint.getMajor(),fingerprint.getMinor()));
        if(knownHref == null){
            return null;
        }
        BlBluloc knownBluloc = blulocs.get(knownHref);
        if(knownBluloc != null){
            return knownBluloc;
        }
        return null;
    }

}
