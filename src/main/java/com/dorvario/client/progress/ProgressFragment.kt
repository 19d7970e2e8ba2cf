package com.dorvario.client.progress

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.core.DorvarioCoreApplication

/**
 * Keeps one ProgressData per running request tag and shows a progress dialog over the current
 * activity while any entry is left, with the loading message of the newest one.
 */
class ProgressFragment : DialogFragment() {

    /**
     * finishedProgress removes every entry with a given tag at once.
     */
    private val progressList = ArrayList<ProgressData>()

    /**
     * Dialog and fragment calls must run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addProgress(loadingMessage: Int, requestTag: String) {
        progressList.add(ProgressData(loadingMessage, requestTag))
        update()
    }

    /**
     * The entry ends with the download in any outcome, before the caller's listener hears it.
     */
    fun addDownloadProgress(loadingMessage: Int, requestTag: String, fileDownloadClient: FileDownloadClient,
                            downloadListener: SimpleDownloadListener) {
        // Added before the download starts, so the dialog covers it even if it ends at once.
        progressList.add(ProgressData(loadingMessage, requestTag, fileDownloadClient, downloadListener))
        update()
        // This replaces any listener already on the client. The caller's listener hears the
        // outcome only through this wrapper.
        fileDownloadClient.setDownloadListener(object : SimpleDownloadListener() {
            override fun onDownloadCancelled() {
                finishedProgress(requestTag)
                downloadListener.onDownloadCancelled()
            }

            override fun onDownloadFinished(countDownloaded: Int) {
                finishedProgress(requestTag)
                downloadListener.onDownloadFinished(countDownloaded)
            }

            override fun onDownloadFinishedWithException(exception: Exception) {
                finishedProgress(requestTag)
                downloadListener.onDownloadFinishedWithException(exception)
            }
        })
        fileDownloadClient.downloadAsync()
    }

    /**
     * An unknown tag changes nothing.
     */
    fun finishedProgress(requestTag: String) {
        progressList.removeAll { it.requestTag == requestTag }
        update()
    }

    /**
     * Posted, so the list is read when it runs, not when called. Several quick changes show only
     * the latest state.
     */
    private fun update() = mainHandler.post {
        val activity = DorvarioCoreApplication.getAppContext()?.dorvarioActivity
        when {
            // Allowing state loss because this may run after the activity has saved its state.
            progressList.isEmpty() -> if (isAdded) dismissAllowingStateLoss()
            isAdded -> (dialog as ProgressDialog?)?.setMessage(message())
            // Shows only over a resumed activity, otherwise it waits for the next change. showNow
            // commits at once, so the next update finds isAdded and does not show twice.
            activity != null && activity.isActivityResumed -> showNow(activity.supportFragmentManager, TAG)
        }
    }

    /**
     * A message id of 0 means no text.
     */
    private fun message(): String? = progressList.lastOrNull()?.loadingMessage?.takeIf { it != 0 }?.let { getString(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy the system restores after a configuration change tracks no request, so it goes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    /**
     * Back closes the dialog; it comes again with the next change while entries are left, since a
     * queued request keeps its entry until it is sent.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            ProgressDialog(requireContext()).apply { setMessage(message()) }

    override fun toString() = "ProgressFragment $progressList"

    companion object {
        private val TAG = ProgressFragment::class.java.simpleName
    }
}
