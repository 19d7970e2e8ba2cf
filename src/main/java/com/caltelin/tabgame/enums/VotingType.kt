/*
 * Maps the server's voting type numbers 1 to 4 to voting styles. VotingTypeConverter lets the
 * object store keep a VotingType as its Int id and reads it back through getTypeByInt.
 */
package com.caltelin.tabgame.enums

import io.objectbox.converter.PropertyConverter

/**
 * How a voting quest is marked, sent by the server as voting_type_id (0 means none).
 */
enum class VotingType(val id: Int) {

    MC(1),
    Thumbs(2),
    Smileys(3),
    Stars(4);

    class VotingTypeConverter : PropertyConverter<VotingType?, Int?> {
        override fun convertToEntityProperty(databaseValue: Int?): VotingType? {
            // A null column gives a null type. A stored number outside 1 to 4, 0 included, makes
            // getTypeByInt throw.
            return if (databaseValue == null) null else getTypeByInt(databaseValue)
        }

        override fun convertToDatabaseValue(entityProperty: VotingType?): Int? {
            return entityProperty?.id
        }
    }

    companion object {
        @Throws(UnsupportedOperationException::class)
        fun getTypeByInt(type: Int): VotingType {
            return when (type) {
                1 -> MC
                2 -> Thumbs
                3 -> Smileys
                4 -> Stars
                else -> throw UnsupportedOperationException("Unknown voting type $type")
            }
        }
    }
}
