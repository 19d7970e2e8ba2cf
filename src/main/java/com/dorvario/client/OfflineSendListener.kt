/*
 * Hands each request the offline queue releases back to RequestClient under the tag it was queued
 * with.
 */
package com.dorvario.client

import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.queue.OfflineQueue
import java.util.HashMap

// Forwards requests from the offline queue to the RequestClient
class OfflineSendListener: OfflineQueue.QueueListener {
	override fun <R: Response> sendOfflineRequest(useCase: UseCaseInterface,
												  parameters: HashMap<String, String>, requestTag: String,
												  handler: ResponseHandler<R>) {
		// Calls send rather than sendRequest, so the request goes straight to the Volley queue
		// instead of being queued offline again.
		RequestClient.send(useCase, parameters, handler, requestTag)
	}
}
