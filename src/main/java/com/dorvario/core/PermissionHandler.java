/*
 * Runs Android runtime permission requests for camera, storage, record audio and location, and
 * routes each result back to caller-supplied callbacks. A request method first calls the matching
 * check. If the permission is missing, it stores the callbacks and either shows a rationale dialog
 * or asks the system directly, then returns false. The host activity must forward its permission
 * results to onRequestPermissionsResult, which runs the granted or denied callback and records
 * when a denial happened. For a short window after a denial, checks report not granted without
 * asking the system. Below Android M every check reports granted.
 */
package com.dorvario.core;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvario.core.callbacks.Callback;

public class PermissionHandler {

    private static final String TAG = "PermissionHandler";

    private final static boolean LOG = true;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Each permission group has its own code, so a result reaches the right callbacks.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 9900;
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 9901;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 9902;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 9903;

    /**
     * Set by the latest request call for each group and run when the matching result arrives; a
     * later request for the same group replaces them. Record audio has no callback pair.
     */
    private Callback callbackCamera;
    private Callback callbackCameraDenied;

    private Callback callbackStorage;
    private Callback callbackStorageDenied;

    private Callback callbackLocation;
    private Callback callbackLocationDenied;

    /**
     * Set when a denial result arrives. Once set, a flag stays true, so only the stored time
     * decides whether the deny window applies.
     */
    private boolean camera_denied;
    private long camera_denied_time_ms;

    private boolean storage_denied;
    private long storage_denied_time_ms;

    private boolean audio_denied;
    private long audio_denied_time_ms;

    private boolean location_denied;
    private long location_denied_time_ms;

    /**
     * Length of the window after a denial. Example: if a denial is recorded at time T, a check at
     * T+400 ms returns false without asking the system, and a check at T+1000 ms or later falls
     * through to ContextCompat.checkSelfPermission.
     */
    private final static long deny_delay_ms = 1000;

    /**
     * Shows an explanation dialog and asks the system only once the dialog is dismissed, by OK or
     * any other way, so the system prompt always follows the explanation.
     */
    private void showRequestPermissionRationale(final DorvarioCoreActivity context, final int permission_code) {
        if (LOG) Log.d(TAG, "showRequestPermissionRational: " + permission_code);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "shouldn't be requesting permissions for pre-Android M!");
            return;
        }
        // The default case clears show, so the null permissions and zero message are never used
        // for an unknown code.
        boolean show = true;
        String[] permissions = null;
        int message = 0;
        switch (permission_code) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (LOG) Log.d(TAG, "display rationale for camera permission");
                permissions = new String[]{ Manifest.permission.CAMERA };
                message = R.string.permission_rationale_camera;
                break;
            case MY_PERMISSIONS_REQUEST_STORAGE:
                if (LOG) Log.d(TAG, "display rationale for storage permission");
                permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE };
                message = R.string.permission_rationale_storage;
                break;
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO:
                if (LOG) Log.d(TAG, "display rationale for record audio permission");
                permissions = new String[]{ Manifest.permission.RECORD_AUDIO };
                message = R.string.permission_rationale_record_audio;
                break;
            case MY_PERMISSIONS_REQUEST_LOCATION:
                if (LOG) Log.d(TAG, "display rationale for location permission");
                permissions = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
                message = R.string.permission_rationale_location;
                break;
            default:
                Log.e(TAG, "showRequestPermissionRational unknown permission_code: " + permission_code);
                show = false;
                break;
        }
        if (show) {
            // Copied into a final local so the anonymous dismiss listener can capture it.
            final String[] permissions_f = permissions;
            new AlertDialog.Builder(context).setTitle(R.string.permission_rationale_title).setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                   public void onDismiss(DialogInterface dialog) {
                       Log.d(TAG, "requesting permission...");
                       ActivityCompat.requestPermissions(context, permissions_f, permission_code);
                   }
                }).show();
        }
    }

    public boolean checkSelfPermissionCamera(Context context) {
        if (LOG) Log.d(TAG, "requestCameraPermission");

        // Below Android M permissions are granted at install time, so the check reports granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "shouldn't be requesting permissions for pre-Android M!");
            return true;
        }

        // Inside the deny window this returns false without consulting the system. The request
        // method then goes on to show the rationale or ask again.
        if( camera_denied && (System.currentTimeMillis() < camera_denied_time_ms + deny_delay_ms) ) {
            if (LOG) Log.d(TAG, "too soon since user last denied permission");
            return false;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true and does nothing more when the permission is held. Otherwise it stores the
     * callbacks, starts the rationale or the system request and returns false; the outcome arrives
     * later through onRequestPermissionsResult.
     */
    public boolean requestCameraPermission(DorvarioCoreActivity context, Callback callbackCamera, Callback callbackCameraDenied) {
        if( !checkSelfPermissionCamera(context) ) {
            this.callbackCamera = callbackCamera;
            this.callbackCameraDenied = callbackCameraDenied;
            if( ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)) {
                showRequestPermissionRationale(context, MY_PERMISSIONS_REQUEST_CAMERA);
            }
            else {
                if (LOG) Log.d(TAG, "requesting camera permission...");
                ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.CAMERA }, MY_PERMISSIONS_REQUEST_CAMERA);
            }
            return false;
        }
        return true;
    }

    public boolean checkSelfPermissionStorage(Context context) {
        if (LOG) Log.d(TAG, "requestStoragePermission");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "shouldn't be requesting permissions for pre-Android M!");
            return true;
        }
        // From Android Q on storage is scoped, so WRITE_EXTERNAL_STORAGE is treated as not needed
        // and the check reports granted; requestStoragePermission then returns true at once.
        if( useScopedStorage() ) {
            Log.e(TAG, "shouldn't be requesting permissions for scoped storage!");
            return true;
        }

        if( storage_denied && (System.currentTimeMillis() < storage_denied_time_ms + deny_delay_ms) ) {
            if (LOG) Log.d(TAG, "too soon since user last denied permission");
            return false;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean requestStoragePermission(DorvarioCoreActivity context, Callback callbackStorage, Callback callbackStorageDenied) {
        if( !checkSelfPermissionStorage(context) ) {
            this.callbackStorage = callbackStorage;
            this.callbackStorageDenied = callbackStorageDenied;
            if( ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRequestPermissionRationale(context, MY_PERMISSIONS_REQUEST_STORAGE);
            }
            else {
                if (LOG) Log.d(TAG, "requesting storage permission...");
                ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_STORAGE);
            }
            return false;
        }
        return true;
    }

    public static boolean useScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean checkSelfPermissionRecordAudio(Context context) {
        if (LOG) Log.d(TAG, "requestRecordAudioPermission");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "shouldn't be requesting permissions for pre-Android M!");
            return true;
        }

        if( audio_denied && (System.currentTimeMillis() < audio_denied_time_ms + deny_delay_ms) ) {
            if (LOG) Log.d(TAG, "too soon since user last denied permission");
            return false;
        }

        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same flow as the camera request but without callbacks, so the result only updates the
     * record-audio denial state.
     */
    public boolean requestRecordAudioPermission(DorvarioCoreActivity context) {
        if( !checkSelfPermissionRecordAudio(context) ) {
            if( ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) {
                showRequestPermissionRationale(context, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
            else {
                if (LOG) Log.d(TAG, "requesting record audio permission...");
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
            return false;
        }
        return true;
    }

    public boolean checkSelfPermissionLocation(Context context) {
        if (LOG) Log.d(TAG, "requestLocationPermission");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "shouldn't be requesting permissions for pre-Android M!");
            return true;
        }

        if( location_denied && (System.currentTimeMillis() < location_denied_time_ms + deny_delay_ms) ) {
            if (LOG) Log.d(TAG, "too soon since user last denied permission");
            return false;
        }

        // Only fine location decides the result, while requestLocationPermission asks for fine and
        // coarse together.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean requestLocationPermission(DorvarioCoreActivity context, Callback callbackLocation, Callback callbackLocationDenied) {
        if( !checkSelfPermissionLocation(context) ) {
            this.callbackLocation = callbackLocation;
            this.callbackLocationDenied = callbackLocationDenied;
            // The rationale is shown when the system suggests one for either location permission.
            if( ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showRequestPermissionRationale(context, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            else {
                if (LOG) Log.d(TAG, "requesting location permissions...");
                ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        }
        return true;
    }

    /**
     * @param requestCode    The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param grantResults   The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (LOG) Log.d(TAG, "onRequestPermissionsResult: requestCode " + requestCode);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "shouldn't be requesting permissions for pre-Android M!");
            return;
        }

        // A result counts as granted only when its first entry is PERMISSION_GRANTED, so an empty
        // grantResults array is handled as a denial.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    if (LOG) Log.d(TAG, "camera permission granted");
                    if( callbackCamera != null ) {
                        callbackCamera.call();
                    }
                }
                else {
                    if (LOG) Log.d(TAG, "camera permission denied");
                    // Recording the time starts the deny window that checkSelfPermissionCamera
                    // applies.
                    camera_denied = true;
                    camera_denied_time_ms = System.currentTimeMillis();
                    if( callbackCameraDenied != null ) {
                        callbackCameraDenied.call();
                    }
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    if (LOG) Log.d(TAG, "storage permission granted");
                    if( callbackStorage != null ) {
                        callbackStorage.call();
                    }
                }
                else {
                    if (LOG) Log.d(TAG, "storage permission denied");
                    storage_denied = true;
                    storage_denied_time_ms = System.currentTimeMillis();
                    if( callbackStorageDenied != null ) {
                        callbackStorageDenied.call();
                    }
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    if (LOG) Log.d(TAG, "record audio permission granted");
                }
                else {
                    if (LOG) Log.d(TAG, "record audio permission denied");
                    audio_denied = true;
                    audio_denied_time_ms = System.currentTimeMillis();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // grantResults follows the order of the request, so index 0 is fine location; if
                // only coarse location is granted, this branch still treats it as a denial.
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    if (LOG) Log.d(TAG, "location permission granted");
                    if( callbackLocation != null ) {
                        callbackLocation.call();
                    }
                }
                else {
                    if (LOG) Log.d(TAG, "location permission denied");
                    location_denied = true;
                    location_denied_time_ms = System.currentTimeMillis();
                    Log.d(TAG, "location permission not available, so switch location off");
                    if( callbackLocationDenied != null ) {
                        callbackLocationDenied.call();
                    }
                }
                return;
            }
            // An unknown code drops every stored callback, so requests still pending will run no
            // callback when their results arrive.
            default: {
                Log.e(TAG, "unknown requestCode " + requestCode);
                callbackCamera = null;
                callbackCameraDenied = null;
                callbackLocation = null;
                callbackLocationDenied = null;
                callbackStorage = null;
                callbackStorageDenied = null;
                return;
            }
        }
    }

}
