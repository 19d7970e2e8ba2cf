/*
 * Maps the server's integer ids to quest answer types. The nested converter lets ObjectBox store a
 * QuestType as its id and read it back through getTypeByInt.
 */
package com.caltelin.tabgame.enums

import io.objectbox.converter.PropertyConverter

/**
 * The kind of answer a quest takes, sent by the server as ralsgtyp.
 */
enum class QuestType(val id: Int) {

    /**
     * The ids must stay in step with getTypeByInt and with the values already stored.
     */
    text(0),
    multipleChoice(1),
    foto(2),
    video(3),
    qr(4),
    ar(5),
    voting(6);

    /**
     * Null maps to null in both directions.
     */
    class QuestTypeConverter : PropertyConverter<QuestType?, Int?> {
        override fun convertToEntityProperty(databaseValue: Int?): QuestType? {
            return if (databaseValue == null) null else getTypeByInt(databaseValue)
        }

        override fun convertToDatabaseValue(entityProperty: QuestType?): Int? {
            return entityProperty?.id
        }
    }

    companion object {
        @Throws(UnsupportedOperationException::class)
        fun getTypeByInt(type: Int): QuestType {
            return when (type) {
                0 -> text
                1 -> multipleChoice
                2 -> foto
                3 -> video
                4 -> qr
                5 -> ar
                6 -> voting
                else -> throw UnsupportedOperationException("Unknown quest type $type")
            }
        }
    }
}
