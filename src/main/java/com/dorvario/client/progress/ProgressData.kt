/*
 * Immutable progress record for a tagged request that can carry a download client and listener.
 * Its toString shows only the tag.
 */
package com.dorvario.client.progress

import com.dorvario.client.download.FileDownloadClient
import com.dorvario.client.download.SimpleDownloadListener

data class ProgressData(
        val loadingMessage: Int,
        val requestTag: String,
        val fileDownloadClient: FileDownloadClient? = null,
        val simpleDownloadListener: SimpleDownloadListener? = null
) {
    override fun toString(): String {
        return "ProgressData (requestTag=$requestTag)"
    }
}
