/*
 * Adds each queried group's fallback group to a caller-owned list, keeping duplicates and query
 * order.
 */
package com.caltelin.tabgame.preferences

import com.caltelin.tabgame.model.Group
import io.objectbox.query.QueryConsumer

internal class GroupsCollector(private val groupsToActivate: java.util.ArrayList<Int>) : QueryConsumer<Group> {
    override fun accept(group: Group) {
        groupsToActivate.add(group.fallbackGroup)
    }
}
