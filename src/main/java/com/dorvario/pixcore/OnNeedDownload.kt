package com.dorvario.pixcore

import com.dorvario.core.callbacks.Callback
import com.dorvario.pixcore.model.ImageData

/**
 * Asked by the image loader when a media file is not on the device. The implementer fetches it and
 * calls the callback when the download has ended, whatever the outcome.
 */
interface OnNeedDownload {
    /**
     * The callback may run on any thread; UtilGlide posts the reload back to the main thread.
     */
    fun onNeedDownload(imageData: ImageData, callback: Callback)
}
