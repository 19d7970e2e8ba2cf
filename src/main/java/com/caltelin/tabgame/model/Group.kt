/*
 * Defines an ObjectBox entity for a game group that holds its settings plus two backlinked to-many
 * relations, one to group actions and one to waypoints. ObjectBox fills these relations from the
 * to-one links on the other side. The helper methods only read the waypoints, and equals and
 * hashCode rely on groupId rather than the database id.
 */
package com.caltelin.tabgame.model

import com.caltelin.tabgame.enums.WaypointStatus
import io.objectbox.BoxStore
import io.objectbox.annotation.Backlink
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
class Group {
    @Id
    var id: Long = 0

    @JvmField
    @Transient
    var __boxStore: BoxStore? = null


    @JvmField var groupId: Long = 0
    fun getGroupId() = groupId
    var fallbackGroup: Int = 0
    var isActive: Boolean = false


    /**
     * Filled from GroupAction.groupDB, the to-one in GroupAction that targets Group.
     */
    @JvmField @Backlink
    var groupActions: ToMany<GroupAction> = ToMany(this, Group_.groupActions)

    @JvmField @Backlink
    var waypoints: ToMany<WaypointDB> = ToMany(this, Group_.waypoints)
    fun getWaypoints() = waypoints


    var groupName: String = ""


    /*
     * Utility
     */

    fun printWaypoints(): String {

        val sb = StringBuilder()

        for (wp in waypoints) {
            sb.append(wp.toString() + "\n")
        }

        return sb.toString()
    }

    fun hasActiveWaypoints(): Boolean = waypoints.hasA { it.status == WaypointStatus.aktiv && it.isInGame }

    override fun toString(): String {
        val sb = StringBuilder("Group [")
        sb.append("groupId=" + groupId + ", ")
        sb.append("fallback=" + fallbackGroup + ", ")
        sb.append("isActive=" + isActive + ", ")
        sb.append("name=" + groupName + ", ")
        sb.append("waypointsCount=" + waypoints.count() + ", ")
        sb.append("activeWaypointsCount=" + hasActiveWaypoints())
        sb.append("]")
        return sb.toString()
    }

    /**
     * Equality depends only on groupId, so two rows with different ids but the same groupId
     * compare equal, and hashCode follows it.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Group -> {
                groupId == other.groupId
            }
            else -> super.equals(other)
        }
    }

    override fun hashCode(): Int = groupId.hashCode()
}
