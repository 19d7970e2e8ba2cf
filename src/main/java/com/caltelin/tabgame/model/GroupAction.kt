/*
 * Defines an ObjectBox entity for one action of a group, with a trigger, timing, points, a
 * waypoint reference and a list of solution strings. Its groupDB to-one is the link that
 * Group.groupActions backlinks to.
 */
package com.caltelin.tabgame.model

import com.caltelin.tabgame.enums.GroupTrigger
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
class GroupAction {

    @Id
    var id: Long = 0

    @JvmField
    @Transient
    var __boxStore: BoxStore? = null

    var actionId: Int = 0
    var groupId: Int = 0
    @JvmField var trigger: GroupTrigger? = null
    fun getTrigger() = trigger
    var setGroupActivityTo: Boolean = false
    @JvmField var time: Long = 0
    fun getTime() = time
    @JvmField var points: Int = 0
    fun getPoints() = points
    @JvmField var waypointId: Int = 0
    fun getWaypointId() = waypointId
    var solutions: ArrayList<String> = ArrayList()

    /**
     * Setting this target is what puts the action into that Group's groupActions, while the
     * separate Int groupId field above is not tied to this relation.
     */
    @JvmField var groupDB: ToOne<Group> = ToOne(this, GroupAction_.groupDB)

    override fun toString(): String {
        val actId = "actionId=" + actionId + ", "
        val gid = "groupId=" + groupId + ", "
        val trig = "trigger=" + trigger + ", "
        val sactive = "setGroupActivityTo=" + setGroupActivityTo + ", "
        val t = "time=" + time + ", "
        val pt = "points=" + points + ", "
        val wpid = "waypointId=" + waypointId + ", "
        val sol = "solutions=" + solutions
        return "GroupAction [" + actId + gid + trig + sactive + t + pt + wpid + sol + "]"
    }
}
