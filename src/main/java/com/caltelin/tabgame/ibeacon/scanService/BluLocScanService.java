/*
 * Runs repeated Bluetooth LE scan cycles and turns each finished cycle into a location for
 * registered listeners. start() empties the shared DeviceStorage singleton and starts the scanner.
 * During a scan, the callback records every reported device in that storage. When a scan stops,
 * the callback builds a fingerprint from the stored devices, gives it to a new LocationRequest,
 * passes any non-null result to listeners and starts the next scan while the service is running.
 * stop() halts the scanner and clears the running flag so no further cycle begins.
 */
package com.caltelin.tabgame.ibeacon.scanService;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.caltelin.tabgame.ibeacon.bleScanner.BleError;
import com.caltelin.tabgame.ibeacon.bleScanner.BleScanner_;
import com.caltelin.tabgame.ibeacon.bleScanner.IBluetoothLeScanningCallback;
import com.caltelin.tabgame.ibeacon.bleScanner.model.Advertisement;
import com.caltelin.tabgame.ibeacon.scanService.model.BlFingerprint;
import com.caltelin.tabgame.ibeacon.scanService.model.BlulocLocation;
import com.caltelin.tabgame.ibeacon.scanService.model.SingleBlulocFingerprint;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluLocScanService {

    private static final String LOG_TAG = BluLocScanService.class.getName();
    private final Object messageMutex = new Object();
    protected BleScanner_ bleScanner = null;
    /**
     * Requested state of the service, which scanStopped checks to decide whether to start another
     * cycle; isScanning below instead mirrors what the scanner callbacks report.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private AtomicBoolean isScanning = new AtomicBoolean(false);
    /**
     * Only read or changed while holding messageMutex.
     */
    private LinkedList<IOnScanServiceMessage> messageListener = new LinkedList<>();

    public AtomicBoolean getIsScanning() {
        return isScanning;
    }

    protected void setIsScanning(boolean isScanning) {
        this.isScanning.set(isScanning);
    }

    public BluLocScanService(Context context) {
        bleScanner = new BleScanner_(context);
        // The callback is attached here, but nothing is scanned until start() is called.
        bleScanner.setScannerCallback(scanningCallback);
    }

    protected IBluetoothLeScanningCallback scanningCallback = new IBluetoothLeScanningCallback() {
        @Override
        public void foundDevice(BluetoothDevice device, int rssi, byte[] data) {
            // Devices go into the process-wide DeviceStorage singleton rather than into this
            // instance, so every user of that storage sees the same set.
            DeviceStorage.getInstance().addDevice(device,rssi,data);

        }

        @Override
        public void scanStarted() {
            setIsScanning(true);
        }

        @Override
        public void scanStopped(boolean intervalStopped) {
            setIsScanning(false);
            LocationRequest request = new LocationRequest();
            // Storage is cleared only in start(), not between cycles, so the fingerprint covers
            // every device seen since the service was last started.
            BlFingerprint scannedFingerprint = getScannedFingerprints();
            request.setScannedFingerprints(scannedFingerprint);
            BlulocLocation calculatedLocation = request.calculateLocation();
            notifyListenerForDetectedLocation(calculatedLocation);
            // Checked after the location is delivered; once stop() has cleared the flag, the cycle
            // ends here instead of restarting.
            if (isRunning()) {
                bleScanner.startScan();
            }
        }

        @Override
        public void initializationFailed(BleError error) {
            setIsScanning(false);
            // An initialization failure reaches listeners as an error and never triggers a new
            // scan.
            notifyListenerForDetectedError(error);
        }
    };

    protected void clearScannedDevices() {
        DeviceStorage.getInstance().clear();
    }

    /**
     * Only devices whose parsed advertisement data yields an Advertisement become fingerprints;
     * the device address is the key into storage, which gives the RSSI.
     */
    protected BlFingerprint getScannedFingerprints() {
        BlFingerprint fingerprint = new BlFingerprint();
        Map<String, SparseArray<Advertisement>> rawDevices = DeviceStorage.getInstance().generateBeaconData();
        for (Map.Entry<String, SparseArray<Advertisement>> entry : rawDevices.entrySet()) {
            Advertisement advertisement = Advertisement.getAdvertisement(entry.getValue());
            if (advertisement != null) {
                Integer rssi = DeviceStorage.getInstance().getRSSI(entry.getKey());
                fingerprint.addScannedBluloc(new SingleBlulocFingerprint(advertisement.getProximityUuid(),advertisement.getMajor(),advertisement.getMinor(), rssi));
            }
        }
        return fingerprint;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        bleScanner = null;
    }

    public boolean isRunning() {
        return isRunning.get();
    }

    protected void setRunning(boolean running) {
        isRunning.set(running);
    }

    public void stop() {
        stopThread();
        Log.d(LOG_TAG, "stopping");
    }

    /**
     * Storage is cleared before the scan starts, so a device reported right after it is kept.
     */
    public void start() {
        clearScannedDevices();
        startThread();
    }

    protected void startThread() {

        // If initialization fails, the running flag stays false and only a log entry is written;
        // listeners are not notified from here.
        if(bleScanner.initBlueToothScanner()){
            bleScanner.startScan();
            setRunning(true);
        }
        else{
            Log.e(LOG_TAG, "Can not initialize BluetoothScanner");
        }
    }

    protected void stopThread() {
        bleScanner.stopScan();
        setRunning(false);
    }

    public void registerListener(IOnScanServiceMessage msgListener) {
        synchronized (messageMutex) {
            // Removing before adding keeps at most one entry per listener, so registering again
            // moves it to the end of the notification order.
            messageListener.remove(msgListener);
            messageListener.add(msgListener);
        }
    }

    public void unregisterListener(IOnScanServiceMessage msgListener) {
        synchronized (messageMutex) {
            messageListener.remove(msgListener);
        }
    }

    protected void notifyListenerForDetectedLocation(BlulocLocation calculatedLocation) {
        if (calculatedLocation != null) {
            // Iterates over a copy taken under messageMutex, so registering or unregistering during
            // a notification does not disturb it.
            for (IOnScanServiceMessage listener : listeners()) {
                listener.onLocationFound(calculatedLocation);
            }
        }
    }

    protected void notifyListenerForDetectedError(BleError error) {
        if (error != null) {
            for (IOnScanServiceMessage listener : listeners()) {
                listener.onError(error);
            }
        }
    }

    /**
     * The copy lets listeners register or unregister from inside a callback without changing the
     * list being iterated.
     */
    private LinkedList<IOnScanServiceMessage> listeners() {
        synchronized (messageMutex) {
            return new LinkedList<>(messageListener);
        }
    }
}
