/*
 * Shows one image or video from an ImageData and leaves loading and playback to UtilGlide.
 * onViewCreated builds an ImageToLoadSettings from the image, video, loading indicator and play
 * button views plus the download listener, then starts the load. onResume wires up click handling,
 * and onPause removes the image click listener and stops playback. The public listeners and
 * scaleType are read at those lifecycle points, so they must be set before the view is created or
 * the fragment resumes.
 */
package com.dorvario.pixcore

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ImageView.ScaleType

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide

import java.io.File

class MediaFragment() : Fragment() {
    companion object {
        private val LOG_TAG: String = MediaFragment::class.java.simpleName
    }

    /**
     * Only the secondary constructors replace this. The framework recreates fragments through the
     * no-argument constructor, so a recreated instance keeps this empty ImageData.
     */
    private var imageData : ImageData = ImageData()
    /**
     * Assigned in onViewCreated. startVideoPlayer and stopVideoPlayer read it, so calling them
     * before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit private var settings: ImageToLoadSettings

    var clickListener: OnClickListener? = null
    /**
     * Copied into settings only once, in onViewCreated, so assigning it later does not reach the
     * loader.
     */
    var downloadListener: OnNeedDownload? = null
    var scaleType: ScaleType = ScaleType.CENTER_CROP

    /**
     * The Fragment constructor with only the imageData.
     * @param imageData image data contains url,filePath,etc
     */
    constructor(imageData: ImageData) : this() {
        this.imageData = imageData
    }

    /**
     * The Fragment constructor
     * @param abstractFilePath absolute file path
     */
    constructor(abstractFilePath : String) : this(ImageData(abstractFilePath))

    /**
     * The Fragment constructor
     * @param filePath folder path where the file exists
     * @param fileName name of file
     */
    constructor(filePath: String, fileName: String) : this(ImageData(filePath, fileName))

    /**
     * The Fragment constructor
     * @param file absolute file reference
     */
    constructor(file: File) : this(ImageData(file))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mediaImage = requireView().findViewById<ImageView>(R.id.mediaImage)
        mediaImage.scaleType = scaleType
        settings = ImageToLoadSettings(activity as Context, Glide.with(this))
        settings.imageView = requireView().findViewById(R.id.mediaImage)
        settings.videoView = requireView().findViewById(R.id.mediaVideo)
        settings.loadingIndicator = requireView().findViewById(R.id.mediaLoadingIndicator)
        settings.videoPlayButton = requireView().findViewById(R.id.mediaPlayButton)
        settings.downloadListener = downloadListener
        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume, so a clickListener changed while resumed takes effect at the
        // next resume.
        requireView().findViewById<ImageView>(R.id.mediaImage).setOnClickListener(clickListener)

        requireView().findViewById<ImageView>(R.id.mediaPlayButton).setOnClickListener (object : OnClickListener {
            override fun onClick(v: View?) {
                startVideoPlayer()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Cleared here and set again in onResume, so the image reacts to taps only while the
        // fragment is resumed.
        requireView().findViewById<ImageView>(R.id.mediaImage).setOnClickListener(null)
        stopVideoPlayer()
    }

    /**
     * Start a video player
     */
    fun startVideoPlayer() {
        // Non-video files are skipped, so the play button does nothing for them.
        if (imageData.isVideo()) {
            UtilGlide.startVideoPlayer(settings, imageData, null)
        }
    }

    /**
     * Stop the video player
     */
    fun stopVideoPlayer() {
        if (imageData.isVideo()) {
            UtilGlide.stopVideoPlayer(settings)
        }
    }
}
