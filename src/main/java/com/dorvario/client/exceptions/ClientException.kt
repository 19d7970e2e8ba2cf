/*
 * Open base exception for client errors; its message and optional cause go to DorvarioException.
 */
package com.dorvario.client.exceptions

import com.dorvario.core.exceptions.DorvarioException

open class ClientException : DorvarioException {

    constructor(message: String?, throwable: Throwable? = null) : super(message, throwable)
}
