/*
 * Turns a quest list JSON response into groups, group actions and waypoints with their quests. The
 * constructor parses in a fixed order: groups first, including a default group 0. Solution texts
 * come next, then group actions that resolve those solutions and attach to their groups. Waypoints
 * come last; they are linked to groups by id and set the check-in flags. A waypoint whose parsing
 * throws ResponseException or UnsupportedOperationException is logged and left out, while the rest
 * of the list is still read.
 */
package com.caltelin.tabgame.response

import android.util.Log
import android.util.SparseArray
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.enums.GroupTrigger
import com.caltelin.tabgame.enums.QuestType
import com.caltelin.tabgame.enums.VotingType
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.exceptions.ResponseException
import com.caltelin.tabgame.model.Group
import com.caltelin.tabgame.model.GroupAction
import com.caltelin.tabgame.model.QuestDB
import com.caltelin.tabgame.model.WaypointDB

/**
 * Verarbeitet das JSON Objekt der QuestList.
 */
class QuestListResponse(jsonObject: JsonObject) : SuccessResponse(jsonObject) {

    /**
     * Groups keyed by group id, each holding its actions and waypoints; stays empty if the
     * response had no data element.
     */
    val groupList: HashMap<Long, Group> = HashMap()
    /**
     * Solution texts keyed by id_solution; a later entry with the same id replaces an earlier one.
     */
    private val solutionsList: SparseArray<String> = SparseArray()
    /**
     * Every parsed action in parse order, alongside the copy added to its group's own list.
     */
    private val groupActionList: ArrayList<GroupAction> = ArrayList()
    var baseUrl: String = ""
        private set
    var serverUrl: String = ""
        private set
    /**
     * These three flags only ever go from false to true, once any parsed waypoint uses the
     * matching check-in type.
     */
    var isHavingQr: Boolean = false
        private set
    var isHavingAr: Boolean = false
        private set
    var isHavingPw: Boolean = false
        private set

    init {

        // Groups are parsed first because actions and waypoints look up their group with !!.
        // Solutions are parsed before actions so solution_id can be resolved.
        if (dataElement != null) {
            parseGroups(getArray(dataElement, "group"))
            parseSolutions(getArray(dataElement, "solution"))
            parseGroupActions(getArray(dataElement, "group_action"))
            // Waypoints are read either from a nested eventwaypoints object or from the data
            // object's own entries; parseWaypoints skips the baseUrl, serverUrl and havingQR keys
            // in both cases.
            if (dataElement.has("eventwaypoints")) {
                val wayPoints = getChild(dataElement, "eventwaypoints")
                parseWaypoints(wayPoints)
            } else {
                parseWaypoints(dataElement)
            }
        }
    }


    /**
     * Ließt alle Gruppen aus
     */
    private fun parseGroups(groups: JsonArray?) {
        //Standard Gruppe anlegen
        val dg = Group()
        // The default group is added before the server groups, so a server group with id 0
        // replaces it in the map.
        dg.groupId = 0
        dg.groupName = "Main List"
        dg.isActive = true
        groupList[dg.groupId] = dg

        //Wurden keine Zusatzgruppen mit geliefert?
        if (groups == null) return

        for (aktGroupRef in groups) {
            val aktGroup = aktGroupRef.asJsonObject ?: continue
            val g = Group()
            g.groupId = getLong(aktGroup, "id_group")
            g.groupName = getString(aktGroup, "name")
            // group_next_id is stored as fallbackGroup without checking that such a group exists.
            g.fallbackGroup = getInt(aktGroup, "group_next_id")
            groupList[g.groupId] = g
        }
    }

    private fun parseSolutions(solutions: JsonArray?) {
        if (solutions == null) return

        for (solRef in solutions) {
            val sol = solRef.asJsonObject ?: continue
            val solutionId = sol.get("id_solution").asInt

            // The text is stored under its id so parseGroupActions can look it up by solution_id.
            solutionsList.put(solutionId, getString(sol, "solution"))
        }
    }

    private fun parseGroupActions(actions: JsonArray?) {
        if (actions == null) return
        for (actionRef in actions) {
            val action = actionRef.asJsonObject ?: continue
            // A missing trigger_id is passed to the lookup as -1.
            val trigger = GroupTrigger.getTypeByInt(getInt(action, "trigger_id", -1)!!)

            val act = GroupAction()
            act.trigger = trigger
            act.actionId = getInt(action, "id_group_action")
            act.groupId = getInt(action, "group_id")
            // Only the value 1 makes the action set its group active; any other value, including a
            // missing one, gives false.
            act.setGroupActivityTo = getInt(action, "visible") == 1
            act.waypointId = getInt(action, "eventwaypoint_id")
            act.time = getLong(action, "time")
            act.points = getInt(action, "points")
            val i = getInt(action, "solution_id")
            // If solution_id has no stored entry, SparseArray.get returns null and that null is
            // added to the action's solutions.
            act.solutions.add(solutionsList.get(i))

            // An action whose group_id is not in groupList makes !! throw a NullPointerException,
            // which nothing here catches, so construction fails.
            groupList[act.groupId.toLong()]!!.groupActions.add(act)
            groupActionList.add(act)
        }
    }

    /**
     * Liest alle Wegpunkte aus.
     */
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    private fun parseWaypoints(data: JsonObject?) {
        if (data == null) return
        // Each top-level key is one waypoint, except for the URL and havingQR keys handled just
        // below.
        for ((key) in data.entrySet()) {
            try {
                // The QR flag is not taken from this key; it is derived from the waypoints'
                // check-in types instead.
                if (key.equals("havingQR", ignoreCase = true)) {
                    continue
                } else if (key.equals("baseUrl", ignoreCase = true)) {
                    baseUrl = getString(data, "baseUrl")
                    continue
                } else if (key.equals("serverUrl", ignoreCase = true)) {
                    serverUrl = getString(data, "serverUrl")
                    continue
                }
                // Keys whose value getChild does not return as an object are skipped.
                val wegpunkt = getChild(data, key) ?: continue

                val wp = WaypointDB()
                wp.waypointId = getInt(wegpunkt, "id")

                try {
                    // A status that cannot be mapped skips the whole waypoint, so it is never
                    // added to a group.
                    wp.status = WaypointStatus.valueOf(getInt(wegpunkt, "tstatus"))
                } catch (e: UnsupportedOperationException) {
                    Log.e(TAG, "Wegpunkt status konnte nicht gelesen werden", e)
                    continue
                }

                wp.groupId = getLong(wegpunkt, "group")
                // The relation target is null when the group id is unknown.
                wp.groupDB.setTarget(groupList[wp.groupId])

                wp.stationNummer = getInt(wegpunkt, "stat")
                wp.coinNr = getString(wegpunkt, "typ")
                wp.points = getInt(wegpunkt, "points")
                wp.coin = getString(wegpunkt, "tbild")

                val bilder = getArray(wegpunkt, "bilder")
                if (bilder != null) {
                    for (bildRef in bilder) {
                        val bild = bildRef.asString
                        wp.addBild(bild)
                    }
                }

                wp.dosenType =getInt(wegpunkt, "tdose")
                wp.lat = getString(wegpunkt, "lat")
                wp.lon = getString(wegpunkt, "lon")
                wp.mapLat = getDouble(wegpunkt, "map_lat")
                wp.mapLon = getDouble(wegpunkt, "map_lon")
                wp.range = getInt(wegpunkt, "scr")
                wp.title = getString(wegpunkt, "wphead")
                wp.text = getString(wegpunkt, "wptxt")
                wp.afterAnswer = getString(wegpunkt, "after_answer")
                // parseWaypointNumber throws ResponseException on a bad waintnr; the outer catch
                // then drops this waypoint.
                parseWaypointNumber(wegpunkt, wp)
                wp.nextAvailable = getInt(wegpunkt, "waallow")
                wp.multi = getBoolean(wegpunkt, "multi")
                wp.muss = getBoolean(wegpunkt, "muss")
                try {
                    wp.checkInType = CheckInType.getTypeByInt(getInt(wegpunkt, "indoor"))
                } catch (e: UnsupportedOperationException) {
                    Log.e(TAG, "CheckIn Typ konnte nicht gelesen werden.", e)
                    continue
                }

                // Only these three check-in types set a flag; any other type leaves the flags
                // unchanged.
                when (wp.checkInType) {
                    CheckInType.withQR -> isHavingQr = true
                    CheckInType.withAR -> isHavingAr = true
                    CheckInType.withPassword -> isHavingPw = true
                   else -> { }
                }

                wp.password = getString(wegpunkt, "password")
                // A missing indoor_floor_id stays null instead of getting a default number.
                wp.indoorFloorId = getInt(wegpunkt, "indoor_floor_id", null)
                try {
                    val bc = getArray(wegpunkt, "ibeacon_ids")
                    if (bc != null) {
                        val bcL = ArrayList<Int>()
                        for (i in 0 until bc.size()) {
                            try {
                                // The element's JSON text is parsed, so a number 12 gives "12" and
                                // parses. A string "12" gives the quoted text "\"12\"", which
                                // fails, is logged and skipped, while the remaining ids are kept.
                                bcL.add(Integer.parseInt(bc.get(i).toString()))
                            } catch (e: NumberFormatException) {
                                Log.e(TAG, "Could not parse IBeacon id!", e)
                            }
                        }
                        wp.ibeacons = bcL
                    }
                } catch (e: UnsupportedOperationException) {
                    Log.e(TAG, "", e)
                }

                wp.hidden = getBoolean(wegpunkt, "hide")

                // A missing trials value defaults to -1.
                wp.tries = getInt(wegpunkt, "trials", -1)!!

                wp.answerTimeLimit = getInt(wegpunkt, "answer_time_limit")
                var date = getString(wegpunkt, "checkin_time")
                // The server sends "0" for no check-in time; it is stored as an empty string, and
                // checkout_time below is handled the same way.
                if (date == "0") date = ""
                wp.questCheckinDate = date


                date = getString(wegpunkt, "checkout_time")
                if (date == "0") date = ""
                wp.questCheckOutDate = date

                wp.arRemoteId = getString(wegpunkt, "ar_id")
                wp.questId = getLong(wegpunkt, "raetsel_id")
                // The nested raetsel object is read only for a positive raetsel_id; 0 or a
                // negative value leaves the waypoint without a quest.
                if (wp.questId > 0) {
                    try {
                        val raetsel = getChild(wegpunkt, "raetsel")

                        val quest = QuestDB()
                        quest.questId = getLong(raetsel, "raetsel_id")


                        try {
                            quest.lsgType = QuestType.getTypeByInt(getInt(raetsel, "ralsgtyp"))
                        } catch (e: UnsupportedOperationException) {
                            Log.e(TAG, "Konnte LsgType nicht lesen.", e)
                            // This continue applies to the waypoint loop, so an unreadable
                            // solution type drops the whole waypoint, not only its quest.
                            continue
                        }
                        quest.votable = getBoolean(raetsel, "isVoteable")
                        quest.maxVotes = getInt(raetsel, "max_votes")
                        quest.exactVotes = getBoolean(raetsel, "max_votes_exact")
                        var votingType = getInt(raetsel, "voting_type_id")
                        // A voting_type_id of 0 leaves votingType at the QuestDB default.
                        if (votingType != 0) {
                            quest.votingType = VotingType.getTypeByInt(votingType)
                        }

                        quest.name = getString(raetsel, "raname")
                        quest.description = getString(raetsel, "radescr")
                        quest.task = getString(raetsel, "ratask")
                        quest.afterAnswerRight = getString(raetsel, "after_answer_comment_correct")
                        quest.afterAnswerWrong = getString(raetsel, "after_answer_comment_wrong")
                        quest.arSolutionId = getString(raetsel, "ar_sol_id")

                        val pictures = getChild(raetsel, "rabilder")
                        if (pictures != null) {
                            val tasks = getArray(pictures, "task")
                            val descriptions = getArray(pictures, "descr")

                            if (tasks != null) {
                                for (task in tasks) {
                                    quest.addTaskPicture(task.asString)
                                }
                            }

                            if (descriptions != null) {
                                for (description in descriptions) {
                                    quest.addDescriptionPicture(description.asString)
                                }
                            }
                        }

                        val solutions = getArray(raetsel, "lsg")
                        if (solutions != null) {
                            for (solution in solutions) {
                                // JSON null entries are skipped, so they never reach the solution
                                // lists.
                                if (solution != null && !solution.isJsonNull) {
                                    quest.addLsg(solution.asString)
                                }
                            }
                        }
                        val correctSolutions = getArray(raetsel, "lsg_correct")
                        if (correctSolutions != null) {
                            for (solution in correctSolutions) {
                                if (solution != null && !solution.isJsonNull) {
                                    quest.addCorrectLsg(solution.asString)
                                }
                            }
                        }
                        val userInputs = getArray(raetsel, "user_input")
                        if (userInputs != null) {
                            for (userInput in userInputs) {
                                if (userInput != null && !userInput.isJsonNull) {
                                    quest.addUserInput(userInput.asString)
                                }
                            }
                        }
                        quest.userInputJson = getString(raetsel, "user_input_json")

                        // The waypoint title read from wphead is replaced by the quest name
                        // whenever a quest is present.
                        wp.title = quest.name
                        wp.quest = quest
                    } catch (e: UnsupportedOperationException) {
                        // Failures caught here keep the waypoint but leave it without a quest.
                        Log.e(TAG, "Could not read waypoint...", e)
                    }

                }
                // Waypoints with status geloest or versemmelt are marked as in game.
                if (wp.status == WaypointStatus.geloest || wp.status == WaypointStatus.versemmelt) {
                    wp.setInGame(true)
                }
                // A waypoint whose group id is unknown makes !! throw a NullPointerException. Only
                // ResponseException and UnsupportedOperationException are caught below, so that
                // exception leaves the constructor.
                groupList[wp.groupId]!!.waypoints.add(wp)
            } catch (e: ResponseException) {
                Log.e(TAG, "Konnte wegpunkt nicht lesen...", e)
            } catch (e: UnsupportedOperationException) {
                Log.e(TAG, "Konnte wegpunkt nicht lesen...", e)
            }

        }
    }

    @Throws(ResponseException::class)
    private fun parseWaypointNumber(wegpunkt: JsonObject, waypoint: WaypointDB) {
        val rawNumber = getString(wegpunkt, "waintnr")
        // waintnr is split on literal dots and trailing empty parts are removed. "3.2" gives
        // number 3 and subNumber 2, "5" sets only number 5, and "1.2.3" ignores the third part. An
        // empty string or "." leaves no parts and throws.
        val numbers = rawNumber.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (numbers.isEmpty()) {
            throw ResponseException("Attribute waintnr of Waypoint " + waypoint.waypointId + " contains an invalid value")
        }
        try {
            // A non-numeric first part such as "x.2" fails parseInt and is rethrown as
            // ResponseException.
            waypoint.number = Integer.parseInt(numbers[0])
        } catch (e: NumberFormatException) {
            throw ResponseException("Attribute waintnr of Waypoint " + waypoint.waypointId + " contains an invalid value", e)
        }

        if (numbers.size > 1) {
            try {
                // subNumber is assigned only when a second part exists; otherwise it keeps its
                // previous value.
                waypoint.subNumber = Integer.parseInt(numbers[1])
            } catch (e: NumberFormatException) {
                throw ResponseException("Attribute waintnr of Waypoint " + waypoint.waypointId + " contains an invalid value", e)
            }

        }
    }


    companion object {
        /**
         * TAG is the class's simple name and is used for every log call here.
         */
        private val TAG = QuestListResponse::class.java.simpleName
    }


}
