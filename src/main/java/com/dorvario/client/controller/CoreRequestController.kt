/*
 * Base for controllers that are their own response handler. A subclass supplies the use case and
 * parameters. sendRequest passes both, with this controller as handler, to RequestClient and keeps
 * the returned tag, which cancelRequest later uses. The callbacks do nothing unless overridden.
 */
package com.dorvario.client.controller

import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.ErrorResponse

abstract class CoreRequestController<R: Response>: ResponseHandler<R> {

    lateinit var requestTag: String

    abstract fun getParams(parameters: HashMap<String, String>): HashMap<String, String>
    abstract fun getUseCase(): UseCaseInterface

    fun sendRequest() {
        requestTag = RequestClient.sendRequest(getUseCase(), getParams(HashMap()), this)
    }

    fun cancelRequest() {
        // Guards against cancelling before sendRequest has set the lateinit tag, since reading it
        // unset would throw.
        if (this::requestTag.isInitialized) {
            RequestClient.cancelRequest(requestTag)
        }
    }

    override fun onSuccess(response: R) {}
    override fun onWorkerSuccess(response: R) {}
    override fun onErrorResponse(errorResponse: ErrorResponse) {}
    override fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?) {}
    override fun onException(exception: ClientException) {}
}
