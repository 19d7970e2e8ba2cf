/*
 * Filters waypoints from an ObjectBox query by check-in type against three flags fixed at
 * construction, so one instance applies the same flag set to every row.
 */
package com.caltelin.tabgame.preferences

import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.model.WaypointDB
import io.objectbox.query.QueryFilter

internal class AutoCheckInWaypointFilter(
    private val isHidden: Boolean,
    private val isGPSDisabled: Boolean,
    private val isAutoCheckIn: Boolean
) : QueryFilter<WaypointDB> {
    override fun keep(db: WaypointDB): Boolean {
        when (db.checkInType) {
            CheckInType.withGPS -> if (isHidden || !isGPSDisabled) {
                return true
            }
            CheckInType.withIBeacon -> if (isHidden || isAutoCheckIn) {
                return true
            }
            CheckInType.withoutGPS -> return isHidden
            else -> {

            }
        }
        // Reached by unmatched check-in types and by GPS or beacon waypoints whose flag test
        // failed.
        return false
    }
}
