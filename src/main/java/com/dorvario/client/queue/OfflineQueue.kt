/*
 * Stores requests in an ObjectBox box and sends them one at a time through the QueueListener, and
 * tells the queue handler about each answer. Nothing goes out until startQueue is called;
 * addToQueue only stores a request and then tries to send. The running flag and the sending field
 * together guard sendNext. Each answer removes its request and starts the next send. An offline
 * failure leaves the request in place and clears running, so startQueue must be called again.
 */
package com.dorvario.client.queue

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface
import com.dorvario.client.interfaces.OfflineRequestObjectInterface
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.CoreResponse
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import io.objectbox.Box

/**
 * Requests kept in an ObjectBox box until they are sent. Once started, the queue sends them one
 * at a time in the order they were added, each through the QueueListener, and the queue handler
 * hears each answer. An answered request leaves the queue; a request that finds no connection
 * stays first and stops the queue until it is started again.
 */
class OfflineQueue(private val box: Box<OfflineRequestObject>, private val queueListener: QueueListener) {

    interface QueueListener {
        fun <R : Response> sendOfflineRequest(useCase: UseCaseInterface, parameters: HashMap<String, String>,
                                              requestTag: String, handler: ResponseHandler<R>)
    }

    private var queueHandler: OfflineQueueHandlerInterface<CoreResponse>? = null

    /**
     * False until startQueue is called, and set false again by stopQueue or by an offline failure.
     */
    private var running = false

    /**
     * The request sent and not answered yet.
     */
    private var sending: OfflineRequestObject? = null

    fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>) {
        queueHandler = handler
    }

    fun addToQueue(useCase: UseCaseInterface, parameters: HashMap<String, String>, requestTag: String,
                   pathOfFileToUpload: String? = null) {
        // Every use-case flag is copied into the stored object, so the request can be rebuilt from
        // the box alone.
        box.put(OfflineRequestObject(useCase.getUrl(), useCase.getRequestName(), requestTag, parameters,
                pathOfFileToUpload, useCase.getLoadingMessage(), useCase.getShowOfflineMessage(),
                useCase.getNeedsAuthentication(), useCase.getLazySending()))
        sendNext()
    }

    /**
     * first() throws NoSuchElementException when the box is empty.
     */
    fun getFirstRequest(): OfflineRequestObjectInterface = box.all.first()

    fun cancelInQueue(requestTag: String) {
        // If the request in flight is among those removed, its answer can still arrive later;
        // answered() then removes by id again, and its identity check leaves a newer send alone.
        box.all.filter { it.requestTag == requestTag }.forEach { box.remove(it.id) }
        if (sending?.requestTag == requestTag) {
            sending = null
            sendNext()
        }
    }

    fun startQueue() {
        running = true
        sendNext()
    }

    fun stopQueue() {
        running = false
    }

    /**
     * The running flag is left as it is, so on a started queue a request added afterwards is sent
     * at once.
     */
    fun clearQueue() {
        box.removeAll()
        sending = null
    }

    fun queueIsEmpty() = box.isEmpty

    fun queueGetSize() = box.count().toInt()

    /**
     * All requests, or those of the use case.
     */
    fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface> =
            ArrayList(box.all.filter { useCase == null || it.requestName == useCase.getRequestName() })

    /**
     * Whether a request of the use case has the key among its parameter values.
     */
    fun queueContains(useCase: UseCaseInterface, key: String) =
            queueGetAll(useCase).any { it.parameters.containsValue(key) }

    fun queueContains(useCase: UseCaseInterface) = queueGetAll(useCase).isNotEmpty()

    fun queueToString() = box.all.toString()

    private fun sendNext() {
        // At most one request is in flight. For example, addToQueue during a send only stores the
        // new request, which goes out when the current one is answered.
        if (!running || sending != null) return
        val request = box.all.firstOrNull() ?: return
        sending = request
        // The use case is rebuilt from the stored name, URL and loading message; the upload path
        // reaches the sender through the handler instead.
        queueListener.sendOfflineRequest(object : UseCaseInterface {
            override fun getRequestName() = request.requestName
            override fun getUrl() = request.url
            override fun getLoadingMessage() = request.loadingMessage
        }, request.parameters, request.requestTag ?: "", QueuedRequestHandler(request))
    }

    private inner class QueuedRequestHandler(private val request: OfflineRequestObject) : ResponseHandler<CoreResponse> {

        override fun createResponse(jsonObject: JsonObject?) = CoreResponse(jsonObject)

        override fun getPathOfFileToUpload() = request.pathOfFileToUpload

        /**
         * Forwarded as soon as it arrives, while the request is still in the box.
         */
        override fun onWorkerSuccess(response: CoreResponse) {
            queueHandler?.onWorkerSuccess(request, response)
        }

        /**
         * Only removes the request and moves on, because the success has already reached the queue
         * handler through onWorkerSuccess.
         */
        override fun onSuccess(response: CoreResponse) = answered()

        override fun onErrorResponse(errorResponse: ErrorResponse) {
            queueHandler?.onErrorResponse(request, errorResponse)
            answered()
        }

        override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {
            queueHandler?.onAuthException(request, exception, errorResponse)
            answered()
        }

        override fun onException(exception: ClientException) {
            queueHandler?.onException(request, exception)
            answered()
        }

        /**
         * The queue handler is not told. The request stays in the box, first in line, and waits
         * until startQueue is called again.
         */
        override fun onOfflineException(offlineException: OfflineException): Boolean {
            if (sending === request) sending = null
            running = false
            return true
        }

        private fun answered() {
            box.remove(request.id)
            // This is an identity check, because after cancelInQueue or clearQueue the sending
            // field may already point to a newer request that must stay.
            if (sending === request) sending = null
            sendNext()
        }
    }
}
