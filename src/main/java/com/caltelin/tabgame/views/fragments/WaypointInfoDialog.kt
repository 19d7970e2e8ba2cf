/*
 * Shows one waypoint's content in a web view dialog, with a gallery for the same waypoint attached
 * as a child fragment. newInstance stores the id in the arguments. onCreate reads the id back,
 * looks up the waypoint and sets its text, or its title when the text has nothing visible, as the
 * raw content. onViewCreated then attaches the gallery and hands it the same id.
 */
package com.caltelin.tabgame.views.fragments

import android.os.Bundle
import android.view.View
import com.dorvario.webview.DorvarioWebView
import com.dorvario.webview.WebViewDialog
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.views.QuestGalleryFragment

class WaypointInfoDialog : WebViewDialog(){

    companion object {
        private val LOG_TAG: String = WaypointInfoDialog::class.java.simpleName
        private const val KEY_WAYPOINT_ID = "KEY_WAYPOINT_ID"
        private const val INFO_GALLERY_FRAGMENT = "INFO_GALLERY_FRAGMENT"

        fun newInstance(waypointId: Int): WaypointInfoDialog {
            val result = WaypointInfoDialog()
            val args = Bundle()
            args.putInt(KEY_WAYPOINT_ID, waypointId)
            result.arguments = args
            return result
        }
    }

    /**
     * Runs at construction, so both flags are set before any lifecycle callback of the base
     * dialog.
     */
    init {
        allowCancelClick = false
        shouldPlayFullscreenOnce = true
    }

    private var waypointId: Int = 0
    override fun layoutRes(): Int = R.layout.fragment_info_dialog

    override val dialogWebView: DorvarioWebView
        get() = requireView().findViewById<DorvarioWebView>(R.id.webView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasRTL = SettingsPreference.isRTLLanguage(context)
        // The id is 0 when no id was stored; if no waypoint matches the id, rawContent is left as
        // it was.
        waypointId = arguments?.getInt(KEY_WAYPOINT_ID, 0) ?: 0
        QuestListPreference.getWaypoint(waypointId)?.let {
            // Example: a text of "<p> </p>" strips to nothing, so the title is shown instead.
            rawContent = if (!it.text.hasText()) it.title else it.text
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reuses a gallery already restored under this tag, so a recreated dialog does not stack a
        // second one; commitNow attaches it before updateGallery is called.
        val galleryFragment = childFragmentManager.findFragmentByTag(INFO_GALLERY_FRAGMENT)
        val fragment = (galleryFragment as? QuestGalleryFragment) ?: QuestGalleryFragment()
        childFragmentManager.beginTransaction()
            .replace(R.id.infoGalleryContainer, fragment, INFO_GALLERY_FRAGMENT)
            .commitNow()
        fragment.updateGallery(this.waypointId)
    }

    private fun String?.hasText(): Boolean {
        if (this == null) return false
        // Spaces are removed after the tags, so markup holding only spaces counts as empty; a text
        // for which hasYoutubeIframe is true still counts as having text.
        val result = Util.removeHtmlTags(this).replace(" ", "").isNotBlank()
        return result || DorvarioWebView.hasYoutubeIframe(this)
    }
}
