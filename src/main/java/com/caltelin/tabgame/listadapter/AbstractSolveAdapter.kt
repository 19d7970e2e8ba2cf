package com.caltelin.tabgame.listadapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.system.Util

abstract class AbstractSolveAdapter<VH: RecyclerView.ViewHolder?>(

    val context: Context,
    val waypoint: WaypointDB,
    val callback: Callback
) : RecyclerView.Adapter<VH>() {

    protected var maxVotes = 0
    protected var exactVotes = false
    private var toast: Toast = Toast(context)

    protected fun showToast(message: String) {
        // Cancels the previous toast first so rapid taps replace the message instead of queueing
        // several.
        toast.cancel()
        // The message may carry one format placeholder, filled with maxVotes; a literal percent
        // sign in the text must be escaped.
        val formattedString = String.format(message, maxVotes)
        toast = Toast.makeText(context, formattedString, Toast.LENGTH_SHORT)
        if (Util.isTablet(context)) {
            toast.setGravity(Gravity.TOP, 0, 250)
            val toastView = toast.view
            // A text toast has no view on recent Android versions, and then keeps the system's text
            // size; otherwise the first child of the toast's ViewGroup is taken as its TextView.
            val toastMessage = (toastView as? ViewGroup)
                ?.getChildAt(0) as? TextView
            toastMessage?.textSize = 25f
        }
        toast.show()
    }
}
