package com.dorvario.client.interfaces

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject

/**
 * Callbacks for the outcome of one request, typed by the response class R that createResponse
 * builds from a possibly null JSON object. Success, worker success, error response, client
 * exception and auth failure each have their own method. Defaults turn progress off, leave
 * worker-only mode off and return false for offline exceptions.
 */
interface ResponseHandler<R: Response> {

    fun onSuccess(response: R)

    fun onWorkerSuccess(response: R)

    fun onErrorResponse(errorResponse: ErrorResponse)

    fun onException(exception: ClientException)

    fun onOfflineException(offlineException: OfflineException): Boolean {
        return false
    }

    fun onAuthException(exception: AuthFailedException, errorResponse: ErrorResponse?)

    fun createResponse(jsonObject: JsonObject?): R

    // default implementations

    fun getShowProgress(): Boolean{
        return false
    }

    fun getDoWorkerResponseOnly(): Boolean {
        return false
    }

    fun getPathOfFileToUpload(): String? {
        // The default is an empty string rather than null, so a null check alone treats it as a
        // path.
        return ""
    }
}
