/*
 * Callback contract for results of queued offline requests: each outcome (error response, client
 * exception, auth failure with optional error body, or worker success typed as R) comes with the
 * request object that produced it. The currentActivity default reads the application's current
 * activity, and runOnMainThread posts work to that activity's UI thread.
 */
package com.dorvario.client.interfaces

import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreActivity
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.CallbackAny

interface OfflineQueueHandlerInterface<R: Response> {

    val currentActivity: DorvarioCoreActivity?
        get() = DorvarioCoreApplication.getCurrentActivity()

    fun onErrorResponse(request: OfflineRequestObjectInterface, errorResponse: ErrorResponse)

    fun onException(request: OfflineRequestObjectInterface, exception: ClientException)

    fun onAuthException(request: OfflineRequestObjectInterface, exception: AuthFailedException, errorResponse: ErrorResponse?)

    fun onWorkerSuccess(request: OfflineRequestObjectInterface, response: R)

    fun <A: DorvarioCoreActivity> runOnMainThread(activity: A?, callback: CallbackAny<A>) {
        // The callback is dropped without notice when the activity is null or not visible, so it
        // never runs against an absent or hidden screen.
        if (activity != null && activity.isActivityVisible()) {
            activity.runOnUiThread({
                callback.call(activity)
            })
        }
    }
}
