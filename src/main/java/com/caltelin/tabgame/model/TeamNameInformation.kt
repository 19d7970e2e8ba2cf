package com.caltelin.tabgame.model

/**
 * The team name the user entered, and whether the profile name is to change with it (1).
 */
class TeamNameInformation {
    var teamname: String = ""
    /**
     * An Int, not a Boolean: 1 asks for the change, 0 is the default.
     */
    var want_to_change: Int = 0
}
