package com.caltelin.tabgame.timer

import android.app.Activity
import android.content.Context
import android.util.Log
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.timer.AbstractDorvarioTimer
import com.caltelin.tabgame.Constants
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.usecasecontroller.eventcontroller.UpdateEventController
import com.caltelin.tabgame.views.QuestGalleryFragment

/**
 * This class is exclusively to make the usage of our timer simple on our app. It wraps an [AbstractDorvarioTimer] and
 * forwards its ticks and finished tags to the registered [DorvarioTimerListener]s.
 *
 *
 * Since the timer it is only one it is always updated to the current time of the same timer, despite the places where
 * you use it. It is recommended to make use of it on [Activity] that are currently in use. Not doing this will bring
 * longer lifecycle to parent objects on the [DorvarioTimerListener].
 * @see AbstractDorvarioTimer
 */
object DorvarioTimerManager {

    /**
     * A Timer Listener that listens to the tick and finish events of the timer.
     */
    interface DorvarioTimerListener {
        fun onTimerTick() {}
        fun onTimerFinished(finishedTags: ArrayList<String>) {}
        fun onEventTimerFinish() {}
        fun onQuestImageTimerFinished() {}
        fun onGroupActionCountDown() {}
    }

    private val LOG_TAG = DorvarioTimerManager::class.java.simpleName

    private const val EVENT_UPDATE_TAG = "EVENT_UPDATE_TAG"
    private const val EVENT_TIMER_TAG = "EVENT_TIMER_TAG"
    const val INFO_TIMER_TAG = "INFO_TIMER_TAG"

    /**
     * Listeners are held strongly until removeListener is called, so a registered Activity stays
     * reachable after it is destroyed. Adding the same listener twice makes it get every callback
     * twice.
     */
    private val listeners = arrayListOf<DorvarioTimerListener>()

    /**
     * This exposes the live backing list, not a copy, so the callbacks iterate the same list that
     * addListener and removeListener change.
     */
    val listenerList: List<DorvarioTimerListener>
        get() {
            return listeners
        }

    /**
     * The single timer, referenced to the current server time stamp.
     */
    private var dorvarioTimer: AbstractDorvarioTimer = object : AbstractDorvarioTimer() {
        override fun getTimeStampReference(): Long {
            return currentServerTimeStamp
        }

        override fun onTick() {
            for (listener in listenerList) {
                listener.onTimerTick()
            }
        }

        override fun onFinish(finishedTags: ArrayList<String>) {

            Log.d(LOG_TAG, "--finishedTags: " + finishedTags)
            for (listener in listenerList) {
                listener.onTimerFinished(finishedTags)
            }
            // Several group action tags can finish in the same batch, so they are collected into
            // one flag. This way onGroupActionCountDown fires only once per onFinish call.
            var containsGroupTag = false
            for (tag in finishedTags) {
                when {
                    // ------- Event timer.
                    tag == EVENT_TIMER_TAG || tag == INFO_TIMER_TAG -> {
                        for (listener in listenerList) {
                            listener.onEventTimerFinish()
                        }
                    }
                    // ------- Event update timer (60 seconds).
                    tag == EVENT_UPDATE_TAG -> {
                        // This uses whatever Activity is current at the moment the countdown
                        // finishes; with none, the countdown starts again instead. It only runs the
                        // update once. The loop repeats only if restartEventUpdateLoop is called again.
                        val activity = DorvarioCoreApplication.getCurrentActivity()
                        if (activity != null) UpdateEventController(activity).execute() else restartEventUpdateLoop()
                    }
                    tag == QuestGalleryFragment.TIMER_IMAGES_TAG -> {
                        for (listener in listenerList) {
                            listener.onQuestImageTimerFinished()
                        }
                    }
                    // ------- Group tags needs on-tick-behavior.
                    tag.startsWith(QuestListPreference.TIMER_ACTION_TAG) -> {
                        containsGroupTag = true
                    }
                }
            }
            if (containsGroupTag)
                for (listener in listenerList) {
                    listener.onGroupActionCountDown()
                }

        }
    }

    /**
     * Convenient method if only listeners has to be notified.
     * @param listener a [DorvarioTimerListener].
     */
    fun addListener(listener: DorvarioTimerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DorvarioTimerListener) {
        listeners.remove(listener)
    }

    ////////////////////////-Timer Event Management-////////////////////////////////

    /**
     * Restart the specific EventUpload-Timer.
     */
    fun restartEventUpdateLoop() {
        addCountDownTimerWithMillisInFuture(EVENT_UPDATE_TAG, Constants.MIN_EVENT_UPDATE_TIME.toLong())
    }

    /**
     * Add a maximum countdown of [millisInFuture] to the timer with the specified tag in the future.
     * @param tag The identification tag for this countdown.
     * @param millisInFuture The future which from now should tick the time out.
     * @param forceOverride Force the timer to override the existing one. By default it is true.
     * @see addCountDownTimer
     */
    fun addCountDownTimerWithMillisInFuture(tag: String, millisInFuture: Long, forceOverride: Boolean = true) {
        // Deadlines are absolute server timestamps, not device clock values. For example, 60000 ms
        // is added to the current server timestamp, so the countdown ends one minute later in
        // server time.
        addCountDownTimer(tag, currentServerTimeStamp + millisInFuture, forceOverride)
    }

    /**
     * @see addCountDownTimerWithMillisInFuture
     */
    fun addCountDownTimer(tag: String, timeStamp: Long, forceOverride: Boolean = true) {
        // The timer is started before the countdown is registered, so a tag added after
        // stopTimer() starts the timer running again.
        dorvarioTimer.start()
        dorvarioTimer.addCountDownToTimeStamp(tag, timeStamp, forceOverride)
    }

    /**
     * Indefinitely stop the currently running timer.
     */
    fun stopTimer() {
        dorvarioTimer.cancel()
    }

    /**
     * Set if the [dorvarioTimer] should tick in an absolute interval.
     * Instead of depending on the remaining time until the current timer-finish.
     * @param fixedInterval Should use interval.
     */
    fun setFixedIntervalForTimer(fixedInterval: Long) {
        dorvarioTimer.setFixedCountdownInterval(fixedInterval)
    }

    ////////////////////////-Event-Timer Management-////////////////////////////////

    /**
     * Starts or stops the event timer and starts the info timer, based on the event end and flex time stamps.
     */
    fun checkEventTimer() {
        // If the event has already ended, both the event and the info countdowns are removed, even
        // when a flexible timer is configured. The flexible block below may then add the info
        // countdown again.
        if (EventPreference.getInstance().getTimeTillEventEnd(context) > 0) {
            addCountDownTimer(EVENT_TIMER_TAG, EventPreference.getInstance().getEventEndTime(context))
        } else {
            stopEventTimer()
        }

        if (EventPreference.getInstance().hasFlexibleTimer(context)) {
            val now = currentServerTimeStamp

            // The info countdown is only added for a flex timestamp that is still in the future. A
            // past one is skipped here, not registered.
            if (EventPreference.getInstance().getFlexEventTimeStamp(context) > now) {
                addCountDownTimer(INFO_TIMER_TAG, EventPreference.getInstance().getFlexEventTimeStamp(context))
            }
        }
    }

    /**
     * Removes the event and the info countdowns.
     */
    fun stopEventTimer() {
        dorvarioTimer.removeCountDown(EVENT_TIMER_TAG)
        dorvarioTimer.removeCountDown(INFO_TIMER_TAG)
    }

    /**
     * For debugging with logcat analyzer.
     */
    fun printTimeTags() {
        Log.d(LOG_TAG, "--dorvarioTimer: " + dorvarioTimer.timeStampMapper)
    }

    private val context: Context
        get() {
            return DorvarioCoreApplication.getAppContext()
        }

    private val currentServerTimeStamp: Long
        get() = EventPreference.getInstance().getCurrentServerTimeStamp(DorvarioCoreApplication.getAppContext())
}
