/*
 * Lets the user take a team photo in a welcome step and shows it afterwards. Tapping the button
 * creates TeamPhoto.png in the private storage directory and starts the camera for that file.
 * onActivityResult keeps the first returned image in imageData, and onResume, which Android runs
 * after that result on return, loads it into the image view through Glide. Input always counts as
 * valid, and sendRequest and onShowError do nothing.
 */
package com.caltelin.tabgame.views.welcome

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.bumptech.glide.Glide
import com.dorvario.camera.CameraHelper
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.utils.UtilStorage
import com.dorvario.pixcore.model.ImageData
import com.dorvario.pixcore.model.ImageToLoadSettings
import com.dorvario.pixcore.utils.UtilGlide
import com.caltelin.tabgame.R

class TeamPhotoFragment : WelcomeItemFragment {

    /**
     * Set only from a camera result. While it is null, onResume skips loading and the image view
     * keeps its layout content.
     */
    var imageData:ImageData? = null

    constructor() {

    }

    /**
     * Stores the callback in updateCallback, which this class does not declare itself.
     */
    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_team_photo, container, false)
    }

    override fun onResume() {
        super.onResume()
        if(imageData != null) {
            val imageToLoadSettings = ImageToLoadSettings(requireContext(), Glide.with(this))
            imageToLoadSettings.imageView = requireView().findViewById(R.id.teamPhotoImage)
            imageToLoadSettings.isUseSignature = true
            imageToLoadSettings.backgroundColorDefault = R.color.transparent
            imageToLoadSettings.backgroundColorPreLoading = R.color.transparent
            UtilGlide.loadImage(imageData!!, imageToLoadSettings)
        }
        // Runs on every resume, so the new listener replaces the previous one instead of stacking.
        requireView().findViewById<Button>(R.id.teamPhotoTake).setOnClickListener {
            val file = UtilStorage.getPrivateDir() + "TeamPhoto.png"
            UtilStorage.createNewFile(context, file)
            CameraHelper.startCameraForSingleFile(this, file, true)
        }
    }

    override fun onShowError() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val files = CameraHelper.handleActivityResult(requestCode, resultCode, data)
        // Only the first file is kept. An empty result, such as a cancelled capture, leaves any
        // earlier photo in place.
        if(files.isNotEmpty()) {
            imageData = files[0]
        }
    }

    override fun hasValidInput(): Boolean {
        return true
    }

    override fun sendRequest() {

    }

}
