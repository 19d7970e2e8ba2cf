/*
 * Keeps only groups that report no active waypoints, as a stateless singleton filter for ObjectBox
 * queries.
 */
package com.caltelin.tabgame.preferences

import com.caltelin.tabgame.model.Group
import io.objectbox.query.QueryFilter

internal object NoActiveWaypointsFilter : QueryFilter<Group> {
    override fun keep(group: Group): Boolean {
        return !group.hasActiveWaypoints()
    }
}
