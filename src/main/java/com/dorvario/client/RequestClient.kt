package com.dorvario.client

import android.os.SystemClock
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.IServerFile
import com.dorvario.client.download.SimpleDownloadListener
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.interfaces.RequestInterface
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.progress.ProgressFragment
import com.dorvario.client.queue.OfflineQueue
import com.dorvario.client.requests.MyJsonObjectRequest
import com.dorvario.client.responses.CoreResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.utils.StringHelper

/**
 * RequestClient, small request controller to send requests to server and
 * start download of files.
 * This object is Singleton
 */
object RequestClient: RequestInterface {
    private val LOG_TAG = RequestClient::class.java.simpleName

    private val DEFAULT_REQUEST_METHOD = Request.Method.POST

    /**
     * Creation is deferred until first use, so the singleton can be referenced before the
     * application context exists.
     */
    private val appContextDelegate = lazy {
        createAppContext()
    }
    internal val appContext: DorvarioCoreApplication by appContextDelegate

    private val requestQueueDelegate = lazy {
        createRequestQueue()
    }
    private val requestQueue: RequestQueue by requestQueueDelegate

    private val progressFragment = ProgressFragment()

    private val offlineQueueDelegate = lazy {
        createOfflineQueue()
    }
    private val offlineQueue: OfflineQueue by offlineQueueDelegate

    internal fun <R: Response> send(useCase: UseCaseInterface, parameters: HashMap<String, String>,
                  responseHandler: ResponseHandler<R>, requestTag: String) {
        val jsonObjectRequest = MyJsonObjectRequest(
                DEFAULT_REQUEST_METHOD,
                useCase,
                parameters,
                responseHandler,
                {
                    // Runs when the request completes, so the progress entry added under this tag
                    // in sendRequest is removed; requests from the offline queue reach this too,
                    // even without a progress entry.
                    progressFragment.finishedProgress(requestTag)
                }
        )

        // The tag is what cancelRequest passes to cancelAll, so a request without it could not be
        // cancelled individually.
        jsonObjectRequest.setTag(requestTag)

        // The timeout is 60000 ms and one retry is allowed, with backoff multiplier 1.0 so the
        // retry keeps the same 60 s timeout; the worst case is about two minutes before the error
        // handler runs.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(60*1000, 1*1, 1.0f)

        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Send an async request to dorvario-server
     * @return the request tag
     */
    override fun <R: Response> sendRequest(useCase: UseCaseInterface, params: HashMap<String, String>?,
                    handler: ResponseHandler<R>): String {
        // A null parameter map becomes an empty one so the queue and request builder never see
        // null.
        val parameters = params ?: HashMap()
        val requestTag = getNewRequestTag(useCase.getRequestName())
        if(handler.getShowProgress())
            progressFragment.addProgress(useCase.getLoadingMessage(), requestTag)
        // A file upload always goes through the offline queue, even when lazy sending is off, and
        // the handler is told through onOfflineException rather than a success callback.
        if(!handler.getPathOfFileToUpload().isNullOrEmpty()) {
            Log.d(LOG_TAG, "ADD FILE UPLOAD TO QUEUE")
            offlineQueue.addToQueue(useCase, parameters, requestTag, handler.getPathOfFileToUpload())
            // The progress entry added above is not finished here; it stays until the queued
            // request is later sent through send.
            handler.onOfflineException(OfflineException("File will be send offline", null))
        } else if(useCase.getLazySending()) {
            Log.d(LOG_TAG, "SEND LAZY")
            offlineQueue.addToQueue(useCase, parameters, requestTag)
            handler.onOfflineException(OfflineException("Added request to offline queue", null))
        } else {
            Log.d(LOG_TAG, "SEND SYNC")
            send(useCase, parameters, handler, requestTag)
        }

        return requestTag
    }

    /**
     * Download one file from the server
     * @param useCase - UseCaseInterface with client details
     * @param fileToDownload - type: IServerFile
     * @param downloadListener - Listener for download-progress
     * @param showProgress - Defines if an auto-progress-bar should be shown
     * @return the request tag
     */
    fun downloadFile(useCase: UseCaseInterface, fileToDownload: IServerFile, downloadListener: SimpleDownloadListener, showProgress: Boolean = true): String
    = downloadFiles(useCase, arrayListOf(fileToDownload), downloadListener, showProgress)

    /**
     * Download many files from the server
     * @param useCase - UseCaseInterface with client details
     * @param filesToDownload - in type: IServerFile
     * @param downloadListener - Listener for download-progress
     * @param showProgress - Defines if an auto-progress-bar should be shown
     * @return the request tag
     */
    fun downloadFiles(useCase: UseCaseInterface, filesToDownload: ArrayList<IServerFile>, downloadListener: SimpleDownloadListener, showProgress: Boolean = true): String {
        val requestTag = getNewRequestTag(useCase.getRequestName())
        val fileDownloadClient = FileDownloadClient(filesToDownload)
        // With progress shown, starting the download is left to the progress fragment; otherwise
        // it starts here directly.
        if(showProgress) {
            progressFragment.addDownloadProgress(useCase.getLoadingMessage(), requestTag, fileDownloadClient, downloadListener)
        } else {
            fileDownloadClient.setDownloadListener(downloadListener)
            fileDownloadClient.downloadAsync()
        }

        return requestTag
    }

    override fun getFirstRequest(): OfflineRequestObjectInterface {
        return offlineQueue.getFirstRequest()
    }

    /**
     * Cancel a request via RequestTag
     * @return void
     */
    override fun cancelRequest(requestTag: String) {
        Log.d(LOG_TAG, "Cancelling request with the tag = $requestTag")
        // Covers requests already handed to Volley; the next line covers ones still waiting in the
        // offline queue, so both places are cleared for the tag.
        requestQueue.cancelAll(requestTag) // Cancel every request with this RequestTag
        offlineQueue.cancelInQueue(requestTag)
    }

    /**
     * setQueueHandler(handler)
     * @param handler - QueueHandlerInterface
     * ------
     * setQueueHandler(handler)
     * is called to set a listener-function to the offlineQueue.
     */
    override fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>) {
        offlineQueue.setQueueHandler(handler)
    }

    /**
     * startQueue()
     * is called to start the offlineQueue.
     */
    override fun startQueue() {
        offlineQueue.startQueue()
    }

    /**
     * stopQueue()
     * is called to stop the offlineQueue.
     */
    override fun stopQueue() {
        offlineQueue.stopQueue()
    }

    /**
     * clearQueue()
     * clears the offlineQueue and cancels every request within the requestQueue.
     */
    override fun clearQueue() {
        offlineQueue.clearQueue()
        // The filter accepts every request, so untagged and foreign requests in this queue are
        // cancelled as well.
        requestQueue.cancelAll(RequestQueue.RequestFilter { true }) // Cancel every request within the requestQueue
    }

    /**
     * queueIsEmpty()
     * @return Boolean is called whenever the queue status is needed.
     */
    override fun queueIsEmpty(): Boolean
    = offlineQueue.queueIsEmpty()

    /**
     * queueGetSize()
     * @return Int is called whenever the size of queue is needed.
     */
    override fun queueGetSize(): Int
    = offlineQueue.queueGetSize()

    /**
     * queueGetAll(useCase)
     * @param useCase - UseCaseInterface
     * @return ArrayList<OfflineRequestObjectInterface> with the saved requests of the offlineQueue.
     */
    override fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface>
    = offlineQueue.queueGetAll(useCase)

    /**
     * queueContains(useCase, key)
     * @param useCase - UseCaseInterface
     * @param key - a specific attribute within the OfflineRequestObject
     * --------
     * @return Boolean
     * queueContains(useCase, key) searches the offlineQueue with help
     * of UseCaseInterface and a specific attribute within the OfflineRequestObject
     */
    override fun queueContains(useCase: UseCaseInterface, key: String): Boolean
    = offlineQueue.queueContains(useCase, key)

    /**
     * queueContains(useCase)
     * @param useCase - UseCaseInterface
     * --------
     * @return Boolean
     * queueContains(useCase) searches the offlineQueue with help
     * of UseCaseInterface
     */

    override fun queueContains(useCase: UseCaseInterface): Boolean
    = offlineQueue.queueContains(useCase)

    /**
     * queueToString()
     * --------
     * queueToString() returns the offlineQueue as a String
     */
    override fun queueToString(): String
    = offlineQueue.queueToString()

    /**
     * showAllCurrentRequests()
     * logs the progress fragment that tracks the running requests
     * --------
     */
    fun showAllCurrentRequests() {
        Log.d(LOG_TAG, "---${progressFragment}.progressList")
    }

    /**
     * Example tag: "login+123456+abc123". The elapsed time plus six random characters keep tags
     * distinct when the same use case is sent twice in one millisecond.
     */
    private fun getNewRequestTag(requestName: String?)
    = requestName + "+" + SystemClock.elapsedRealtime() + "+" + StringHelper.getRandomString(6)
}
