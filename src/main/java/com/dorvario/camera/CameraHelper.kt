package com.dorvario.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.fragment.app.Fragment

import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData

/**
 * Starts the camera screen only after the storage and camera permission checks succeed, and reads
 * the images it returns.
 */
object CameraHelper {

    private val LOG_TAG = CameraHelper::class.java.simpleName
    /**
     * Requests use this code, and handleActivityResult ignores any result that carries a different
     * one.
     */
    private val REQUEST_CODE = 4321

    /**
     * The returned intent names one target file, so the camera screen writes to that exact path.
     */
    internal fun createIntent(context: Context?, filePath: String, showSubmit: Boolean): Intent {
        val intent = Intent(context, OpenCamera::class.java)
        intent.putExtra("KEY_NEW_FILE", filePath)
        intent.putExtra("KEY_SHOW_SUBMIT", showSubmit)
        return intent
    }

    /**
     * Check if the application has the rights to store data on the external storage.
     */
    fun checkStoragePermission(context: Context?, callback: Callback) {
        if (context == null) {
            return
        }
        // The context is resolved to an DorvarioPixCoreActivity, because only that class can request
        // permissions. If none is found, the callback is never called.
        if (context is DorvarioPixCoreActivity) {
            checkStoragePermissionWithActivity(
                context,
                callback
            )
        } else if (context is Fragment) {
            val activity = context.activity
            if (activity is DorvarioPixCoreActivity) {
                checkStoragePermissionWithActivity(
                    activity,
                    callback
                )
            }
        } else {
            // For a plain context that is not the activity itself, the current foreground activity
            // is used instead.
            val activity = DorvarioCoreApplication.getCurrentActivity()
            if (activity is DorvarioPixCoreActivity) {
                checkStoragePermissionWithActivity(
                    activity,
                    callback
                )
            }
        }
    }

    private fun checkStoragePermissionWithActivity(
        activity: DorvarioPixCoreActivity?,
        callback: Callback
    ) {
        if (activity == null) {
            return
        }
        // A true result means the permission is already granted, so continue right away
        if (activity.requestStoragePermission(
                Callback { callback.call() },
                null
            )
        ) {
            callback.call()
        }
    }

    /**
     * Check if the application has the rights to use the camera.
     */
    fun checkCameraPermission(context: Context?, callback: Callback) {
        if (context == null) {
            return
        }
        if (context is DorvarioPixCoreActivity) {
            checkCameraPermissionWithActivity(
                context,
                callback
            )
        } else if (context is Fragment) {
            val activity = context.activity
            if (activity is DorvarioPixCoreActivity) {
                checkCameraPermissionWithActivity(
                    activity,
                    callback
                )
            }
        } else {
            val activity = DorvarioCoreApplication.getCurrentActivity()
            if (activity is DorvarioPixCoreActivity) {
                checkCameraPermissionWithActivity(
                    activity,
                    callback
                )
            }
        }
    }

    private fun checkCameraPermissionWithActivity(
        activity: DorvarioPixCoreActivity?,
        callback: Callback
    ) {
        if (activity == null) {
            return
        }
        // A true result means the permission is already granted, so continue right away
        if (activity.requestCameraPermission(
                Callback { callback.call() },
                null
            )
        ) {
            callback.call()
        }
    }

    fun startCameraForSingleFile(activity: DorvarioPixCoreActivity?, filePath: String, showSubmit: Boolean) {
        val privateFolder = UtilStorage.getPrivateDir(activity)
        // A path inside the app's private directory needs no storage permission, so only the
        // camera check applies there.
        if (!filePath.startsWith(privateFolder)) {
            checkStoragePermission(activity) {
                startCamera(
                    activity,
                    createIntent(activity, filePath, showSubmit)
                )
            }
        } else {
            startCamera(
                activity,
                createIntent(activity, filePath, showSubmit)
            )
        }
    }

    fun startCameraForSingleFile(fragment: Fragment?, filePath: String, showSubmit: Boolean) {
        // A null fragment gives a null activity here, and the permission check then returns
        // without calling back.
        val privateFolder = UtilStorage.getPrivateDir(fragment?.activity)
        if (!filePath.startsWith(privateFolder)) {
            checkStoragePermission(fragment?.activity) {
                startCamera(
                    fragment,
                    createIntent(fragment?.context, filePath, showSubmit)
                )
            }
        } else {
            startCamera(
                fragment,
                createIntent(fragment?.context, filePath, showSubmit)
            )
        }
    }

    /**
     * This will fire an intent to take a camera picture. If it detects that it should ask the
     * user for storage permission, the user will have to accept it in order to make it work.
     *
     * @param activity The parent activity for the activity that will be called.
     */
    @Deprecated("taking multiple images need some more work")
    fun startCamera(activity: DorvarioPixCoreActivity?, targetFolder: String, showSubmit: Boolean) {
        if (activity == null) {
            return
        }
        val intent = Intent(activity, OpenCamera::class.java)
        intent.putExtra("KEY_TARGET_FOLDER", targetFolder)
        intent.putExtra("KEY_SHOW_SUBMIT", showSubmit)
        // Storage is checked first and the camera second, so both grants are in place before the
        // intent fires.
        checkStoragePermission(activity) {
            startCamera(
                activity,
                intent
            )
        }
    }

    /**
     * The start camera can only happen after an explicit check for permission-granting.
     *
     * @param activity The parent activity
     * @param intent   The intent for the activity that will be called
     */
    private fun startCamera(activity: DorvarioPixCoreActivity?, intent: Intent) {
        // Results always come back to the activity, even when the call starts from a fragment, so
        // the activity's result handler must call handleActivityResult.
        checkCameraPermission(
            activity
        ) { activity?.startActivityForResult(intent, REQUEST_CODE) }
    }

    /**
     * The start camera can only happen after an explicit check for permission-granting.
     *
     * @param fragment The parent fragment
     * @param intent   The intent for the activity that will be called
     */
    private fun startCamera(fragment: Fragment?, intent: Intent) {
        checkCameraPermission(
            fragment?.activity
        ) { fragment?.activity?.startActivityForResult(intent, REQUEST_CODE) }
    }

    /**
     * The result handler for the camera activity
     *
     * @param requestCode The request code that identifies from which activity you got this response
     * @param resultCode  The code that confirms if you really got an image
     * @param data        The intent with the taken media
     * @return An array list with all of the images that have been provided by the camera activity
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): ArrayList<ImageData> {
        var images = ArrayList<ImageData>()
        // Any other request code, a cancelled result or a missing extra gives an empty list, never
        // null.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
            && data.hasExtra("KEY_RESULT_MEDIA")
        ) {
            // If the extra is present but cannot be read as a list, the result is also an empty
            // list.
            images = data.getParcelableArrayListExtra("KEY_RESULT_MEDIA") ?: ArrayList()
            Log.d(LOG_TAG, "Images taken: $images")
        }
        return images
    }
}
