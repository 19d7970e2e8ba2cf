/*
 * Welcome-flow page that shows the stored event's name and its description in a web view. It has
 * nothing to validate and sends nothing.
 */
package com.caltelin.tabgame.views.welcome

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.SettingsPreference
import kotlinx.android.synthetic.main.fragment_info.*

class InfoFragment : WelcomeItemFragment {

    constructor() : super()

    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onResume() {
        super.onResume()

        // If no event response is stored, ?.apply skips the block and the views keep their layout
        // defaults. The description's text direction follows whether the current language is
        // right-to-left. The transparent background lets the page background show through.
        EventPreference.getInstance().eventResponse?.apply {
            infoEventName.text = name
            webView.setRawContent(evcommentdt)
            webView.setUseRTL(SettingsPreference.isRTLLanguage(context))
            webView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun sendRequest() {
        // no request
    }

    override fun hasValidInput(): Boolean {
        // always valid
        return true
    }

    override fun onShowError() {
        // no error possible
    }
}
