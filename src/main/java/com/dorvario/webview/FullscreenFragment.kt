/*
 * Shows a fullscreen dialog that holds either a video web view or a view supplied by the caller.
 * Callers set the video source or custom view and the listener before the view is created.
 * onCreateView plays the video if its source is non-empty, otherwise it swaps the web view out for
 * the custom view. Rotation follows the sensor while the dialog is shown and is forced back to
 * portrait on dismiss, just before the listener is told. Web view pause and resume follow the
 * fragment lifecycle.
 */
package com.dorvario.webview

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

/**
 * Fullscreen dialog showing either a video source or a custom view,
 * notifying the listener when it is dismissed.
 */
class FullscreenFragment : DialogFragment() {

    companion object {
        private val LOG_TAG = FullscreenFragment::class.java.simpleName
    }

    interface FullscreenListener {
        fun onDismiss()
    }

    private var fullscreenParentView: RelativeLayout? = null
    private var fullscreenWebView: DorvarioVideoFullscreenWebView? = null
    /**
     * Starts empty, so onCreateView takes the custom-view branch unless a source has been set.
     */
    private var videoSource: String? = ""

    private var customView: View? = null
    private var listener: FullscreenListener? = null


    /**
     * Also forwards the source to an existing web view and clears customView, so a video wins over
     * an earlier custom view.
     */
    fun setVideoSource(videoSource: String?){
        this.videoSource = videoSource

        fullscreenWebView?.setVideoSource(videoSource)
        customView = null
    }

    /**
     * Only read in onCreateView; setting it after the view exists changes nothing on screen.
     */
    fun setCustomView(customView: View?) {
        this.customView = customView
    }

    fun setListener(listener: FullscreenListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFullscreen)
        // Lets the activity rotate while fullscreen; onDismiss restores portrait. Throws if the
        // fragment is not attached.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without a parent; the window size is set later in onStart.
        val v = inflater.inflate(R.layout.fragment_fullscreen_webview, null)
        fullscreenWebView = v.findViewById(R.id.fullscreenWebView)
        if (!videoSource.isNullOrEmpty()) {
            fullscreenWebView?.setVideoSource(videoSource)
        }else if (customView != null) {
            // fullscreenParentView is only looked up here, so in video mode it stays null and the
            // requestLayout in onResume does nothing.
            fullscreenParentView = v.findViewById(R.id.fullscreenParentView)
            fullscreenParentView?.visibility = View.VISIBLE
            // fullscreenWebView keeps its reference after removal, so onResume and onPause still
            // reach the detached web view.
            fullscreenParentView?.removeView(fullscreenWebView)

            val fullscreenLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            fullscreenLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            customView?.setBackgroundColor(ContextCompat.getColor(context!!, R.color.black))
            fullscreenParentView?.addView(customView, fullscreenLayoutParams)
        }
        return v
    }

    override fun onStart() {
        super.onStart()
        // Sizing is done in onStart because the dialog window exists by then; MATCH_PARENT on both
        // axes fills the screen.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onResume() {
        super.onResume()
        fullscreenWebView?.onResume()
        fullscreenParentView?.requestLayout()
    }

    override fun onPause() {
        super.onPause()
        fullscreenWebView?.onPause()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Portrait is requested before the listener runs, so the listener's code already sees the
        // portrait request.
        activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
