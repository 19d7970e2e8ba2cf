/*
 * Wraps a server request for a given use case and hands its outcome to an optional callback: the
 * response on success, or null after an error response or an offline failure. Parameters come from
 * the secondary constructor or from addParameter, and are copied into a ParamsHolder when the base
 * controller asks for them. executeSimpleRequest starts the request and returns the controller for
 * chaining.
 */
package com.caltelin.tabgame.usecasecontroller

import android.app.Activity
import android.util.Log
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.interfaces.Response
import com.dorvario.client.responses.ErrorResponse
import com.caltelin.tabgame.exceptions.UseCaseControllerException
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.viewadapter.IParamsHolder
import com.caltelin.tabgame.viewadapter.ParamsHolder

abstract class SimpleServerRequestController<R : Response>(activity: Activity, customUseCase: UseCase, private val callback: CallbackResponse<R>? = null) : AbstractServerRequestController<R>(activity) {
    private val useCase: UseCase = customUseCase
    private var parameters: HashMap<String, String>? = null

    /**
     * The parameters default to an empty map, so through this constructor getParamHolder returns a
     * holder even when no parameters are given.
     */
    constructor(activity: Activity, customUseCase: UseCase, parameters: HashMap<String, String> = HashMap(), callback: CallbackResponse<R>?) : this(activity, customUseCase, callback) {
        this.parameters = parameters
    }

    override fun getUseCase(): UseCase {
        return useCase
    }

    /**
     * Returns null while no parameter map exists; otherwise it builds a fresh holder on every
     * call, so parameters added later are included.
     */
    override fun getParamHolder(): IParamsHolder? {
            var paramsHolder: IParamsHolder? = null
            parameters?.let { parameters ->
                val holder = ParamsHolder(activity)
                for ((key, value) in parameters) {
                    holder.setParameter(key, value)
                }
                paramsHolder = holder
            }
            return paramsHolder
        }

    override fun onSuccess(response: R) {
        callback?.call(response)
    }

    override fun onErrorResponse(errorResponse: ErrorResponse) {
        super.onErrorResponse(errorResponse)
        // Runs after the base error handling; callers must treat a null response as failure.
        callback?.call(null)
    }

    override fun onAfterOfflineException(offlineException: OfflineException) {
        callback?.call(null)
    }

    fun addParameter(key: String, value: String) {
        if (parameters == null) parameters = HashMap()
        parameters?.put(key, value)
    }

    fun executeSimpleRequest(): SimpleServerRequestController<R> {
        try {
            super.execute()
        } catch (e: UseCaseControllerException) {
            // The exception is only logged at debug level and is not rethrown, so the caller still
            // receives this controller.
            Log.d(LOG_TAG, "", e)
        }
        return this
    }

    companion object {
        private val LOG_TAG = SimpleServerRequestController::class.java.simpleName
    }
}
