/*
 * Client exception for responses that forwards its message and optional cause.
 */
package com.dorvario.client.exceptions

class ResponseException : ClientException {

    constructor(message: String?, throwable: Throwable? = null) : super(message, throwable)
}
