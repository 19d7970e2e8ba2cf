package com.dorvario.client.download

/**
 * Hears how a download ended; exactly one of the three runs, on the main thread. Subclasses
 * override only the outcomes they need.
 */
open class SimpleDownloadListener {
    /**
     * FileDownloadClient itself never calls this one.
     */
    open fun onDownloadCancelled() {}

    open fun onDownloadFinished(countDownloaded: Int) {}

    open fun onDownloadFinishedWithException(exception: Exception) {}
}
