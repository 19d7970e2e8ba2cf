/*
 * Shows a preview of one file whose path comes from the KEY_NEW_FILE extra and lets the user
 * confirm or cancel it. onCreate binds the layout's photo, video, progress and play views into an
 * ImageToLoadSettings and hands it, with an ImageData for the path, to UtilGlide for loading.
 * onResume then wires the buttons, and onPause stops video playback. Both use the lateinit
 * settings and imageData, so they rely on onCreate having set them first.
 */
package com.dorvario.camera

import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.VideoView

import com.bumptech.glide.Glide
import com.dorvario.pixcore.DorvarioPixCoreActivity
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.github.chrisbanes.photoview.PhotoView

class Submit : DorvarioPixCoreActivity() {

    companion object {
        private val LOG_TAG = Submit::class.java.simpleName
        const val KEY_NEW_FILE = "KEY_NEW_FILE"
    }

    private var filePath = ""
    private lateinit var settings: ImageToLoadSettings
    private lateinit var imageData: ImageData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_submit)

        val intent = intent
        if (intent != null && intent.extras != null) {
            // A missing or absent extra leaves filePath as the empty string.
            filePath = intent.extras!!.getString(KEY_NEW_FILE, "")
        }

        settings = ImageToLoadSettings(this, Glide.with(this))
        settings.imageView = findViewById<PhotoView>(R.id.submitMedia)
        settings.loadingIndicator = findViewById<ProgressBar>(R.id.submitLoadingIndicator)
        settings.videoView = findViewById<VideoView>(R.id.submitVideo)
        settings.videoPlayButton = findViewById<ImageView>(R.id.submitPlayButton)
        settings.backgroundColorDefault = R.color.black
        settings.backgroundColorPreLoading = R.color.transparent
        settings.isUseSignature = true

        // The play button handler and onPause reuse this same instance.
        imageData = ImageData(filePath)
        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()
        Log.d(LOG_TAG, "--filePath: $filePath")

        // Listeners are set again on each resume, which replaces the earlier ones.
        findViewById<ImageView>(R.id.submitPlayButton).setOnClickListener {
            UtilGlide.startVideoPlayer(settings, imageData, null)
        }

        try {
            findViewById<ImageButton>(R.id.submitDone).setOnClickListener {
                Log.d(LOG_TAG, "File confirmed: $filePath")
                // Only the result code goes back to the caller, with no data intent.
                setResult(RESULT_OK)
                finish()
            }

            findViewById<ImageButton>(R.id.submitCancel).setOnClickListener {
                onBackPressed()
            }
        } catch (e: NoSuchFieldError) {
            // When this error is caught, it is logged and any button not yet wired stays without a
            // listener.
            Log.e(LOG_TAG, "", e)
        }
    }

    override fun onPause() {
        super.onPause()
        // Only videos have a player to stop, so images skip this step.
        if (imageData.isVideo()) {
            UtilGlide.stopVideoPlayer(settings)
        }
    }
}
