/*
 * Filters queried waypoints by whether they can be checked into now: GPS and beacon waypoints are
 * tested against the current location from QuestListPreference, while waypoints without GPS depend
 * only on isHidden.
 */
package com.caltelin.tabgame.preferences

import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.model.WaypointDB
import io.objectbox.query.QueryFilter

internal class WaypointInRangeFilter(
    private val isHidden: Boolean,
    private val isGPSDisabled: Boolean
) : QueryFilter<WaypointDB> {
    override fun keep(db: WaypointDB): Boolean {
        return when (db.checkInType) {
            CheckInType.withGPS -> {
                // With GPS disabled, the location is skipped and isHidden decides instead.
                if (isGPSDisabled) isHidden else db.isInRangeForAutoCheckIn(
                    QuestListPreference.getCurrentLocation()
                )
            }
            CheckInType.withIBeacon -> {
                (db.isInRangeForAutoCheckIn(QuestListPreference.getCurrentLocation())
                        && db.isValidBeaconDistance)
            }

            CheckInType.withoutGPS -> {
                isHidden
            }
            else -> {
                false
            }

        }
    }
}
