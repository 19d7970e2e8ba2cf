/*
 * Wraps the Vidinoti AR SDK. It starts the SDK controller once, launches ARActivity for QR or AR
 * scanning, and turns the returned Intent back into a string. Each handle method checks its own
 * request code, so both can safely see every result. loadARContentWithRemoteIDs and
 * getLoadingProgress use the SDK's controller singletons, so startSDK comes first.
 */
package com.dorvario.vidinoti

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.dorvario.core.callbacks.Callback
import com.vidinoti.android.vdarsdk.VDARContextPrior
import com.vidinoti.android.vdarsdk.VDARRemoteController
import com.vidinoti.android.vdarsdk.VDARSDKController

@SuppressLint("StaticFieldLeak")
object UtilsVidinoti {
    private val LOG_TAG = UtilsVidinoti::class.java.simpleName
    fun getSDKVersion(): String = VDARSDKController.getSDKVersion()


    fun startSDK(c: Context) {
        // An existing controller instance means the SDK already started, so repeated calls do
        // nothing. Otherwise AR content is stored under the app's files directory with the key
        // from resources.
        if (VDARSDKController.getInstance() != null) return
        VDARSDKController.startSDK(c, c.filesDir.absolutePath + "/arcontent", c.getString(R.string.vidinoti_ar_key))
    }


    /**
     * Shared by both startQRScanner overloads and checked by handleQRResult.
     */
    private const val REQUEST_QR_CODE = 0xc0de
    fun startQRScanner(activity: Activity?) {
        if (activity == null) return
        try {
            val i = Intent(activity, ARActivity::class.java)
            //allow QR and AR code
            i.putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, true)
            activity.startActivityForResult(i, REQUEST_QR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    /**
     * Same launch as the Activity overload, but the result goes to the fragment's own result
     * callback. There the caller should pass it to handleQRResult.
     */
    fun startQRScanner(fragment: Fragment?) {
        if (fragment == null) return
        try {
            val i = Intent(fragment.context, ARActivity::class.java)
            //allow QR and AR code
            i.putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, true)
            fragment.startActivityForResult(i, REQUEST_QR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    /**
     * Returns "" unless the code matches, the result is RESULT_OK and the scanned extra is
     * present. For example, a cancelled scan or an AR result yields "".
     */
    fun handleQRResult(requestCode: Int, resultCode: Int, data: Intent?): String {
        var scannedQRCode = ""
        if (requestCode == REQUEST_QR_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra(ARActivity.KEY_QR_SCANNED)) {
                        scannedQRCode = data.getStringExtra(ARActivity.KEY_QR_SCANNED) ?: ""
                    }
                }
            }
        }
        return scannedQRCode
    }

    /**
     * A code distinct from the QR one, so an AR result is never read as a QR result, and the
     * reverse.
     */
    private const val REQUEST_AR_CODE = 0x8af
    /**
     * Convenience overload that wraps one id in a one-element list.
     */
    fun startARScanner(activity: Activity, allowedElement: String, allowCodeRecognition: Boolean) {
        startARScanner(activity, arrayListOf(allowedElement), allowCodeRecognition)
    }

    fun startARScanner(activity: Activity?, allowedElements: ArrayList<String>, allowCodeRecognition: Boolean) {
        if (activity == null) return
        try {
            val i = Intent(activity, ARActivity::class.java)
            //optionally allow QR code recognition besides AR
            i.putExtra(ARActivity.PARAM_ALLOW_CODE_RECOGNITION, allowCodeRecognition)
            i.putExtra(ARActivity.PARAM_ALLOWED_IDs, allowedElements)
            activity.startActivityForResult(i, REQUEST_AR_CODE)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "", e)
        }
    }

    /**
     * Same checks as handleQRResult, but against the AR request code and the remote-id extra. Any
     * mismatch returns "".
     */
    fun handleARResult(requestCode: Int, resultCode: Int, data: Intent?): String {
        var remoteId = ""
        if (requestCode == REQUEST_AR_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra(ARActivity.KEY_REMOTE_ID)) {
                        remoteId = data.getStringExtra(ARActivity.KEY_REMOTE_ID) ?: ""
                        Log.d(LOG_TAG, "Found remoteId: $remoteId")
                    }
                }
            }
        }
        return remoteId
    }

    /**
     * A null or empty list calls the callback at once and never touches the SDK. The callback may
     * itself be null.
     */
    fun loadARContentWithRemoteIDs(remoteIds: ArrayList<String>?, callback: Callback?) {
        Log.d(LOG_TAG, "loadARContentWithRemoteIDs: $remoteIds")
        if (remoteIds == null || remoteIds.isEmpty()) {
            callback?.call()
            return
        }

        val contextPriors = ArrayList<VDARContextPrior>()
        remoteIds.forEach { remoteId ->
            contextPriors.add(VDARContextPrior(remoteId));
        }
        // The sync is not run directly. It is queued through the controller's after-loading task
        // list.
        VDARSDKController.getInstance().addNewAfterLoadingTask(Runnable {
            Log.d(LOG_TAG, "Starting ARModels sync")
            // Only an update whose isCompleted is true reaches the callback. Updates before
            // completion are ignored.
            VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(contextPriors) { _, arg ->
                val observerInfo = arg as VDARRemoteController.ObserverUpdateInfo
                if (observerInfo.isCompleted) {
                    val fetchedRemoteIDs = observerInfo.fetchedContexts
                    // Only logs each fetched model; nothing from this loop is returned.
                    for (remoteID in fetchedRemoteIDs)  {
                        val fetchedARModel = VDARSDKController.getInstance().getContext(remoteID)
                        Log.d(LOG_TAG, "fetchedARModel: ${fetchedARModel.imageHiResURL}")
                    }
                    Log.d(LOG_TAG, "currentARModelsInARDB: ${VDARSDKController.getInstance().nbModelsInDB}")
                    callback?.call()
                }
            }
        })
    }

    /**
     * Any fractional part of the controller's progress is truncated. For example, 42.7 becomes 42.
     */
    fun getLoadingProgress(): Int {
        return VDARRemoteController.getInstance().progress.toInt()
    }
}
