package com.dorvario.client.exceptions

/**
 * The server refused the request's token.
 */
class AuthFailedException(message: String?, throwable: Throwable? = null) : ClientException(message, throwable)
