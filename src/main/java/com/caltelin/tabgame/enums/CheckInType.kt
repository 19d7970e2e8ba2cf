/*
 * Maps the server's integer ids to check-in modes. The nested converter lets ObjectBox store a
 * CheckInType as its id and read it back through getTypeByInt.
 */
package com.caltelin.tabgame.enums

import io.objectbox.converter.PropertyConverter

/**
 * How a waypoint is checked in, sent by the server as indoor.
 */
enum class CheckInType(val id: Int) {

    /**
     * The ids must stay in step with getTypeByInt and with the values already stored.
     */
    withGPS(0),
    withoutGPS(1),
    withQR(2),
    withIBeacon(3),
    withAR(4),
    withPassword(5);

    /**
     * Null maps to null in both directions.
     */
    class CheckInTypeConverter : PropertyConverter<CheckInType?, Int?> {
        override fun convertToEntityProperty(databaseValue: Int?): CheckInType? {
            return if (databaseValue == null) null else getTypeByInt(databaseValue)
        }

        override fun convertToDatabaseValue(entityProperty: CheckInType?): Int? {
            return entityProperty?.id
        }
    }

    companion object {
        @Throws(UnsupportedOperationException::class)
        fun getTypeByInt(type: Int): CheckInType {
            return when (type) {
                0 -> withGPS
                1 -> withoutGPS
                2 -> withQR
                3 -> withIBeacon
                4 -> withAR
                5 -> withPassword
                else -> throw UnsupportedOperationException("Unknown check-in type $type")
            }
        }
    }
}
