/*
 * A non-cancelable dialog takes the user through up to four pages: event info, team name,
 * participants and email. The pages are chosen when the dialog is built, from the stored event
 * response and the request queue. The pager shows pages only up to the first one with invalid
 * input; pages report input changes through updateCallback, which recounts the pages and refreshes
 * the adapter and the button. Releasing the next button checks the current page, then either
 * advances or, on the last page, sends every page's request and dismisses. Holding the button
 * skips instead, and the dots show the position and let the user jump back.
 */
package com.caltelin.tabgame.views.welcome

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvario.client.RequestClient
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util

class WelcomeFragmentDialog : DialogFragment() {

    companion object {
        private val LOG_TAG = WelcomeFragmentDialog::class.java.simpleName
        private const val SKIP_WELCOME_PRESS_TIME = 3000L
        private const val WELCOME_DIALOG_TAG = "WELCOME_DIALOG"
    }

    /**
     * Assigned in onViewCreated; updateCallback and onResume use it, so they need the view to be
     * created first.
     */
    private lateinit var welcomePagerAdapter: WelcomePagerAdapter
    /**
     * Kept in the order info, name, participants, email, so a list index equals a pager position.
     */
    private val fragments = arrayListOf<WelcomeItemFragment>()
    /**
     * Equals the number of dot views, which initDots uses to find how many dots to hide.
     */
    private val maxPageSize = 4

    /**
     * Runs when a page reports a change in its input: it reopens or locks pages, then recolours
     * the button for the page shown.
     */
    private val updateCallback = object : Callback {
        override fun call() {
            if (checkPagerSize()) {
                welcomePagerAdapter.notifyDataSetChanged()
            }
            val pager = requireView().findViewById<ViewPager>(R.id.welcomePager)
            updateButtonText(pager.currentItem)
        }
    }

    /**
     * Resolved from the application context, because the fragment has no context of its own while
     * its fields initialize.
     */
    private val greyDrawable = ContextCompat.getDrawable(
        DorvarioCoreApplication.getAppContext(),
        R.drawable.ic_dot_unchecked_10dp
    )
    private val blueDrawable = ContextCompat.getDrawable(
        DorvarioCoreApplication.getAppContext(),
        R.drawable.ic_dot_checked_10dp
    )
    private val skipWelcomeHandler = Handler()

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            updateButtonText(position)
            updateDots(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageSelected(position: Int) {}
    }

    private val showEventInfo: Boolean
    private val checkTeamName: Boolean
    private val checkTeamParticipants: Boolean
    private val checkTeamEmail: Boolean
    /**
     * Page count the adapter reports; checkPagerSize lowers it to the unlocked pages.
     */
    private var currentPagerSize: Int

    init {
        val eventPreference = EventPreference.getInstance()

        val eventResponse = eventPreference.eventResponse

        // With no stored event response there are no pages, so show() never displays the dialog.
        if (null != eventResponse) {
            showEventInfo = eventResponse.showWelcomeInfo
            // A page is offered only if the event allows the change and no request of that kind is
            // already queued.
            checkTeamName = eventResponse.mayChangeName
                    && !RequestClient.queueContains(UseCase.SET_TEAM_NAME)
            checkTeamParticipants = eventResponse.mayAddParticipants
                    && !RequestClient.queueContains(UseCase.SET_TEAM_PARTICIPANT)
            checkTeamEmail = eventResponse.mayChangeEmail
                    && !RequestClient.queueContains(UseCase.SET_TEAM_EMAIL)
        } else {
            showEventInfo = false
            checkTeamName = false
            checkTeamParticipants = false
            checkTeamEmail = false
        }

        if (showEventInfo) {
            fragments.add(InfoFragment(updateCallback))
        }

        if (checkTeamName) {
            fragments.add(TeamNameFragment(updateCallback))
        }

        if (checkTeamParticipants) {
            fragments.add(TeamParticipantsFragment(updateCallback))
        }

        if (checkTeamEmail) {
            fragments.add(TeamEmailFragment(updateCallback))
        }

        // Starts at the full count; onViewCreated trims it before the adapter is attached.
        currentPagerSize = fragments.size
    }

    /**
     * The event-changed notice is shown whenever there is no info page, even if the dialog itself
     * is not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (fragments.isNotEmpty()) {
            super.show(manager, tag)
        }
        if (!showEventInfo) {
            showEventChangedNotification()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back presses and outside touches cannot close the dialog; only finishing or the long
        // press does.
        isCancelable = false
        // A page restored after a configuration change replaces the one of its kind built in init,
        // so validation and sending use the page shown, and it reports to this dialog.
        for (restored in childFragmentManager.fragments) {
            val index = fragments.indexOfFirst { it.javaClass == restored.javaClass }
            if (index >= 0 && restored is WelcomeItemFragment) {
                restored.updateCallback = updateCallback
                fragments[index] = restored
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Example: a 1920 px tall display gives 1267.2, stored as 1267 px.
        val displayHeight = resources.displayMetrics.heightPixels * 0.66
        val params = requireView().findViewById<ViewPager>(R.id.welcomePager).layoutParams
        params.height = displayHeight.toInt()

        requireView().findViewById<ViewPager>(R.id.welcomePager).layoutParams = params

        // Runs before the adapter is attached, so its first getCount already reflects the unlocked
        // pages.
        checkPagerSize()

        welcomePagerAdapter = WelcomePagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.welcomePager).adapter = welcomePagerAdapter
        initDots()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onResume() {
        super.onResume()
        // A press held down long enough skips the welcome dialog; releasing advances or finishes it.
        requireView().findViewById<Button>(R.id.welcomeNextBtn).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when(event?.action) {
                    MotionEvent.ACTION_UP -> {
                        Util.singleButtonVibration(context)
                        // Any release cancels the pending skip, so a short press never dismisses.
                        skipWelcomeHandler.removeCallbacksAndMessages(null)
                        if (fragments[requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem].hasValidInput()) {

                            if (requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem == fragments.size - 1) {
                                sendResults()
                                // sendResults runs first because it iterates this list.
                                fragments.clear()
                                dismiss()
                            } else {
                                requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem = requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem + 1
                            }
                        } else {
                            fragments[requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem].onShowError()
                        }
                        return true
                    }
                    // A press schedules the dismissal. Releasing within SKIP_WELCOME_PRESS_TIME
                    // (3000 ms) removes it, so only a hold of at least that long skips the pages
                    // without sending anything.
                    MotionEvent.ACTION_DOWN -> {
                        callSkipWelcomeDialog()
                        return true
                    }
                }
                return false
            }
        })

        requireView().findViewById<ViewPager>(R.id.welcomePager).addOnPageChangeListener(pageChangeListener)
        // Input may have changed while paused, so the count is checked again.
        if (checkPagerSize()) {
            welcomePagerAdapter.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<ViewPager>(R.id.welcomePager).removeOnPageChangeListener(pageChangeListener)
        // Drops a pending skip so dismiss is not posted against a paused dialog.
        skipWelcomeHandler.removeCallbacksAndMessages(null)
    }

    fun show(manager: FragmentManager?) {
        // The tag check keeps a second instance from being added; an IllegalStateException thrown
        // by show is ignored.
        if (null != manager && null == manager.findFragmentByTag(WELCOME_DIALOG_TAG)) {
            try {
                show(manager, WELCOME_DIALOG_TAG)
            } catch (e: IllegalStateException) {
            }
        }
    }

    private fun showEventChangedNotification() {
        // The flag is cleared after the alert, so the notice appears once per newly selected
        // event.
        if (EventPreference.getInstance().isNewSelectedEvent(DorvarioCoreApplication.getCurrentActivity())) {
            Util.showAlertOkayWithoutTitle(DorvarioCoreApplication.getCurrentActivity(), DorvarioCoreApplication.getRes().getString(R.string.event_changed))
            EventPreference.getInstance().setNewSelectedEvent(DorvarioCoreApplication.getCurrentActivity(), false)
        }
    }

    private fun sendResults() {
        for (fragment in fragments) {
            fragment.sendRequest()
        }
        // Finishing also clears the new-event flag, so the event-changed notice will not follow.
        EventPreference.getInstance().setNewSelectedEvent(DorvarioCoreApplication.getAppContext(), false)
    }

    // Pages are unlocked up to and including the first one without valid input.
    private fun checkPagerSize(): Boolean {
        // Example with three pages where the first is valid and the second is not: the count goes
        // from 1 to 2, then breaks, so 2 pages.
        var tmpSize = 1
        for (item in fragments) {
            if (item.hasValidInput()) {
                tmpSize++
            } else {
                break
            }
        }
        // With every page valid the loop overshoots by one; clamping also turns an empty list into
        // 0.
        if (tmpSize > fragments.size) {
            tmpSize = fragments.size
        }
        // Returns true only on a change, so callers call notifyDataSetChanged only when the count
        // moved.
        val changed = currentPagerSize != tmpSize
        currentPagerSize = tmpSize
        return changed
    }

    private fun updateButtonText(position: Int) {
        // The label depends on all pages, not on the unlocked ones, so "done" appears only on the
        // last page overall.
        if (position < fragments.size - 1) {
            requireView().findViewById<Button>(R.id.welcomeNextBtn).text = getString(R.string.next)
        } else {
            requireView().findViewById<Button>(R.id.welcomeNextBtn).text = getString(R.string.done)
        }

        // Blue means pressing will pass validation. Pages before the last unlocked one already
        // passed, so they are blue. The last unlocked page is blue only if its own input is valid.
        // Example with currentPagerSize 2: position 0 is blue, and position 1 is blue only when
        // that page is valid.
        val colorRes = if (position < (currentPagerSize - 1) || (position == (currentPagerSize - 1) && fragments[position].hasValidInput())) {
            R.color.dorvario_blue
        } else {
            R.color.dorvario_light_grey
        }

        requireView().findViewById<Button>(R.id.welcomeNextBtn).setTextColor(ContextCompat.getColor(requireContext(), colorRes))
    }

    private fun initDots() {
        if (fragments.size <= 1) {
            requireView().findViewById<LinearLayout>(R.id.welcomeDots).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.welcomeDots).visibility = View.VISIBLE
        }
        // Example: with 2 pages, hideDot(2) hides dot 3 and dot 4.
        hideDot(maxPageSize - fragments.size)

        updateDots(requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem)

        requireView().findViewById<ImageView>(R.id.welcomeDot1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Each dot only moves backwards, so tapping a dot cannot skip the validation of
                // the pages ahead.
                if (requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem > 0) {
                    requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem = 0
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.welcomeDot2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem > 1) {
                    requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem = 1
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.welcomeDot3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem > 2) {
                    requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem = 2
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.welcomeDot4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem > 3) {
                    requireView().findViewById<ViewPager>(R.id.welcomePager).currentItem = 3
                }
            }
        })
    }

    // Hides the given number of dots, starting from the last one.
    private fun hideDot(number: Int) {
        // Works down recursively: hideDot(3) hides dot 2, then dot 3, then dot 4; zero or a
        // negative number hides nothing.
        when (number) {
            1 -> requireView().findViewById<ImageView>(R.id.welcomeDot4).visibility = View.GONE
            2 -> requireView().findViewById<ImageView>(R.id.welcomeDot3).visibility = View.GONE
            3 -> requireView().findViewById<ImageView>(R.id.welcomeDot2).visibility = View.GONE
            4 -> requireView().findViewById<ImageView>(R.id.welcomeDot1).visibility = View.GONE
        }
        if (number > 1) {
            hideDot(number - 1)
        }
    }

    private fun updateDots(position: Int) {
        // All dots are reset before one is highlighted; a position above 3 leaves them all grey.
        requireView().findViewById<ImageView>(R.id.welcomeDot1).setImageDrawable(greyDrawable)
        requireView().findViewById<ImageView>(R.id.welcomeDot2).setImageDrawable(greyDrawable)
        requireView().findViewById<ImageView>(R.id.welcomeDot3).setImageDrawable(greyDrawable)
        requireView().findViewById<ImageView>(R.id.welcomeDot4).setImageDrawable(greyDrawable)
        when (position) {
            0 -> requireView().findViewById<ImageView>(R.id.welcomeDot1).setImageDrawable(blueDrawable)
            1 -> requireView().findViewById<ImageView>(R.id.welcomeDot2).setImageDrawable(blueDrawable)
            2 -> requireView().findViewById<ImageView>(R.id.welcomeDot3).setImageDrawable(blueDrawable)
            3 -> requireView().findViewById<ImageView>(R.id.welcomeDot4).setImageDrawable(blueDrawable)
        }
    }

    private fun callSkipWelcomeDialog() {
        // Clears any earlier skip so that only one timer is pending.
        skipWelcomeHandler.removeCallbacksAndMessages(null)
        skipWelcomeHandler.postDelayed(object : Runnable {
            override fun run() {
                // Dismisses without sendResults, so nothing is sent and the new-event flag stays
                // set.
                this@WelcomeFragmentDialog.dismiss()
            }
        },SKIP_WELCOME_PRESS_TIME)
    }

    /**
     * Only the visible page is moved to the resumed state; the neighbouring pages stay started.
     */
    private inner class WelcomePagerAdapter(fm: FragmentManager)
        : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            // Hands out the prebuilt instances, including pages swapped in by onCreate, instead of
            // creating new ones.
            return this@WelcomeFragmentDialog.fragments[position]
        }

        override fun getCount(): Int {
            // Reports the unlocked count, not the list size, which keeps the pages beyond the
            // first invalid one out of reach.
            return currentPagerSize
        }
    }
}
