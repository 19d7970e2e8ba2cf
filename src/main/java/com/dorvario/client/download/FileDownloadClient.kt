package com.dorvario.client.download

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches each file with a plain GET of its URL into its directory, one after the other on a
 * background thread. The first failure ends the download; the listener hears the outcome on the
 * main thread.
 */
class FileDownloadClient(private val filesToDownload: ArrayList<IServerFile>) {

    /**
     * Without a listener the outcome is dropped.
     */
    private var downloadListener: SimpleDownloadListener? = null

    fun setDownloadListener(listener: SimpleDownloadListener) {
        downloadListener = listener
    }

    fun downloadAsync() {
        Thread {
            var failure: Exception? = null
            try {
                // Files go in list order, and those fetched before a failure stay on disk.
                filesToDownload.forEach { download(it) }
            } catch (e: Exception) {
                failure = e
            }
            // Posted to the main looper, so listeners may touch views.
            Handler(Looper.getMainLooper()).post {
                val listener = downloadListener
                // An empty list reports 0 downloaded.
                if (failure == null) listener?.onDownloadFinished(filesToDownload.size)
                else listener?.onDownloadFinishedWithException(failure!!)
            }
        }.start()
    }

    private fun download(file: IServerFile) {
        // Plain concatenation, so the directory must end with a separator: "/a/b" + "c.jpg" gives
        // "/a/bc.jpg".
        val target = File(file.getFileDir() + file.getFileName())
        target.parentFile?.mkdirs()
        // Written beside the target first, so a broken download never looks like a present file.
        val part = File(target.path + ".part")
        val connection = URL(file.getFileUrl()).openConnection() as HttpURLConnection
        try {
            // Any status but 200, including a redirect not followed, fails the whole download.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP " + connection.responseCode + " for " + file.getFileUrl())
            }
            connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
        } finally {
            connection.disconnect()
        }
        // A failed rename leaves the .part file behind.
        if (!part.renameTo(target)) {
            throw IOException("Could not move the download to $target")
        }
    }
}
