package com.dorvario.client

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.dorvario.client.queue.MyObjectBox
import com.dorvario.client.queue.OfflineQueue
import com.dorvario.client.queue.OfflineRequestObject
import com.dorvario.core.DorvarioCoreApplication

// The parts RequestClient builds on first use.

internal fun createAppContext(): DorvarioCoreApplication = DorvarioCoreApplication.getAppContext()

/**
 * Volley's default queue has a disk cache, and MyJsonObjectRequest turns caching off for each
 * request.
 */
internal fun createRequestQueue(): RequestQueue = Volley.newRequestQueue(RequestClient.appContext)

/**
 * The queue keeps its requests in its own store, which knows only OfflineRequestObject, and sends
 * them through the RequestClient.
 */
internal fun createOfflineQueue() = OfflineQueue(
        MyObjectBox.builder().androidContext(RequestClient.appContext).build().boxFor(OfflineRequestObject::class.java),
        OfflineSendListener())
