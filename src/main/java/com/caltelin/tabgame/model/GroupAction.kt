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
    /**
     * This is an Int while Group.groupId is a Long, so comparing them needs a conversion.
     */
    var groupId: Int = 0
    var trigger: GroupTrigger? = null
    var setGroupActivityTo: Boolean = false
    var time: Long = 0
    var points: Int = 0
    var waypointId: Int = 0
    /**
     * Stores solution strings for this action. The list is never null and starts empty.
     */
    var solutions: ArrayList<String> = ArrayList()

    /**
     * ObjectBox fills this relation. The plain Int groupId field is stored separately and is not
     * kept in sync with it.
     */
    lateinit var groupDB: ToOne<Group>

    /**
     * Reading the relation fields here is avoided, so printing works even when the relation is
     * unresolved.
     */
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
