/*
 * Maps each group trigger kind to a fixed integer id and back, and supplies an ObjectBox converter
 * that stores a nullable trigger as a nullable Int. When reading, the converter goes through
 * getTypeByInt.
 */
package com.caltelin.tabgame.enums

import io.objectbox.converter.PropertyConverter

enum class GroupTrigger (val id: Int) {

    NOT_SUPPORTED(-1),
    EVENT_TIME_REACHED(1),
    EVENT_POINTS_REACHED(2),
    WAYPOINT_SOLVED(3),
    WAYPOINT_FAILED(4),
    MC_SOLUTION_SELECTED(5),
    WAYPOINT_TIME_SINCE_SOLVING_REACHED(6);

    class GroupTriggerConverter : PropertyConverter<GroupTrigger?, Int?> {
        override fun convertToEntityProperty(databaseValue: Int?): GroupTrigger? {
            // A null column stays null rather than becoming NOT_SUPPORTED.
            return if (databaseValue == null) {
                null
            } else getTypeByInt(databaseValue)
        }

        override fun convertToDatabaseValue(entityProperty: GroupTrigger?): Int? {
            return entityProperty?.id
        }
    }

    companion object {
        @Throws(UnsupportedOperationException::class)
        fun getTypeByInt(type: Int): GroupTrigger {
            // Any id not listed falls to NOT_SUPPORTED, so a stored -1, 0 or 7 all read back as
            // NOT_SUPPORTED.
            return when (type) {
                1 -> EVENT_TIME_REACHED
                2 -> EVENT_POINTS_REACHED
                3 -> WAYPOINT_SOLVED
                4 -> WAYPOINT_FAILED
                5 -> MC_SOLUTION_SELECTED
                6 -> WAYPOINT_TIME_SINCE_SOLVING_REACHED
                else -> NOT_SUPPORTED
            }
        }
    }
}
