/*
 * Keeps string parameters for an activity in one map.
 */
package com.caltelin.tabgame.viewadapter

import android.app.Activity

open class ParamsHolder<A : Activity>(val activity: A) : IParamsHolder {
    constructor(activity: A, key : String, value : String) : this(activity) {
        // The params initializer runs in the primary constructor, so the map exists before this
        // body adds the seed entry.
        params[key] = value
    }

    private val params = HashMap<String, String>()
    /**
     * Returns the same live map each time, not a copy.
     */
    override fun pullParams() = params
    override fun setParameter(key: String, value: String) {
        params[key] = value
    }
}
