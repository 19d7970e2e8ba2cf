/*
 * Gathers the AR solution id of each queried waypoint's quest into a caller-owned list, skipping
 * waypoints without a quest.
 */
package com.caltelin.tabgame.preferences

import com.caltelin.tabgame.model.WaypointDB
import io.objectbox.query.QueryConsumer

internal class WaypointRemoteIdCollector(private val remoteIds: java.util.ArrayList<String>) :
    QueryConsumer<WaypointDB> {
    override fun accept(db: WaypointDB) {
        if (db.quest != null) remoteIds.add(db.quest!!.arSolutionId)
    }
}
