/*
 * A configurable dialog fragment that shows HTML content in a DorvarioWebView, with optional OK
 * and cancel buttons. Callers set the public fields before showing it. onCreateDialog and
 * onCreateView handle the title, onViewCreated sets up the web view and buttons and then calls
 * loadWebView, and onStart applies the dim and the size. Subclasses can override layoutRes,
 * loadWebView and dialogWebView to change the layout or how content is loaded. The dialog also
 * serves as the web view's listener, with no-op page and link handling.
 */
package com.dorvario.webview

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.dorvario.core.DorvarioCoreActivity
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback

open class WebViewDialog :
    DialogFragment(),
    DorvarioWebView.OnWebViewListener {

    companion object {
    }

    /**
     * A blank title removes the title feature in onCreateDialog; a non-blank one is set in
     * onCreateView.
     */
    var dialogTitle: String = ""
    var rawContent: String = ""
    var shouldPlayFullscreenOnce = false

    /**
     * String resource ids. 0 leaves the OK button as laid out with no click handler, and the
     * cancel button is only made visible when its id is nonzero.
     */
    var okButtonText: Int = android.R.string.ok
    var cancelButtonText: Int = 0
    /**
     * Dim amount from 0 (none) to 1 (fully dark), applied in onStart.
     */
    var windowDim = 0.6f
    /**
     * If either dimension is 0, neither is applied and the window keeps its default size.
     * WRAP_CONTENT and MATCH_PARENT are negative constants, so they never hit that check.
     */
    var widthLayoutParam: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var heightLayoutParam: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var textColor: String = ""
    var hasRTL: Boolean = false
    /**
     * Copied to isCancelable; false blocks dismissal by the back key and by touches outside the
     * dialog.
     */
    var allowCancelClick: Boolean = true

    /**
     * Called before dismiss() when the matching button is clicked; a null callback just dismisses.
     */
    var okRunnable: Callback? = null
    var cancelRunnable: Callback? = null


    open fun layoutRes(): Int {
        return R.layout.fragment_webview
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (dialogTitle.isNotBlank())
            dialog?.setTitle(dialogTitle)

        return inflater.inflate(layoutRes(), container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The window feature has to be requested before content is added, which onCreateDialog
        // guarantees.
        if (dialogTitle.isBlank())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (okButtonText != 0) {
            requireView().findViewById<Button>(R.id.webDialogOk).setText(okButtonText)
            requireView().findViewById<Button>(R.id.webDialogOk).setText(okButtonText)
        }

        // These settings are applied before loadWebView, so the content renders with them.
        dialogWebView.setShouldPlayFullscreenOnce(shouldPlayFullscreenOnce)
        dialogWebView.setTextColor(textColor)
        dialogWebView.setUseRTL(hasRTL)

        if (okButtonText != 0) {
            requireView().findViewById<Button>(R.id.webDialogOk).setText(okButtonText)
            requireView().findViewById<Button>(R.id.webDialogOk).setOnClickListener {
                okRunnable?.call()
                dismiss()
            }
        }

        if (cancelButtonText != 0) {
            requireView().findViewById<Button>(R.id.webDialogCancel).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.webDialogCancel).setText(cancelButtonText)
            requireView().findViewById<Button>(R.id.webDialogCancel).setOnClickListener {
                cancelRunnable?.call()
                dismiss()
            }
        }

        // Assigned here rather than in onCreateDialog, so the value set before showing takes
        // effect.
        isCancelable = allowCancelClick

        loadWebView()
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(windowDim)

            // Both dimensions must be nonzero; for example, width MATCH_PARENT (-1) with height 0
            // leaves the size untouched.
            if (widthLayoutParam != 0 && heightLayoutParam != 0)
                setLayout(widthLayoutParam, heightLayoutParam)
        }
    }

    override fun onResume() {
        super.onResume()
        dialogWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        dialogWebView.onPause()
    }

    override fun getCurrentActivity(): DorvarioCoreActivity = DorvarioCoreApplication.getCurrentActivity()

    override fun onPageFinished(webView: DorvarioWebView) {}

    /**
     * Returns false for every link; subclasses may override this.
     */
    override fun onLinkClicked(link: String): Boolean { return false }

    override fun addToHtmlHeader(): String = ""


    /**
     * Registers this dialog as listener before setting content, so callbacks for this load reach
     * it; text colour is set again for subclasses that skip onViewCreated's setup.
     */
    open fun loadWebView() {
        dialogWebView.setListener(this)
        dialogWebView.setTextColor(textColor)
        dialogWebView.setRawContent(rawContent)
    }


    /**
     * Looked up through requireView on every access, so it is only valid between onCreateView and
     * onDestroyView and throws otherwise.
     */
    open val dialogWebView: DorvarioWebView
        get() = requireView().findViewById(R.id.webView)
}
