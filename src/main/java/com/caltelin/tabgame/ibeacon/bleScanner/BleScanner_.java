/*
 * Runs Bluetooth LE scans in fixed-length windows and forwards every scan event to one registered
 * callback. initBlueToothScanner must succeed before startScan, since it stores the adapter.
 * startScan begins a window and posts a Handler timeout that ends it after the shared scan period
 * and reports an interval stop. stopScan ends a window early, cancels the timeout and reports a
 * non-interval stop. The class implements the interface it forwards to, so each event method
 * passes the call on when a callback is set.
 */
package com.caltelin.tabgame.ibeacon.bleScanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

public class BleScanner_ implements IBluetoothLeScanningCallback{

    private static final String LOG_TAG = BleScanner_.class.getSimpleName();
    /**
     * Lower bound in milliseconds accepted by setScanPeriod.
     */
    private static final long MIN_SCAN_PERIOD = 2000l;
    /**
     * Static, so a change applies to every scanner. It is read when each window starts, so a
     * running window keeps its old length.
     */
    private static long SCAN_PERIOD = 2000l;

    /**
     * Volatile so isScanning sees writes made by the timeout and by stopScan.
     */
    private volatile boolean mScanning = false;
    private Handler mHandler = new Handler();
    private IBluetoothLeScanningCallback scannerCallback;
    private BluetoothAdapter mBluetoothAdapter;

    private Context context;

    public BleScanner_(Context context) {
        this.context = context;
    }


    /**
     * Values under 2000 ms are rejected with false and leave the period unchanged.
     */
    public static boolean setScanPeriod(long scanPeriod) {
        if (scanPeriod>=MIN_SCAN_PERIOD) {
            SCAN_PERIOD=scanPeriod;
            return true;
        }
        else return false;
    }

    public static long getScanPeriod() {
        return SCAN_PERIOD;
    }

    public IBluetoothLeScanningCallback getScannerCallback() {
        return scannerCallback;
    }

    public void setScannerCallback(IBluetoothLeScanningCallback scannerCallback) {
        this.scannerCallback = scannerCallback;
    }

    /**
     * Both failures are reported through initializationFailed before returning false: no LE
     * feature, or an adapter that is missing or switched off.
     */
    public boolean initBlueToothScanner() {
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            this.initializationFailed(BleError.NO_BLUETOOTH_LOW_ENERGY_SUPPORT);
            return false;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            this.initializationFailed(BleError.BLUETOOTH_NOT_ENABLED);
            return false;
        }
        return true;
    }

    public void startScan(){
        // A null adapter means initBlueToothScanner has not stored one, so nothing is started.
        if(mBluetoothAdapter == null){
            Log.d(LOG_TAG, "Scanner not initialized correctly");
            return;
        }else if(!mBluetoothAdapter.isEnabled()){
            this.initializationFailed(BleError.BLUETOOTH_NOT_ENABLED);
            return;
        }
        // A second start during a window is ignored, so only one timeout is pending.
        if(mScanning){
            Log.d(LOG_TAG, "scanning already in progress");
        }else{
            scanLeDevice(true);
        }
    }

    /**
     * Stops BLE scan.
     */
    public void stopScan(){
        // Reports scanStopped(false) even when no window was running.
        scanLeDevice(false);
    }

    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The timeout is posted on this handler, so the scanner has to be created on a thread
            // that has a Looper. stopScan removes it, so a manual stop is not reported a second
            // time as an interval stop and does not end a scan started after it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag check keeps a timeout that fires after a stop from reporting
                    // anything.
                    if(mScanning){
                        mScanning = false;

                        if(mBluetoothAdapter != null){
                            // Exceptions and errors from stopLeScan are only logged, so the
                            // interval stop is still reported.
                            try {
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            }
                            catch(Exception | Error e) { Log.e(LOG_TAG,"",e);}

                        }
                        scanStopped(true);
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;

            mBluetoothAdapter.startLeScan(mLeScanCallback);

            scanStarted();
        } else {
            mScanning = false;
            mHandler.removeCallbacksAndMessages(null);
            if(mBluetoothAdapter != null){
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            scanStopped(false);
        }
    }

    public boolean isScanning(){
        return mScanning;
    }

    /**
     * Called by the adapter for each advertisement; every result goes straight to foundDevice.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
                foundDevice(device, rssi, scanRecord);
        }
    };

    /**
     * Each forwarding method passes the event on only when a callback is set; with none, the event
     * is dropped.
     */
    @Override
    public void initializationFailed(BleError error) {
        if(this.getScannerCallback() != null){
            this.getScannerCallback().initializationFailed(error);
        }
    }

    @Override
    public void foundDevice(BluetoothDevice device, int rssi,
                            byte[] scanRecord) {
        if(this.getScannerCallback() != null){
            this.getScannerCallback().foundDevice(device, rssi, scanRecord);
        }
    }


    @Override
    public void scanStarted(){
        if(this.getScannerCallback() != null){
            this.getScannerCallback().scanStarted();
        }
    }

    @Override
    public void scanStopped(boolean intervalStopped){
        if(this.getScannerCallback() != null){
            this.getScannerCallback().scanStopped(intervalStopped);
        }
    }

}
