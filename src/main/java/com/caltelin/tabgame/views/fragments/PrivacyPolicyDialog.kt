package com.caltelin.tabgame.views.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dorvario.core.callbacks.Callback
import com.dorvario.webview.WebViewDialog
import com.caltelin.tabgame.Imprint
import com.caltelin.tabgame.R

/**
 * Shows the privacy policy until the user accepts (OK) or declines (Cancel) it; only the buttons close it.
 */
class PrivacyPolicyDialog : WebViewDialog() {

    init {
        // Off the buttons nothing closes it, so the user has to choose.
        allowCancelClick = false
        cancelButtonText = R.string.cancel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, not init: getString needs the fragment attached to a context.
        rawContent = getString(R.string.privacy_policy_file_name)
        textColor = getString(R.string.app_webview_text_color)
    }

    fun setOkButtonRunnable(runnable: () -> Unit) {
        okRunnable = Callback { runnable() }
    }

    fun setCancelButtonRunnable(runnable: () -> Unit) {
        cancelRunnable = Callback { runnable() }
    }

    /**
     * The imprint link opens the Imprint screen, mail links the mail app.
     */
    override fun onLinkClicked(link: String): Boolean {
        if (link == getString(R.string.imprint_file_name)) {
            startActivity(Intent(requireContext(), Imprint::class.java))
            return true
        } else if (link.startsWith("mailto:")) {
            // The chooser lets the user pick the app for the mailto link.
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, Uri.parse(link)), ""))
            return true
        }
        // Returning false marks the link as not handled here.
        return false
    }
}
