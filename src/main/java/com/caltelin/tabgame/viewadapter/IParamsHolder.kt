/*
 * Contract for collecting string key-value parameters and handing them back.
 */
package com.caltelin.tabgame.viewadapter

interface IParamsHolder {
    fun pullParams(): HashMap<String, String>
    fun setParameter(key: String, value: String)
}
