/*
 * Keeps a registry of known beacons and runs a repeating BLE scan that updates them, so callers
 * can ask how far a waypoint's beacons are. One shared instance wraps a BleScanner_ and acts as
 * its callback. Each found device is parsed, matched by UUID, major and minor against the
 * registry, and the matching entry's readings are refreshed. When a scan window ends, the manager
 * starts the next one as long as the running flag is set, so the loop lasts until stopScanning
 * clears it. Listeners hear when a window ends or when the scanner cannot start.
 */
package com.caltelin.tabgame.ibeacon;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.enums.CheckInType;
import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.bleScanner.BleScanner_;
import com.caltelin.tabgame.ibeacon.bleScanner.IBluetoothLeScanningCallback;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;
import com.caltelin.tabgame.ibeacon.bleScanner.utils.Utils;
import com.caltelin.tabgame.ibeacon.dataService.model.BlBluloc;
import com.caltelin.tabgame.model.WaypointDB;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class IBeaconManager implements IBluetoothLeScanningCallback{
    /**
     * Advertising data type code for manufacturer specific data in BLE advertisements; only that
     * field of the scan record is handed to Advertisement for parsing.
     */
    private static final int MAN_DATA = 0xFF;
    /**
     * Replaced by a new scanner on every startScanning and null until the first start.
     */
    protected BleScanner_ bleScanner = null;
    private static IBeaconManager instance;

    private Context context;

    /**
     * Gates the restart in startScanProcess; stopScanning clears it before stopping the scanner so
     * that stopping does not start a new window.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private ArrayList<IBeaconsListener> iBeaconsListeners = new ArrayList<IBeaconsListener>();
    private BluLocs registeredBluLocs = new BluLocs();

    private static final String LOG_TAG = IBeaconManager.class.getCanonicalName();

    private IBeaconManager(Context context){
        this.context = context;
    }

    /**
     * Creates the instance on first call, trying the given context, then the current activity,
     * then the app context. Only the application context is kept, so the singleton holds no
     * activity. Later calls ignore the argument. If all three are null, it logs and returns null,
     * and the next call tries again.
     */
    public static IBeaconManager getInstance(Context _context) {
        if(instance == null) {
            if(_context == null)
                _context = TabtourApp.getCurrentActivity();
            if(_context == null)
                _context = TabtourApp.getAppContext();
            if(_context != null)
                instance = new IBeaconManager(_context.getApplicationContext());
            else
                Log.e(LOG_TAG,"Could not start iBeacon manager because context is null.");
        }
        return instance;
    }


    @Override
    public void foundDevice(BluetoothDevice device, int rssi, byte[] scanRecord){
        if(registeredBluLocs!=null)
            registeredBluLocs.blulocFound(device,rssi,scanRecord);
    }

    @Override
    public void scanStopped(boolean intervalStopped){

        if(intervalStopped){
            for(IBeaconsListener listener : iBeaconsListeners){
                if(listener != null) {
                    listener.scanIntervalStopped();
                }
            }
        }

        // Starting the next window here is what makes the scan repeat. After stopScanning the
        // running flag is false, so the scanStopped(false) that stopScan reports starts nothing.
        this.startScanProcess();
    }

    @Override
    public void scanStarted(){}

    @Override
    public void initializationFailed(BleError error){

        // Clearing the running flag here means no further windows start until startScanLoop is
        // called again.
        this.stopScanning();

        for(IBeaconsListener listener : iBeaconsListeners){
            if(listener != null) {
                listener.initializationFailed(error);
            }
        }

    }

    /**
     * Returns the smallest known distance under 30 among the waypoint's beacon ids, ignoring
     * negatives. It returns -1 if the waypoint is not an iBeacon check-in, has no beacons, or none
     * qualifies. For example, distances 12.5, -1 and 40 give 12.5, while 31 and 45 give -1.
     */
    public double getDistanceToBluLoc(WaypointDB waypoint){
        // BluetoothAdapter LE scanning needs API level 18, so older devices always report no
        // distance.
        if (Build.VERSION.SDK_INT < 18) { return -1.0;}
        if(waypoint!=null && waypoint.getCheckInType()== CheckInType.withIBeacon
                && waypoint.getIbeacons()!=null && waypoint.getIbeacons().size()>0) {
            double minimumDistance = 30.0;
           for(Integer i : waypoint.getIbeacons()){
               if(i==null) continue;
               double d = getDistanceToBluLoc(i.intValue());
               if(d<0) continue;
               if(d>=minimumDistance) continue;
               minimumDistance = d;
           }
            // The minimum never rises above its starting 30, so 30 here means no beacon lowered
            // it.
            return (minimumDistance >= 30.0) ? -1.0 : minimumDistance;
        }
        return -1.0;
    }

    /**
     * An id not in the registry yields null and so -1.
     */
    private double getDistanceToBluLoc(int internalDbId){
        return getDistanceToBluLoc(registeredBluLocs.getBlulocById(internalDbId));
    }

    private double getDistanceToBluLoc(String uuid, int majorId, int minorId){
        return getDistanceToBluLoc(registeredBluLocs.getBlulocByUuidAndMajorAndMinor(uuid,majorId,minorId));
    }

    /**
     * Passes on the beacon's own last known distance; -1 marks an unregistered beacon.
     */
    private double getDistanceToBluLoc(BlBluloc bluLoc){

        if(bluLoc==null)
            return -1.0;
        else
            return bluLoc.getLastKnownDistance();
    }

    /**
     * With forceRestart the current scanner is stopped first, which clears the running flag so a
     * fresh scanner is created. Without it, a running loop is left alone.
     */
    public void startScanLoop(boolean forceRestart){
        if (Build.VERSION.SDK_INT < 18) {

            return;
        }

        if(forceRestart){
            this.stopScanning();
        }
        if(!this.isRunning()){
            this.startScanning();
        }
    }

    private void startScanning(){
        // With nothing to match against, no scanner is made and the running flag stays cleared.
        if(!hasIbeacons()){
            this.stopScanning();
            return;
        }
        BleScanner_ bleScanner = new BleScanner_(context);
        this.bleScanner = bleScanner;

        // Set before initBlueToothScanner so its failure reports reach this manager. On failure,
        // listeners therefore get initializationFailed and then scannerNotAvailable.
        bleScanner.setScannerCallback(this);

        if(bleScanner.initBlueToothScanner()){
            this.setRunning(true);
            this.startScanProcess();
        }else{
            for(IBeaconsListener listener : iBeaconsListeners){
                if(listener != null) {
                    listener.scannerNotAvailable();
                }
            }
        }
    }

    private void startScanProcess(){
        if(this.isRunning() && bleScanner != null){
            bleScanner.startScan();
        }
    }

    /**
     * The flag is cleared before stopScan so the scanStopped(false) it triggers does not restart
     * scanning. The callback is then detached so later results from this scanner are dropped.
     */
    public void stopScanning(){
        if (Build.VERSION.SDK_INT < 18) {  return; }

        this.setRunning(false);

        if(bleScanner != null){
            bleScanner.stopScan();
            bleScanner.setScannerCallback(null);
        }

    }

    private boolean hasIbeacons(){
        if(registeredBluLocs!=null && registeredBluLocs.size()>0)
            return true;
        else
            return false;
    }

    /**
     * Removing first keeps each listener in the list once; re-registering moves it to the end of
     * the notification order.
     */
    public void registerIBeaconsListener(IBeaconsListener listener){
        if (Build.VERSION.SDK_INT < 18) { return; }
        if(listener==null) return;
        if(iBeaconsListeners==null)
            iBeaconsListeners = new ArrayList<IBeaconsListener>();
        iBeaconsListeners.remove(listener);
        iBeaconsListeners.add(listener);
    }

    public void unregisterIBeaconsListener(IBeaconsListener listener){
        if (Build.VERSION.SDK_INT < 18) {  return; }
        if(listener==null) return;
        if(iBeaconsListeners==null)
            iBeaconsListeners = new ArrayList<IBeaconsListener>();
        iBeaconsListeners.remove(listener);
    }

    public void addBluLoc(BlBluloc bluLoc ){ registeredBluLocs.addBluloc(bluLoc);}
    /**
     * Returns the registry's own map, so changes made through it change the registry.
     */
    public SparseArray<BlBluloc> getBluLocs(){return registeredBluLocs.getBlulocs();}
    public void removeBluLoc(BlBluloc bluLoc){ registeredBluLocs.remove(bluLoc);}
    /**
     * Stops scanning before emptying the registry; a later startScanLoop with no beacons stops
     * again at once.
     */
    public void clear(){
        this.stopScanning();
        registeredBluLocs.clear();
    }

    public boolean isRunning(){ return isRunning.get();}
    private void setRunning(boolean isRunning){ this.isRunning.set(isRunning); }

    /**
     * Registry keyed by each beacon's id; lookups by UUID, major and minor walk it linearly.
     */
    private class BluLocs{

        private SparseArray<BlBluloc> blulocMap = new SparseArray<BlBluloc>();

        public int size(){ return blulocMap.size();}

        void addBluloc(BlBluloc bluloc){
            if(bluloc == null)
                return;
            // An id already present keeps its first entry; a second add with the same id is
            // ignored, not replaced.
            if(getBlulocById(bluloc.getId()) == null)
                blulocMap.put(bluloc.getId(), bluloc);
        }

        BlBluloc getBlulocById(int id){
            return blulocMap.get(id);
        }

        /**
         * UUIDs compare ignoring case, and the first match in ascending id order wins.
         */
        private BlBluloc getBlulocByUuidAndMajorAndMinor(String uuid, int major, int minor){
            if(uuid==null ) return null;
            for(int i = 0; i < blulocMap.size(); i++) {
                BlBluloc bl = blulocMap.valueAt(i);
                if(bl.getUuid().equalsIgnoreCase(uuid) && bl.getMajorId()==major && bl.getMinorId()==minor)
                    return bl;
            }
            return null;
        }

        SparseArray<BlBluloc> getBlulocs(){
            return blulocMap;
        }


        /**
         * A null device is ignored. Only beacons already registered are updated; advertisements
         * that fail to parse or match nothing are dropped. The timestamp uses the elapsedRealtime
         * clock, which does not jump when wall time changes.
         */
        void blulocFound(BluetoothDevice device, int rssi, byte scanRecordRssi[]){
            if(device == null)
                return;

            String MAC = device.getAddress();
            // parse the advertisement from the manufacturer data and update the matching registered beacon
            Advertisement adv = Advertisement.getAdvertisement(Utils.parseScanRecordAsSparseArray(scanRecordRssi, MAN_DATA));
            if (adv != null) {
                BlBluloc matchingBluLoc = getBlulocByUuidAndMajorAndMinor(adv.getProximityUuid(),adv.getMajor(),adv.getMinor());
                if (matchingBluLoc != null ) {
                    matchingBluLoc.setAddress(MAC);
                    matchingBluLoc.setRssi(rssi);
                    matchingBluLoc.setTxPower(adv.getTxPower());
                    matchingBluLoc.setDistanceTimeStamp(SystemClock.elapsedRealtime());
                    matchingBluLoc.setBatteryState(adv.getBatterystate());
                }
            }
        }

        public void remove(BlBluloc bluLoc) {
            if(bluLoc==null) return;
            blulocMap.remove(bluLoc.getId());

        }

        public void clear() {
            blulocMap.clear();
        }
    }
}
