/*
 * Schedules timers for group actions relative to their waypoint's checkout time: the waypoint is
 * looked up through QuestListPreference, and only waypoints with status geloest or versemmelt can
 * add an entry to the shared timers map.
 */
package com.caltelin.tabgame.preferences

import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.GroupAction
import com.caltelin.tabgame.model.WaypointDB
import io.objectbox.query.QueryConsumer
import java.util.HashMap

internal class WaypointTimerConsumer(
    private val serverTime: Long,
    private val timers: HashMap<String, Long>
) :
    QueryConsumer<GroupAction> {
    override fun accept(action: GroupAction) {
        val waypoint: WaypointDB? = QuestListPreference.getWaypoint(action.waypointId)

        if (waypoint != null && (waypoint.status == WaypointStatus.geloest || waypoint.status == WaypointStatus.versemmelt)) {
            // A checkout stamp of 10000 plus time 5 gives 15000, and entries that are already due
            // are skipped.
            val startTime = waypoint.checkOutTimeStamp + action.time * 1000
            if (startTime > serverTime) {
                timers.put(
                    "TIMER_ACTION_TAG-" + action.actionId,
                    startTime
                )
            }

        }
    }
}
