package com.dorvario.client.exceptions

/**
 * The request did not reach the server now: there was no connection, or it was put into the
 * offline queue to be sent later.
 */
class OfflineException(message: String?, throwable: Throwable?) : ClientException(message, throwable)
