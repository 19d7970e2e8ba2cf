package com.dorvario.pixcore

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

/**
 * Image-only counterpart of MediaFragment. The image data comes only from the constructor; as in
 * MediaFragment, the framework recreates the fragment with an empty ImageData.
 */
class SimpleImageFragment(private val imageData: ImageData) : Fragment() {

    lateinit var settings: ImageToLoadSettings
    var clickListener: OnClickListener? = null
    var scaleType: ScaleType = ScaleType.CENTER_CROP

    /**
     * The Fragment constructor the framework recreates the fragment with
     */
    constructor() : this(ImageData())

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
        return inflater.inflate(R.layout.fragment_simple_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val simpleImage = requireView().findViewById<ImageView>(R.id.simpleImage)
        simpleImage.scaleType = scaleType
        // This throws if the fragment is not attached. The loader needs the view in place, so this
        // cannot move before onViewCreated.
        settings = ImageToLoadSettings(context!!, Glide.with(this))
        settings.imageView = requireView().findViewById(R.id.simpleImage)
        UtilGlide.loadImage(imageData, settings)
    }

    override fun onResume() {
        super.onResume()
        // The listener is read again on every resume, so a clickListener changed while paused
        // takes effect on the next resume.
        requireView().findViewById<ImageView>(R.id.simpleImage).setOnClickListener(clickListener)
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<ImageView>(R.id.simpleImage).setOnClickListener(null)
    }

}
