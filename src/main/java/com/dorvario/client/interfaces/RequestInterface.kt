/*
 * Contract for a request client with an offline queue. Callers start, stop or clear the queue and
 * attach a handler for queued results. They can inspect the queue's contents and size, cancel a
 * request by tag, and send a use case with parameters and a typed response handler.
 */
package com.dorvario.client.interfaces

import com.dorvario.client.responses.CoreResponse

import java.util.ArrayList
import java.util.HashMap

interface RequestInterface {

    fun startQueue()

    fun stopQueue()

    fun clearQueue()

    fun setQueueHandler(handler: OfflineQueueHandlerInterface<CoreResponse>)

    fun queueIsEmpty(): Boolean

    fun queueContains(useCase: UseCaseInterface): Boolean

    fun queueContains(useCase: UseCaseInterface, key: String): Boolean

    fun queueGetAll(useCase: UseCaseInterface?): ArrayList<OfflineRequestObjectInterface>?

    fun queueGetSize(): Int

    fun queueToString(): String?

    fun cancelRequest(requestTag: String)

    fun <R: Response> sendRequest(useCase: UseCaseInterface, params: HashMap<String, String>?, handler: ResponseHandler<R>): String?

    fun getFirstRequest(): OfflineRequestObjectInterface?
}
