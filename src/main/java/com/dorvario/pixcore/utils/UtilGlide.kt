package com.dorvario.pixcore.utils

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.dorvario.core.callbacks.Callback
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings

/**
 * Shows media described by an ImageData in the views of an ImageToLoadSettings: the image (or a
 * video's first frame) through Glide, and videos in the settings' VideoView.
 */
object UtilGlide {

    /**
     * Loads the local file when it is on the device, otherwise the file URL (for an image) or the
     * thumbnail URL. A missing file is first handed to settings.downloadListener, once per settings,
     * and loaded again when that download has ended.
     */
    fun loadImage(imageData: ImageData, settings: ImageToLoadSettings) {
        val imageView = settings.imageView ?: return
        val file = imageData.file
        // Checked again on every call, so the reload after a download finds the fetched file.
        settings.fileExists = file.isFile

        settings.loadingIndicator?.visibility = View.VISIBLE
        settings.videoPlayButton?.visibility = if (imageData.isVideo()) View.VISIBLE else View.GONE
        settings.videoView?.visibility = View.GONE
        imageView.visibility = View.VISIBLE
        // The pre-loading background stays if the load fails; only success swaps it for the
        // default one.
        imageView.setBackgroundColor(ContextCompat.getColor(settings.context, settings.backgroundColorPreLoading))

        val downloadListener = settings.downloadListener
        // downloadImage is set before asking, so each settings starts at most one download; the
        // reload then falls through to the URLs or the file.
        if (!settings.fileExists && downloadListener != null && !settings.downloadImage) {
            settings.downloadImage = true
            imageView.setImageResource(settings.placeHolderRes)
            // The download may end on another thread; Glide must be called on the main thread.
            downloadListener.onNeedDownload(imageData, Callback { imageView.post { loadImage(imageData, settings) } })
            return
        }

        // With no local file and no usable URL the missing file is still passed on, so Glide
        // reports a failure and the indicator is hidden.
        val model: Any = when {
            settings.fileExists -> file
            // A video's file URL is never given to Glide as an image; videos fall back to their
            // thumbnail.
            imageData.fileUrl.isNotEmpty() && !imageData.isVideo() -> imageData.absoluteFileUrl()
            imageData.thumbFileName.isNotEmpty() -> imageData.absoluteThumbUrl()
            else -> file
        }
        var request = settings.requestManager.load(model)
            .placeholder(settings.placeHolderRes)
            .diskCacheStrategy(settings.diskCacheStrategy)
        // Both sides must be above 0 to override; otherwise Glide sizes the image to the view.
        if (settings.width > 0 && settings.height > 0) {
            request = request.override(settings.width, settings.height)
        }
        if (settings.rotation != 0) {
            request = request.transform(Rotate(settings.rotation))
        }
        if (settings.isUseSignature) {
            // The file's time changes when it is written again, so Glide does not reuse its cache.
            request = request.signature(ObjectKey(settings.signature + file.lastModified()))
        }
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                settings.loadingIndicator?.visibility = View.GONE
                // Returning false lets Glide still handle the failure on the view itself.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                settings.loadingIndicator?.visibility = View.GONE
                imageView.setBackgroundColor(ContextCompat.getColor(settings.context, settings.backgroundColorDefault))
                // Returning false lets Glide still set the drawable on the view.
                return false
            }
        }).into(imageView)
    }

    /**
     * Plays the video in settings.videoView over the image, from the device or else from its URL,
     * and shows the image again when it ends.
     */
    fun startVideoPlayer(settings: ImageToLoadSettings, imageData: ImageData, onCompletion: MediaPlayer.OnCompletionListener?) {
        val videoView = settings.videoView ?: return
        if (imageData.file.isFile) {
            videoView.setVideoPath(imageData.absoluteFilePath())
        } else if (imageData.fileUrl.isNotEmpty()) {
            videoView.setVideoURI(Uri.parse(imageData.absoluteFileUrl()))
        } else {
            // With neither a local file nor a URL nothing changes on screen.
            return
        }
        videoView.setOnCompletionListener { player ->
            stopVideoPlayer(settings)
            // The views are reset before the caller's listener runs.
            onCompletion?.onCompletion(player)
        }
        settings.videoPlayButton?.visibility = View.GONE
        settings.loadingIndicator?.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the image's space in the layout while the video plays.
        settings.imageView?.visibility = View.INVISIBLE
        videoView.visibility = View.VISIBLE
        videoView.start()
    }

    fun stopVideoPlayer(settings: ImageToLoadSettings) {
        val videoView = settings.videoView ?: return
        // stopPlayback releases the player; startVideoPlayer sets the path or URI again before the
        // next start.
        videoView.stopPlayback()
        videoView.visibility = View.GONE
        settings.imageView?.visibility = View.VISIBLE
        settings.videoPlayButton?.visibility = View.VISIBLE
    }
}
