package com.dorvario.client.requests

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.exceptions.ResponseException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.interfaces.ResponseHandler
import com.dorvario.client.interfaces.UseCaseInterface
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Sends the parameters to the use case's URL and hands the answer to the ResponseHandler.
 *
 * Wire format, shared by the app and the game server:
 * - request: POST of the parameters as application/x-www-form-urlencoded. With a file to upload
 *   (handler.getPathOfFileToUpload() not empty) it is multipart/form-data instead: each parameter
 *   as a field, the file as the part "file".
 * - success: HTTP 200 `{"success":1,"data":{...}}`. The whole object goes to createResponse;
 *   onWorkerSuccess runs on Volley's worker thread, then onSuccess on the main thread unless
 *   getDoWorkerResponseOnly().
 * - refused: HTTP 200 `{"success":0,"errors":{"field":"code"}}`, each code shown through the
 *   string error_code_<code>; reaches onErrorResponse.
 * - token refused: HTTP 401 (403 alike), the body may carry the same "errors" object; reaches
 *   onAuthException.
 * - no connection or no answer in time: onOfflineException. Anything else: onException.
 */
class MyJsonObjectRequest<R : Response>(
        method: Int,
        useCase: UseCaseInterface,
        private val parameters: HashMap<String, String>,
        private val handler: ResponseHandler<R>,
        private val onFinished: () -> Unit
) : Request<R>(method, useCase.getUrl(), null) {

    /**
     * An empty path counts as no file.
     */
    private val file = handler.getPathOfFileToUpload()?.takeIf { it.isNotEmpty() }?.let { File(it) }

    init {
        // Every send reaches the server instead of a cached answer.
        setShouldCache(false)
    }

    /**
     * super.getBody encodes these only for the url-encoded form; the multipart body writes them
     * itself.
     */
    override fun getParams(): Map<String, String> = parameters

    override fun getBodyContentType(): String =
            if (file == null) super.getBodyContentType() else "multipart/form-data; boundary=$BOUNDARY"

    /**
     * The whole file is read into memory for the body.
     */
    override fun getBody(): ByteArray {
        val file = file ?: return super.getBody()
        val body = ByteArrayOutputStream()
        for ((name, value) in parameters) {
            body.write("--$BOUNDARY\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
        }
        body.write(("--$BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${file.name}\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").toByteArray())
        body.write(file.readBytes())
        // The boundary followed by "--" closes the multipart body.
        body.write("\r\n--$BOUNDARY--\r\n".toByteArray())
        return body.toByteArray()
    }

    /**
     * Runs on Volley's worker thread. Any exception here, also from createResponse or
     * onWorkerSuccess, ends in onException.
     */
    override fun parseNetworkResponse(response: NetworkResponse): com.android.volley.Response<R> = try {
        val json = parseJson(response)
        // A missing "success" counts as refused. A value that is not a number throws and ends in
        // onException.
        if (json.get("success")?.asInt == 1) {
            val result = handler.createResponse(json)
            handler.onWorkerSuccess(result)
            com.android.volley.Response.success(result, null)
        } else {
            com.android.volley.Response.error(RefusedError(ErrorResponse(json)))
        }
    } catch (e: Exception) {
        com.android.volley.Response.error(VolleyError(e))
    }

    override fun deliverResponse(response: R) {
        if (!handler.getDoWorkerResponseOnly()) {
            handler.onSuccess(response)
        }
        // Runs after the handler in every outcome, like in deliverError and cancel.
        onFinished()
    }

    override fun deliverError(error: VolleyError) {
        // Volley reports HTTP 401 and 403 as AuthFailureError. Its body may be missing or
        // unreadable, which gives a null ErrorResponse.
        when (error) {
            is RefusedError -> handler.onErrorResponse(error.errorResponse)
            is AuthFailureError -> handler.onAuthException(AuthFailedException(error.message, error),
                    error.networkResponse?.let { runCatching { ErrorResponse(parseJson(it)) }.getOrNull() })
            is NoConnectionError, is TimeoutError -> handler.onOfflineException(OfflineException(error.message, error))
            else -> handler.onException(ResponseException(error.message, error))
        }
        onFinished()
    }

    /**
     * A cancelled request is never answered, so it counts as finished here.
     */
    override fun cancel() {
        super.cancel()
        onFinished()
    }

    /**
     * Uses the charset from Content-Type, or UTF-8 when none is given.
     */
    private fun parseJson(response: NetworkResponse): JsonObject =
            JsonParser.parseString(String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "UTF-8")))).asJsonObject

    /**
     * Carries the refusal through Volley's error path to deliverError.
     */
    private class RefusedError(val errorResponse: ErrorResponse) : VolleyError()

    companion object {
        private const val BOUNDARY = "dorvario-upload-boundary"
    }
}
