/*
 * Base class for welcome pages. Each page checks and sends its own input, and calls
 * validationUpdated to notify the hosting dialog through updateCallback when it is set.
 */
package com.caltelin.tabgame.views.welcome

import androidx.fragment.app.Fragment
import com.dorvario.core.callbacks.Callback

abstract class WelcomeItemFragment : Fragment() {

    internal var updateCallback: Callback? = null

    protected fun validationUpdated() {
        if (null != updateCallback) {
            updateCallback!!.call()
        }
    }

    abstract fun hasValidInput(): Boolean

    abstract fun sendRequest()

    abstract fun onShowError()
}
