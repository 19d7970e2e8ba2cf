package com.dorvario.pixcore;

import androidx.annotation.NonNull;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.PermissionHandler;
import com.dorvario.core.callbacks.Callback;

/**
 * Base for activities that take or show media. It owns a PermissionHandler and passes it its
 * permission results, so the request methods below call back once the user has answered.
 */
public abstract class DorvarioPixCoreActivity extends DorvarioCoreActivity {

    private final PermissionHandler permissionHandler = new PermissionHandler();

    /**
     * Returns true when the permission is already granted; otherwise asks for it, returns false,
     * and one of the callbacks (each may be null) runs after the answer.
     */
    public boolean requestStoragePermission(Callback granted, Callback denied) {
        return permissionHandler.requestStoragePermission(this, granted, denied);
    }

    /**
     * Same contract as requestStoragePermission, for the camera.
     */
    public boolean requestCameraPermission(Callback granted, Callback denied) {
        return permissionHandler.requestCameraPermission(this, granted, denied);
    }

    /**
     * Same contract as requestStoragePermission; see DorvarioLocationClient.hasLocationPermission
     * for what counts as granted.
     */
    public boolean requestLocationPermission(Callback granted, Callback denied) {
        return permissionHandler.requestLocationPermission(this, granted, denied);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the handler never learns the answer and no callback runs.
        permissionHandler.onRequestPermissionsResult(requestCode, grantResults);
    }
}
