package com.dorvario.client.interfaces

/**
 * Marker of every response type a ResponseHandler can create.
 */
interface Response
