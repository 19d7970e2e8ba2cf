/*
 * Welcome-flow page where the team enters email addresses in a list. The parent class runs the
 * list. This class supplies the recycler, the item layout and edit field ids, the validation rules
 * and the error text. It sends the list through SendTeamEmailController. Saved entries are checked
 * more loosely than new ones: a blank row passes, but the add button needs a full address match.
 */
package com.caltelin.tabgame.views.welcome

import android.app.Activity
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SendTeamEmailController
import kotlinx.android.synthetic.main.fragment_team_email.*

class TeamEmailFragment: WelcomeListItemFragment {
    constructor() : super()

    constructor(updateCallback: Callback) : this() {
        this.updateCallback = updateCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team_email, container, false)
    }

    override fun getListRecycler(): RecyclerView? {
        return teamEmailRecycler
    }

    override fun getListItemLayoutRes(): Int {
        return R.layout.listitem_welcome_email
    }

    override fun getListItemEditRes(): Int {
        return R.id.welcomeEmail
    }

    // Blank items are accepted, otherwise the item must be a valid email
    override fun isValidItem(item: String): Boolean {
        return item.isBlank() || Patterns.EMAIL_ADDRESS.matcher(item).matches()
    }

    // List is valid, if each item in list is valid
    override fun hasValidItemList(itemList: ArrayList<String>): Boolean {
        var valid = true
        itemList.forEach {
            if (!isValidItem(it)) {
                valid = false
            }
        }
        return valid
    }

    // Email must be valid to enable plus click
    override fun isValidItemForAddButton(item: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(item).matches()
    }

    override fun getInvalidMessageRes(): Int {
        return R.string.welcome_email_error
    }

    override fun onShowError() {
        // Rebinding every row is the only error display on this page. What an invalid row looks
        // like is up to the adapter.
        getListRecycler()?.adapter?.notifyDataSetChanged()
    }

    override fun sendRequest() {
        // itemList comes from the parent class. The cast fails if no current activity is set.
        SendTeamEmailController(DorvarioCoreApplication.getCurrentActivity() as Activity, itemList).execute()
    }
}
