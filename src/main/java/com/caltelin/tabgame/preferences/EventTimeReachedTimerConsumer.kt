/*
 * Records, in the caller-owned timers map, the reach time of each group action that is still ahead
 * of the server time.
 */
package com.caltelin.tabgame.preferences

import com.caltelin.tabgame.model.GroupAction
import io.objectbox.query.QueryConsumer
import java.util.HashMap

internal class EventTimeReachedTimerConsumer(
    private val startTimeStamp: Long,
    private val serverTimeStamp: Long,
    private val timers: HashMap<String, Long>
) : QueryConsumer<GroupAction> {
    override fun accept(action: GroupAction) {
        // The action's time is multiplied by 1000 before it is added, so start 5000 with time 3
        // gives 8000.
        val reachTimeStamp = startTimeStamp + action.time * 1000
        if (reachTimeStamp > serverTimeStamp) {
            timers["TIMER_ACTION_TAG-" + action.actionId] = reachTimeStamp
        }
    }
}
