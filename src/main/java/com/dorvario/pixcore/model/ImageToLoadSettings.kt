/*
 * A mutable set of options for one image or video load done through the given Glide
 * RequestManager: target views, size, placeholder, cache strategy, background colors, signature,
 * rotation, download listener and indicator views. Callers set the vars after construction.
 */
package com.dorvario.pixcore.model

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.pixcore.OnNeedDownload
import com.dorvario.pixcore.R

/**
 * When no context is passed, the default expression runs on each construction, so the instance
 * takes whatever activity is current at that moment.
 */
class ImageToLoadSettings(val context: Context = DorvarioCoreApplication.getCurrentActivity(), val requestManager: RequestManager) {
    var imageView: ImageView? = null
    var videoView: VideoView? = null
    var height = 0
    var width = 0
    var placeHolderRes = R.drawable.placeholder_v3
    var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.ALL
    var backgroundColorDefault = R.color.transparent
    var backgroundColorPreLoading = R.color.transparent
    var signature = ""
    var downloadImage = false
    var isUseSignature = false
    var fileExists = true
    var rotation = 0
    var downloadListener: OnNeedDownload? = null
    var loadingIndicator: View? = null
    var videoPlayButton: View? = null
}
