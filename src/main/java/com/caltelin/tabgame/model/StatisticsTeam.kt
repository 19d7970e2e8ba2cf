/*
 * Holds one team's statistics as mutable fields that start at zero or empty text. It can be
 * Java-serialized.
 */
package com.caltelin.tabgame.model

/**
 * The statistics of one team.
 */
class StatisticsTeam : java.io.Serializable {
    var name: String = ""
    var points: Int = 0
    var correct: Int = 0
    var wrong: Int = 0
    var unfinished: Int = 0
    var distance: Double = 0.0
}
