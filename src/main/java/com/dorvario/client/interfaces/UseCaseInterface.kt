/*
 * Describes the request a use case sends: its name, its URL, an integer loading message and three
 * flags that default to false.
 */
package com.dorvario.client.interfaces

interface UseCaseInterface {
    fun getRequestName(): String?

    fun getUrl(): String?

    fun getLoadingMessage(): Int

    // default method
    fun getShowOfflineMessage(): Boolean {
        return false
    }
    open fun getNeedsAuthentication(): Boolean {
        return false
    }
    open fun getLazySending(): Boolean {
        return false
    }
}
