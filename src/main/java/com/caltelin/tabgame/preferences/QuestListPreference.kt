/*
 * Keeps a local ObjectBox copy of the game's waypoints, groups, quests and group actions,
 * refreshes it from the server, and works out which waypoints are playable. A server fetch runs
 * through GetWaypointListController. It records which waypoints still have queued requests and
 * replaces all boxes with the response's groups, keeping the local copies of those queued
 * waypoints. It then runs filterAllWaypoints, evaluateActions and both timer evaluations, and
 * finally stores feature flags and URLs in shared preferences and loads AR content. Solving a
 * waypoint goes through updateWaypointAfterSolving, which saves it, unlocks follow-up waypoints by
 * dosenType and repeats the same evaluations. The lookups merge in-game waypoints of active groups
 * with the geloest or versemmelt ones of inactive groups, and they share the sorting state and
 * currentPoints held on this singleton.
 */
package com.caltelin.tabgame.preferences

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.SystemClock
import android.widget.Toast
import com.dorvario.client.RequestClient
import com.dorvario.client.exceptions.AuthFailedException
import com.dorvario.client.exceptions.ClientException
import com.dorvario.client.exceptions.OfflineException
import com.dorvario.client.responses.ErrorResponse
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback
import com.dorvario.core.preferences.AbstractPreference
import com.dorvario.vidinoti.UtilsVidinoti
import com.google.gson.JsonObject
import com.caltelin.tabgame.AbstractServiceActivity
import com.caltelin.tabgame.R
import com.caltelin.tabgame.TabtourApp
import com.caltelin.tabgame.enums.CheckInType
import com.caltelin.tabgame.enums.GroupTrigger
import com.caltelin.tabgame.enums.SortingColumns
import com.caltelin.tabgame.enums.WaypointDosenType
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.Group
import com.caltelin.tabgame.model.GroupAction_
import com.caltelin.tabgame.model.Group_
import com.caltelin.tabgame.model.QuestDB_
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.model.WaypointDB_
import com.caltelin.tabgame.model.lists.LoadingBehavior
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback
import com.caltelin.tabgame.response.QuestListResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.timer.DorvarioTimerManager
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController
import com.caltelin.tabgame.viewadapter.ParamsHolder
import io.objectbox.Box
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder

/**
 * Singleton, so every field below is shared process-wide by all callers and keeps its value until
 * the process ends or a reset method runs.
 */
object QuestListPreference: AbstractPreference() {

    const val TIMER_ACTION_TAG = "TIMER_ACTION_TAG"

    /**
     * Each flag is true only when the most recent run of its evaluator registered at least one
     * countdown; hasActiveActionTimer reports whether either one is set.
     */
    private var hasActiveEventTimer = false
    private var hasActiveWaypointTimer = false

    private val LOG_TAG = QuestListPreference::class.java.name
    private val PREFS_NAME = "questlist"

    /**
     * These keys hold the values of the latest successful fetch; the getters return false or an
     * empty string when a key was never written.
     */
    private val PREF_HAVING_QR = "PREF_HAVING_QR"
    private val PREF_HAVING_AR = "PREF_HAVING_AR"
    private val PREF_HAVING_PW = "PREF_HAVING_PW"
    private val PREF_BASE_URL = "PREF_BASE_URL"
    private val PREF_SERVER_URL = "PREF_SERVER_URL"

    /**
     * Starts true, so the first retrieveWaypointList call always goes to the server whatever
     * LoadingBehavior is passed. clear() sets it back to true, and a successful fetch sets it to
     * false once the new groups are stored.
     */
    var shouldUpdateNextTime = true
    /**
     * Sum of points of geloest waypoints. filterAllWaypoints rebuilds it from zero and
     * updateWaypointAfterSolving adds to it; evaluateActions compares it against
     * EVENT_POINTS_REACHED thresholds.
     */
    var currentPoints = 0
        private set

    /**
     * One direction per SortingColumns value, all ascending at start. Switching column does not
     * touch them, so going back to a column restores the direction it had before.
     */
    private var ascendingNumber = true
    private var ascendingPoints = true
    private var ascendingName = true
    private var ascendingDistance = true
    private var ascendingIcons = true

    /**
     * One instance per fetch, created by retrieveNewWaypointListFromServer. preExecute takes a
     * snapshot of the request queue, createResponse parses the body, onWorkerSuccess rebuilds the
     * local data, and onSuccess notifies the callback and the current activity. The error hooks
     * report to the optional callback instead.
     */
    private class GetWaypointListController : AbstractServerRequestController<QuestListResponse> {

        private val callback : IWaypointResponseCallback?
        private val useCase = UseCase.GET_ALL_WP
        private val paramHolder : ParamsHolder<Activity>
        private val showProgress : Boolean
        /**
         * Waypoint ids that still have requests waiting in the RequestClient queue. It is filled
         * in preExecute and read in onWorkerSuccess, so preExecute must run first for local state
         * to be kept.
         */
        private val waypointsInQueue = ArrayList<Int>()

        constructor(activity: Activity, callback : IWaypointResponseCallback?, shouldShowLoading: Boolean) : super(activity) {
            this.paramHolder = ParamsHolder(activity)
            this.showProgress = shouldShowLoading

            this.callback = callback
        }

        override fun getShowProgress(): Boolean {
            return showProgress
        }

        override fun getUseCase(): UseCase {
            return useCase
        }

        override fun getParamHolder(): ParamsHolder<Activity> {
            return paramHolder
        }

        /**
         * Cleared first so a second run does not keep ids from an earlier snapshot; duplicate ids
         * are harmless because the list is only used with contains.
         */
        override fun preExecute() {
            waypointsInQueue.clear()

            var requestQueue = RequestClient.queueGetAll(null)
            val it = requestQueue.iterator()
            while (it.hasNext()) {
                val info = it.next()
                // Both the key check and the null check are needed before the !! below. For
                // example, a value of "12" adds 12, while a non-numeric value throws
                // NumberFormatException and that request is skipped.
                if (info.parameters.containsKey("waypointID") && info.parameters["waypointID"] != null) {
                    try {
                        val id = info.parameters["waypointID"]!!.toInt()
                        waypointsInQueue.add(id)
                    } catch (nfe: NumberFormatException) {
                        // ignore requests without a numeric waypoint id
                    }
                }
            }
        }

        /**
         * Expects a response body; the !! throws when jsonObject is null.
         */
        override fun createResponse(jsonObject: JsonObject?): QuestListResponse {
            return QuestListResponse(jsonObject!!)
        }

        /**
         * lastWaypointUpdate is stamped before the callback runs, so a listener that reads it
         * already sees the new fetch time. Auto check-in and the finish text are then re-run on
         * the current activity when it is an AbstractServiceActivity.
         */
        override fun onSuccess(response: QuestListResponse) {
            updateLastWaypointUpdate()

            callback?.onWaypointListRetrieved()

            startAutoCheckIn()
            checkFinishText()
        }

        /**
         * Order matters here: queued waypoints are swapped in, the boxes are wiped and refilled,
         * then filtering sets isInGame, status and currentPoints before the group actions and
         * timers are evaluated against them.
         */
        override fun onWorkerSuccess(response: QuestListResponse) {

            val groupList = response.groupList

            // keep the local state of waypoints which still have queued requests
            if(waypointsInQueue.isNotEmpty()){
                for (group in groupList){
                    for (groupWaypoint in ArrayList(group.value.getWaypoints())){
                        if(waypointsInQueue.contains(groupWaypoint.getWaypointId())){
                            group.value.getWaypoints().remove(groupWaypoint)
                            // This reads the waypoint box before clear() below wipes it, so this
                            // block must stay ahead of the clear() call.
                            val localWaypoint = getWaypoint(groupWaypoint.getWaypointId())
                            if(localWaypoint != null){
                                // ObjectBox treats id 0 as a new object and assigns a fresh id
                                // when it is put.
                                localWaypoint.id = 0
                                group.value.getWaypoints().add(localWaypoint)
                            }
                        }
                    }
                }
            }
            // clear() empties the waypoint, quest, group and group-action boxes and raises
            // shouldUpdateNextTime; the flag is lowered again only after the response's groups are
            // written back.
            QuestListPreference.clear()
            for (group in groupList) {
                TabtourApp.getGroupBox().put(group.value)
            }

            shouldUpdateNextTime = false
            // filterAllWaypoints recomputes isInGame, status and currentPoints first, so the
            // points and waypoint triggers in evaluateActions see this response's data rather than
            // the old box contents.
            QuestListPreference.filterAllWaypoints(groupList)
            QuestListPreference.evaluateActions()
            QuestListPreference.evaluateEventTimeReachedTimer()
            QuestListPreference.evaluateWaypointTimer()

            // The activity is used as the Context for the shared preferences of this object.
            setHavingQr(getActivity(), response.isHavingQr)
            setHavingAr(getActivity(), response.isHavingAr)
            setHavingPw(getActivity(), response.isHavingPw)
            setBaseUrl(getActivity(), response.baseUrl)
            setServerUrl(getActivity(), response.serverUrl)

            // Runs after filtering, but loadARContent reads every stored waypoint and quest, not
            // only the ones in game.
            loadARContent(null)
        }

        override fun onAuthException(authFailedException: AuthFailedException, errorResponse: ErrorResponse?) {
            super.onAuthException(authFailedException, errorResponse)
            postError()
        }

        override fun onErrorResponse(errorResponse: ErrorResponse) {
            super.onErrorResponse(errorResponse)
            postError()
        }

        override fun onException(clientException: ClientException) {
            super.onException(clientException)
            postError()
        }

        /**
         * The callback gets a null error before the base class result is returned, so listeners
         * can tell the offline case from a server error.
         */
        override fun onOfflineException(offlineException: OfflineException): Boolean {
            callback?.errorRetrievingWaypointList(null)
            return super.onOfflineException(offlineException)
        }

        /**
         * Server errors reach the callback with their ErrorResponse here.
         */
        override fun onAfterError(errorResponse: ErrorResponse) {
            callback?.errorRetrievingWaypointList(errorResponse)
        }

        private fun postError(){
        }

    }

    override fun getPrefsName(): String {
        return PREFS_NAME
    }

    fun setHavingQr(context: Context, havingQr: Boolean) {
        getPref(context).write(PREF_HAVING_QR, havingQr)
    }

    fun getHavingQr(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_QR, false)
    }

    fun setHavingAr(context: Context, havingAr: Boolean) {
        getPref(context).write(PREF_HAVING_AR, havingAr)
    }

    fun getHavingAr(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_AR, false)
    }

    fun setHavingPw(context: Context, havingPw: Boolean) {
        getPref(context).write(PREF_HAVING_PW, havingPw)
    }

    fun getHavingPw(context: Context): Boolean {
        return getPref(context).readValue(PREF_HAVING_PW, false)
    }

    fun setBaseUrl(context: Context, baseUrl: String) {
        getPref(context).write(PREF_BASE_URL, baseUrl)
    }

    fun getBaseUrl(context: Context): String {
        return getPref(context).readValue(PREF_BASE_URL, "")
    }

    fun setServerUrl(context: Context, serverUrl: String) {
        getPref(context).write(PREF_SERVER_URL, serverUrl)
    }

    fun getServerUrl(context: Context): String {
        return getPref(context).readValue(PREF_SERVER_URL, "")
    }

    /**
     * Returns null unless the current activity is an AbstractServiceActivity; the null is passed
     * on to updateDistance unchanged.
     */
    internal fun getCurrentLocation() : Location? {
        val activity = TabtourApp.getCurrentActivity()
        if (activity is AbstractServiceActivity) {
            return activity.currentLocation
        }
        return null
    }

    /**
     * Wipes all four boxes and forces the next retrieveWaypointList to fetch from the server.
     * currentPoints is not reset here.
     */
    fun clear() {
        TabtourApp.getWaypointBox().removeAll()
        TabtourApp.getQuestBox().removeAll()
        TabtourApp.getGroupBox().removeAll()
        TabtourApp.getGroupActionBox().removeAll()
        shouldUpdateNextTime = true
    }

    private fun getAllWaypointsList() : ArrayList<WaypointDB> {
        val query = TabtourApp.getWaypointBox().query().build()
        return ArrayList(query.find())
    }

    // get all waypoints which are in game
    fun getWaypointList() : java.util.ArrayList<WaypointDB> {
        val query = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.isHidden, false)
            link(WaypointDB_.groupDB).equal(Group_.isActive, true)
        }

        val resultList = ArrayList<WaypointDB>(query.find())

        // add inactive groups waypoints
        val queryInactive = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.isHidden, false)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            // Example: an inactive group with waypoints in status aktiv, geloest and versemmelt
            // contributes only the last two to the list.
            equal(WaypointDB_.status, WaypointStatus.geloest.id)
        }
        val solvedInactive = queryInactive.find()
        resultList.addAll(solvedInactive)

        val queryInactiveFail = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.isHidden, false)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            equal(WaypointDB_.status, WaypointStatus.versemmelt.id)
        }
        val failedInactive = queryInactiveFail.find()
        resultList.addAll(failedInactive)

        // Distances are refreshed only when sorting by distance, so other columns skip the
        // location lookup; with no current location, updateDistance receives null.
        if(sortingColumns == SortingColumns.distance){
            val currentLocation = getCurrentLocation()
            for (waypointDB in resultList){
                waypointDB.updateDistance(currentLocation)
            }
        }
        // Sorts with the caller's current sortingColumns and direction; the check-in lookups below
        // force number order instead.
        resultList.sort()

        return resultList
    }
/**
 *
 * Get in game waypoints of the given check in type. Hidden waypoints are included.
 *
 */
    fun getWaypointListForCheckInType(checkInType: CheckInType) : java.util.ArrayList<WaypointDB> {
        val query = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, checkInType.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, true)
        }

        val resultList = ArrayList<WaypointDB>(query.find())

        // add inactive groups waypoints
        val queryInactive = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, checkInType.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            equal(WaypointDB_.status, WaypointStatus.geloest.id)
        }
        val solvedInactive = queryInactive.find()
        resultList.addAll(solvedInactive)

        val queryInactiveFail = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, checkInType.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            equal(WaypointDB_.status, WaypointStatus.versemmelt.id)
        }
        val failedInactive = queryInactiveFail.find()
        resultList.addAll(failedInactive)

        sortWaypointListByNumber(resultList)
        return resultList
    }

    /**
     * Same three-part merge as getWaypointListForCheckInType, limited to password check-in
     * waypoints whose password equals the argument exactly.
     */
    fun getWaypointListForPasswordCheckIn(password: String) : java.util.ArrayList<WaypointDB> {
        val query = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.password, password)
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, CheckInType.withPassword.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, true)
        }

        val resultList = ArrayList<WaypointDB>(query.find())

        // add inactive groups waypoints
        val queryInactive = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.password, password)
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, CheckInType.withPassword.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            equal(WaypointDB_.status, WaypointStatus.geloest.id)
        }
        val solvedInactive = queryInactive.find()
        resultList.addAll(solvedInactive)

        val queryInactiveFail = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.password, password)
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, CheckInType.withPassword.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            equal(WaypointDB_.status, WaypointStatus.versemmelt.id)
        }
        val failedInactive = queryInactiveFail.find()
        resultList.addAll(failedInactive)

        sortWaypointListByNumber(resultList)
        return resultList
    }

    /**
     * Same three-part merge, limited to AR check-in waypoints whose arRemoteId equals remoteId.
     */
    fun getWaypointListForArCheckIn(remoteId: String) : java.util.ArrayList<WaypointDB> {
        val query = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.arRemoteId, remoteId)
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, CheckInType.withAR.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, true)
        }

        val resultList = ArrayList<WaypointDB>(query.find())

        // add inactive groups waypoints
        val queryInactive = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.arRemoteId, remoteId)
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, CheckInType.withAR.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            equal(WaypointDB_.status, WaypointStatus.geloest.id)
        }
        val solvedInactive = queryInactive.find()
        resultList.addAll(solvedInactive)

        val queryInactiveFail = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.arRemoteId, remoteId)
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.checkInType, CheckInType.withAR.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, false)
            equal(WaypointDB_.status, WaypointStatus.versemmelt.id)
        }
        val failedInactive = queryInactiveFail.find()
        resultList.addAll(failedInactive)

        sortWaypointListByNumber(resultList)
        return resultList
    }

    /**
     * return the id of the first active matching waypoint, otherwise the id of the last matching one
     */
    fun findWaypointIdByQrCode(waypointId: Int) : Int {
        if(waypointId == 0){
            return waypointId
        }

        var result = 0
        var lastWaypointInact: WaypointDB? = null
        val waypoints: ArrayList<WaypointDB> = getWaypointListForCheckInType(CheckInType.withQR)
        for(waypointDB in waypoints){
            if(waypointDB.getWaypointId() == waypointId){
                if(waypointDB.status == WaypointStatus.aktiv){
                    result = waypointDB.getWaypointId()
                    break
                }
                lastWaypointInact = waypointDB
            }
        }

        if(result == 0 && lastWaypointInact != null){
            result = lastWaypointInact.getWaypointId()
        }

        return result
    }


    /**
     * return the id of the first active matching waypoint, otherwise the id of the last matching one
     */
    fun findWaypointIdByPassword(password: String?) : Int {
        if(password == null || password.isBlank()){
            return 0
        }

        var result = 0
        var lastWaypointInact: WaypointDB? = null
        val waypoints: ArrayList<WaypointDB> = getWaypointListForPasswordCheckIn(password)
        for(waypointDB in waypoints){
            if(waypointDB.status == WaypointStatus.aktiv){
                result = waypointDB.getWaypointId()
                break
            }
            lastWaypointInact = waypointDB
        }

        if(result == 0 && lastWaypointInact != null){
            result = lastWaypointInact.getWaypointId()
        }

        return result
    }

    /**
     * return the id of the first active matching waypoint, otherwise the id of the last matching one
     */
    fun findWaypointIdByRemoteId(remoteId: String?) : Int {
        if(remoteId == null || remoteId.isBlank()){
            return 0
        }

        var result = 0
        var lastWaypointInact: WaypointDB? = null
        val waypoints: ArrayList<WaypointDB> = getWaypointListForArCheckIn(remoteId)
        for(waypointDB in waypoints){
            if(waypointDB.status == WaypointStatus.aktiv){
                result = waypointDB.getWaypointId()
                break
            }
            lastWaypointInact = waypointDB
        }

        if(result == 0 && lastWaypointInact != null){
            result = lastWaypointInact.getWaypointId()
        }

        return result
    }


    /**
     * Without an event response it returns an empty list. It only queries aktiv, in-game waypoints
     * with questId 0 in active groups whose isHidden equals the argument.
     */
    private fun getAllWaypointsForAutoCheckIn(isHidden: Boolean) : ArrayList<WaypointDB> {
        var resultList = java.util.ArrayList<WaypointDB>()

        val event = EventPreference.getInstance().getEventResponse()
        if(event != null){
            val isEventGpsDisabled = event.isGPSDisabled()
            val autoCheckin = event.autoCheckin
            // When the event has auto check-in off and isHidden is false, no query runs and the
            // list stays empty.
            if(autoCheckin || isHidden){
                val query = TabtourApp.getWaypointBox().query {
                    equal(WaypointDB_.isInGame, true)
                    equal(WaypointDB_.isHidden, isHidden)
                    equal(WaypointDB_.questId, 0)
                    equal(WaypointDB_.status, WaypointStatus.aktiv.id)
                    link(WaypointDB_.groupDB).equal(Group_.isActive, true)
                    // Hidden lookups accept every check-in type. Otherwise, with auto check-in on,
                    // iBeacon always passes and GPS passes only while the event's GPS is enabled;
                    // for example, a GPS waypoint with GPS disabled is filtered out.
                    filter { waypoint ->
                        isHidden || (autoCheckin && (waypoint.checkInType == CheckInType.withIBeacon || (!isEventGpsDisabled && waypoint.checkInType == CheckInType.withGPS)))
                    }
                }

                resultList = ArrayList(query.find())
            }

            sortWaypointListByNumber(resultList)
        }
        return resultList
    }

    private fun getAllWaypointIdsForAutoCheckIn(isHidden: Boolean) : ArrayList<Int> {
        val list = getAllWaypointsForAutoCheckIn(isHidden)
        val resultList = java.util.ArrayList<Int>()
        for(waypoint in list){
            resultList.add(waypoint.getWaypointId())
        }
        return resultList
    }

    /**
     * Reads the GPS flag from EventPreference directly instead of from an event response, so it
     * runs even with no event loaded. The result is sorted by the current column rather than by
     * number.
     */
    private fun getWaypointsForAutoCheckIn(isHidden: Boolean) : java.util.ArrayList<WaypointDB> {
        val eventPref = EventPreference.getInstance()
        var isEventGpsDisabled = eventPref.isGPSDisabled()

        val query = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.isHidden, isHidden)
            equal(WaypointDB_.questId, 0)
            equal(WaypointDB_.status, WaypointStatus.aktiv.id)
            link(WaypointDB_.groupDB).equal(Group_.isActive, true)
            // Unlike the event-based lookup, this one does not require auto check-in to be
            // enabled; it keeps the waypoints in range.
            filter(WaypointInRangeFilter(isHidden, isEventGpsDisabled))
        }

        val resultList = ArrayList<WaypointDB>(query.find())

        resultList.sort()

        return resultList
    }

    /**
     * Keeps the order of getWaypointsForAutoCheckIn.
     */
    fun getWaypointIdsForAutoCheckIn(isHidden: Boolean) : java.util.ArrayList<Int> {
        val list = getWaypointsForAutoCheckIn(isHidden)
        val resultList = java.util.ArrayList<Int>()
        for(waypoint in list){
            resultList.add(waypoint.getWaypointId())
        }
        return resultList
    }


    // get count of all stored waypoints
    fun getAllWaypointListCount() : Int {
        val waypointGameBox = TabtourApp.getWaypointBox()
        return waypointGameBox.count().toInt()
    }

    // get all waypoints count which are in game
    fun getWaypointListCount() : Int {
        val query = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.isInGame, true)
            equal(WaypointDB_.isHidden, false)
            link(WaypointDB_.groupDB).equal(Group_.isActive, true)
        }

        return query.count().toInt()
    }

    /**
     * Unlike getWaypointListCount, hidden waypoints are counted here.
     */
    private fun getActiveWaypointListCount() : Int {
        val query = TabtourApp.getWaypointBox().query {
            equal(WaypointDB_.status, WaypointStatus.aktiv.id)
            equal(WaypointDB_.isInGame, true)
            link(WaypointDB_.groupDB).equal(Group_.isActive, true)
        }
        return query.count().toInt()
    }

    fun hasActiveWaypoints() : Boolean {
        return getActiveWaypointListCount() > 0
    }

    // get all waypoints which are relevant for statistic
    fun getWaypointListForStatistic() : java.util.ArrayList<WaypointDB> {

        val now = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext()) // in milliseconds
        // Elapsed seconds since the user's check-in when the event has a flexible timer, otherwise
        // since the event start. For example, now at 5,000,000 ms and a start at 3,200,000 ms
        // gives 1800, so an EVENT_TIME_REACHED action with time 1800 counts as met.
        val timeNowSeconds = if(EventPreference.getInstance().hasFlexibleTimer(TabtourApp.getAppContext())){
            (now - EventPreference.getInstance().getUserCheckInTimeStamp(TabtourApp.getAppContext())) / 1000 // in seconds
        } else {
            (now - EventPreference.getInstance().getEventStartTimeStamp(TabtourApp.getAppContext())) / 1000 // in seconds
        }

        var tmpPoints = currentPoints

        // Ordered by group and then by action, the same order evaluateActions uses.
        val groupQuery = TabtourApp.getGroupActionBox().query().equal(GroupAction_.setGroupActivityTo, true).order(GroupAction_.groupId).order(GroupAction_.actionId).build()
        val groupActionList = groupQuery.find()
        val currentActiveGroups = TabtourApp.getGroupBox().query().equal(Group_.groupId, 0L).build().find()
        for(groupAction in groupActionList){
            var isGroupFulfilled = false
            when(groupAction.getTrigger()){
                GroupTrigger.EVENT_TIME_REACHED -> {
                    if(groupAction.getTime() <= timeNowSeconds){
                        isGroupFulfilled = true
                    }
                }
                GroupTrigger.EVENT_POINTS_REACHED -> {
                    if(groupAction.getPoints() <= tmpPoints){
                        isGroupFulfilled = true
                    }
                }
                GroupTrigger.WAYPOINT_SOLVED -> {
                    val waypointDB = getWaypoint(groupAction.getWaypointId())
                    if(waypointDB != null && waypointDB.status == WaypointStatus.geloest){
                        isGroupFulfilled = true
                    }
                }
                GroupTrigger.WAYPOINT_FAILED -> {
                    val waypointDB = getWaypoint(groupAction.getWaypointId())
                    if(waypointDB != null && waypointDB.status == WaypointStatus.versemmelt){
                        isGroupFulfilled = true
                    }
                }
                GroupTrigger.MC_SOLUTION_SELECTED -> {
                    val waypointDB = getWaypoint(groupAction.getWaypointId())
                    if(waypointDB != null && (waypointDB.status == WaypointStatus.geloest || waypointDB.status == WaypointStatus.versemmelt)){
                        val questDB = waypointDB.quest
                        if(questDB != null){
                            var tmpIsGroupFulfilled = true
                            // Every listed solution must appear in the quest's userInput; an
                            // action with no solutions counts as met as soon as the waypoint is
                            // geloest or versemmelt.
                            for(solution in groupAction.solutions){
                                if(!questDB.userInput.contains(solution)){
                                    tmpIsGroupFulfilled = false
                                }
                            }
                            if(tmpIsGroupFulfilled){
                                isGroupFulfilled = true
                            }
                        }
                    }
                }
                GroupTrigger.WAYPOINT_TIME_SINCE_SOLVING_REACHED -> {
                    val waypointDB = getWaypoint(groupAction.getWaypointId())
                    // Time is in seconds and checkOutTimeStamp in milliseconds. For example, a
                    // check-out at 1,000,000 ms and a time of 60 count as met once now reaches
                    // 1,060,000 ms.
                    if(waypointDB != null && (waypointDB.status == WaypointStatus.geloest || waypointDB.status == WaypointStatus.versemmelt) && (waypointDB.checkOutTimeStamp + groupAction.getTime() * 1000 <= now)){
                        isGroupFulfilled = true
                    }
                }
                else -> {
                }
            }
            // The contains check keeps a group from being listed twice when several of its actions
            // are met.
            if(isGroupFulfilled && !currentActiveGroups.contains(groupAction.groupDB.target)){
                currentActiveGroups.add(groupAction.groupDB.target)
            }
        }

        // getFinalGroups works on the stored isActive flags, not on the groups collected in this
        // dry run.
        val finalGroups = getFinalGroups()
        for (groupId in finalGroups){
            val groupFallbackQuery = TabtourApp.getGroupBox().query().equal(Group_.groupId, groupId).build()
            val fallback = groupFallbackQuery.findFirst()
            if(fallback != null && !currentActiveGroups.contains(fallback)){
                currentActiveGroups.add(fallback)
            }
        }

        val newWaypoints = java.util.ArrayList<WaypointDB>()
        for(group in currentActiveGroups){
            newWaypoints.addAll(group.waypoints)
        }

        return newWaypoints
    }


    /**
     * Id 0 returns null without a query; otherwise it returns the first stored waypoint with that
     * id, whether in game or not.
     */
    fun getWaypoint(waypointId: Int) : WaypointDB? {
        if(waypointId == 0){
            return null
        }
        val query = TabtourApp.getWaypointBox().query().equal(WaypointDB_.waypointId, waypointId).build()
        return query.findFirst()
    }

    /**
     * Returns the first stored waypoint with that number, with no in-game, hidden or group filter.
     */
    fun getWaypointByNr(waypointNr: Int): WaypointDB? {
        val query = TabtourApp.getWaypointBox().query().equal(WaypointDB_.number, waypointNr).build()
        return query.findFirst()
    }

    /**
     * Returns the waypointId before the one currently set
     */
    fun getPreviousWaypointId(currentWaypointId: Int) : Int {
        // get all waypoints which are in game
        val waypointPositions : ArrayList<WaypointDB> = getWaypointList()

        // remove auto check in waypoints
        val coreLocationPositions : ArrayList<Int> = getAllWaypointIdsForAutoCheckIn(false)
        // Drops the waypoints whose ids are among the non-hidden auto check-in ids. i is not
        // advanced after a removal because the next element moves into slot i.
        var i = 0
        while(i < waypointPositions.size) {
            val waypoint = waypointPositions[i]
            if(coreLocationPositions.contains(waypoint.getWaypointId())) {
                waypointPositions.remove(waypoint)
                continue
            }
            i++
        }

        // previousWaypointId starts as the current id, so the first entry returns itself. Example:
        // with ids in order [4, 9, 2], 9 gives 4, 4 gives 4, and an id not in the list also
        // returns itself.
        var previousWaypointId = currentWaypointId
        for(waypointPosition in waypointPositions){

            if(waypointPosition.getWaypointId() == currentWaypointId) {
                return previousWaypointId
            }

            previousWaypointId = waypointPosition.getWaypointId()

        }

        return currentWaypointId

    }


    /**
     * Returns the next waypointId after the one currently set
     */
    fun getNextWaypointId(currentWaypointId: Int) : Int {
        // get all waypoints which are in game
        val waypointPositions : java.util.ArrayList<WaypointDB> = getWaypointList()

        // remove auto check in waypoints
        val coreLocationPositions : java.util.ArrayList<Int> = getAllWaypointIdsForAutoCheckIn(false)
        // Same removal of non-hidden auto check-in waypoints as in getPreviousWaypointId, so both
        // directions walk the same list.
        var i = 0
        while(i < waypointPositions.size) {
            val waypoint = waypointPositions[i]
            if(coreLocationPositions.contains(waypoint.getWaypointId())) {
                waypointPositions.remove(waypoint)
                continue
            }
            i++
        }

        // Example: with ids in order [4, 9, 2], 9 gives 2; the last entry, 2, and any id not in
        // the list return the current id.
        var matchFound = false
        for(waypointPosition in waypointPositions) {

            if(matchFound) {
                return waypointPosition.getWaypointId()
            }

            if(waypointPosition.getWaypointId() == currentWaypointId) {
                matchFound = true
            }
        }

        return currentWaypointId

    }

    /**
     * Returns if the waypoint is still in range. If the waypoint does not exist or not in range anymore false is returned.
     */
    fun isWaypointVisible(waypointId: Int) : Boolean {
        // An unknown id, or 0, counts as not visible.
        val waypoint = getWaypoint(waypointId)
        if(waypoint == null){
            return false
        }
        // With no event response loaded, any stored waypoint counts as visible.
        val event = EventPreference.getInstance().getEventResponse()
        if(event != null){
            val isEventAutoCheckIn = event.getAutoCheckin()
            val isEventGpsDisabled = event.isGPSDisabled()
            // This branch does not measure distance itself. Every aktiv GPS or iBeacon waypoint
            // without a quest, in an event with auto check-in and GPS enabled, returns false after
            // a toast.
            if(isEventAutoCheckIn && !isEventGpsDisabled && waypoint.status === WaypointStatus.aktiv && waypoint.questId <= 0 && (waypoint.checkInType == CheckInType.withGPS || waypoint.checkInType === CheckInType.withIBeacon)){
                // The reason shown is chosen in order: a false result from
                // setEventActiveOrInactiveIfTimeHasCome gives the inactive message, then a paused
                // event gives the paused message, and otherwise the not-in-range text is filled
                // with the waypoint's current range.
                val errorMessage = if(!EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(DorvarioCoreApplication.getCurrentActivity())){
                    DorvarioCoreApplication.getCurrentActivity().getString(R.string.error_code_event_is_inactive)
                } else if(event.isPaused()){
                    DorvarioCoreApplication.getCurrentActivity().getString(R.string.error_code_event_is_paused)
                } else {
                    String.format(TabtourApp.getCurrentActivity().getString(R.string.quest_not_in_range), waypoint.getCurrentRange(false))
                }
                Toast.makeText(TabtourApp.getCurrentActivity(), errorMessage, Toast.LENGTH_SHORT).show()
                return false
            }
        }
        // Waypoints that need manual check-in, or that are not aktiv or have a quest, fall through
        // to here and count as visible.
        return true
    }


    /**
     * The column chosen by the user; getWaypointList sorts by it, and sortWaypointListByNumber
     * overrides it only for the length of its own sort.
     */
    var sortingColumns = SortingColumns.number
    /**
     * Forces number order in ascending direction for one sort, then restores the saved column and
     * ascendingNumber, so the user's chosen sort is unchanged afterwards. It sorts the list in
     * place and returns the same list.
     */
    private fun sortWaypointListByNumber(waypointList: java.util.ArrayList<WaypointDB>) : java.util.ArrayList<WaypointDB> {
        val tmpColumn = sortingColumns
        sortingColumns = SortingColumns.number
        val tmpAscending = ascendingNumber
        ascendingNumber = true
        waypointList.sort()
        sortingColumns = tmpColumn
        ascendingNumber = tmpAscending
        return waypointList
    }

    private fun getQueryBuilderForPlayableOrPlayedSpots(queryBuilder: QueryBuilder<WaypointDB>): QueryBuilder<WaypointDB> {
        queryBuilder.equal(WaypointDB_.isInGame, true).equal(WaypointDB_.status, WaypointStatus.geloest.id).or().equal(WaypointDB_.status, WaypointStatus.versemmelt.id).or().link(WaypointDB_.groupDB).equal(Group_.isActive, true)
        return queryBuilder
    }

    private fun getQueryBuilderWithOrder(queryBuilder: QueryBuilder<WaypointDB>): QueryBuilder<WaypointDB> {
        when(sortingColumns){
            SortingColumns.name -> {
                queryBuilder.order(WaypointDB_.title, if(ascendingName) 0 else QueryBuilder.DESCENDING)
            }
            SortingColumns.number -> {
                queryBuilder.order(WaypointDB_.number, if(ascendingNumber) 0 else QueryBuilder.DESCENDING)
            }
            SortingColumns.points -> {
                queryBuilder.order(WaypointDB_.points, if(ascendingPoints) 0 else QueryBuilder.DESCENDING)
            }
            SortingColumns.icon -> {
                queryBuilder.order(WaypointDB_.coinNr, if(ascendingIcons) 0 else QueryBuilder.DESCENDING)
            }
            else -> {
            }
        }
        return queryBuilder
    }

    /**
     * elapsedRealtime counts milliseconds since boot and does not follow changes to the wall
     * clock.
     */
    private fun updateLastWaypointUpdate(){
        lastWaypointUpdate = SystemClock.elapsedRealtime()
    }

    /**
     * Stamped when the object is created, after every updateWaypoint call, and after every
     * successful fetch.
     */
    var lastWaypointUpdate = SystemClock.elapsedRealtime() // milliseconds
        private set

    /**
     * Every single-waypoint write goes through here, so lastWaypointUpdate moves whenever a
     * waypoint is saved.
     */
    fun updateWaypoint(waypoint: WaypointDB) {
        TabtourApp.getWaypointBox().put(waypoint)
        updateLastWaypointUpdate()
    }

    /**
     * The waypoint is saved first, with its quest only when questId is nonzero and the quest is
     * present. Follow-up waypoints are then unlocked by dosenType, and the group actions, timers,
     * auto check-in and finish text are re-run in that order.
     */
    fun updateWaypointAfterSolving(waypoint: WaypointDB) {
        updateWaypoint(waypoint)
        if(waypoint.questId != 0L){
            val questDB = waypoint.quest
            if(questDB != null){
                TabtourApp.getQuestBox().put(questDB)
            }

        }

        // Adds to the running total only for geloest. For example, a 50-point waypoint raises 120
        // to 170. If the single or milestone branch below re-filters, the total is recomputed from
        // scratch anyway.
        if(waypoint.status === WaypointStatus.geloest){
            currentPoints += waypoint.getPoints()
        }

        // Single and milestone waypoints trigger a full re-filter only when nextAvailable is
        // negative, which filterList treats as the end of the group.
        if(WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.single || WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.milestone){
            if(waypoint.nextAvailable < 0){
                updateAndFilterAllWaypoints()
            }
        }
        else if(WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.multi){
            // Multi waypoints unlock their successor only when geloest, while route and
            // hiddenRoute waypoints below also unlock it when versemmelt.
            if(waypoint.status === WaypointStatus.geloest){
                updateNextWaypointAfterSolving(waypoint)
            }
        } else if (WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.route || WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.hiddenRoute) {
            if(waypoint.status === WaypointStatus.geloest || waypoint.status === WaypointStatus.versemmelt){
                updateNextWaypointAfterSolving(waypoint)
            }
        }
        evaluateActions()
        evaluateEventTimeReachedTimer()
        evaluateWaypointTimer()
        startAutoCheckIn()
        checkFinishText()
    }

    /**
     * Does nothing when nextAvailable is 0 or points back to the same waypoint, or when the target
     * is missing or belongs to another group. Otherwise the target is put in game, inaktiv becomes
     * aktiv, any other status is kept, and the waypoint is saved through updateWaypoint.
     */
    private fun updateNextWaypointAfterSolving(waypointDB: WaypointDB) {
        if(waypointDB.nextAvailable != 0 && waypointDB.nextAvailable != waypointDB.getWaypointId()){
            val nextWaypoint = QuestListPreference.getWaypoint(waypointDB.nextAvailable)
            if(nextWaypoint != null && nextWaypoint.groupId == waypointDB.groupId){
                nextWaypoint.isInGame = true
                if(nextWaypoint.status === WaypointStatus.inaktiv){
                    nextWaypoint.status = WaypointStatus.aktiv
                }
                updateWaypoint(nextWaypoint)
            }
        }
    }

    /**
     * The shorter overloads pass no callback and show loading.
     */
    fun retrieveWaypointList(activity : Activity, behavior: LoadingBehavior){
        retrieveWaypointList(activity, behavior, null)
    }

    fun retrieveWaypointList(activity : Activity, behavior: LoadingBehavior, callback: IWaypointResponseCallback?){
        retrieveWaypointList(activity, behavior, callback, true)
    }

    /**
     * A pending forced update always fetches. Otherwise LoadListIfEmpty fetches only when the box
     * is empty and LoadNewList always fetches; any other behavior does nothing and never calls the
     * callback.
     */
    fun retrieveWaypointList(activity : Activity, behavior: LoadingBehavior, callback: IWaypointResponseCallback?, showLoading: Boolean){
        if(shouldUpdateNextTime){
            retrieveNewWaypointListFromServer(activity, callback, showLoading)
        } else {
            when(behavior){
                LoadingBehavior.LoadListIfEmpty -> retrieveWaypointListFromServerIfEmpty(activity, callback, showLoading)
                LoadingBehavior.LoadNewList -> retrieveNewWaypointListFromServer(activity, callback, showLoading)
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * When data is already stored, the callback fires at once and no request is made.
     */
    private fun retrieveWaypointListFromServerIfEmpty(activity : Activity, callback: IWaypointResponseCallback?, shouldShowLoading: Boolean){
        val box = TabtourApp.getWaypointBox()
        if(box.isEmpty()){
            retrieveNewWaypointListFromServer(activity, callback, shouldShowLoading)
        } else {
            callback?.onWaypointListRetrieved()
        }
    }

    /**
     * A new controller is built for each call, so concurrent calls each run their own request.
     */
    private fun retrieveNewWaypointListFromServer(activity : Activity, callback: IWaypointResponseCallback?, shouldShowLoading: Boolean){
        val controller = GetWaypointListController(activity, callback, shouldShowLoading)
        controller.execute()
    }

    /**
     * Rebuilds the group map from the box, keyed by group id, so filtering can run without a
     * server response.
     */
    fun updateAndFilterAllWaypoints(){
        val groups = HashMap<Long, Group>()

        val box: Box<Group> = TabtourApp.getGroupBox()
        for(group in box.all){
            groups[group.getGroupId()] = group
        }

        filterAllWaypoints(groups)
    }

    /**
     * currentPoints is reset once and then summed over every group, active or inactive. Each
     * group's waypoints are filtered in ascending number order and written back in one batch.
     */
    private fun filterAllWaypoints(groupList: HashMap<Long, Group>){

        currentPoints = 0

        for(groupIdSet in groupList){
            val groupId = groupIdSet.key
            val query = TabtourApp.getWaypointBox().query().equal(WaypointDB_.groupId, groupId).order(WaypointDB_.number).build()
            val waypointList = query.find()
            filterList(waypointList)

            TabtourApp.getWaypointBox().put(waypointList)
        }
    }

    /**
     * Walks one group's waypoints in number order using three flags. isFinished takes every later
     * waypoint out of game. isRouteActive means an earlier route or hiddenRoute is still open.
     * isMultiSolved is set by an open multi or hiddenRoute and takes later multi, route and
     * hiddenRoute waypoints out of game until a single or milestone clears it.
     */
    private fun filterList(waypointList: MutableList<WaypointDB>) {
        var isFinished = false
        var isRouteActive = false
        var isMultiSolved = false

        for(waypoint in waypointList) {
            // After the end point, waypoints only lose isInGame; their status is kept and geloest
            // ones still add points below.
            if(isFinished){
                waypoint.isInGame = false
            }
            else if(WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.single || WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.milestone){

                waypoint.isInGame = true
                // An unplayed single or milestone with a negative nextAvailable ends the group.
                // Example: route #2 still open, then single #4 inaktiv with nextAvailable -1: #4
                // stays inaktiv, and #5 onward go out of game.
                if((waypoint.status === WaypointStatus.inaktiv || waypoint.status == WaypointStatus.aktiv) && waypoint.nextAvailable < 0){
                    if(isRouteActive && waypoint.status !== WaypointStatus.geloest){
                        waypoint.status = WaypointStatus.inaktiv
                    }
                    isFinished = true
                }
                isRouteActive = false
                isMultiSolved = false
            }
            else if(WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.multi){
                // Only the first open multi of a run stays in game; a run of geloest multis stays
                // fully visible.
                if(isMultiSolved) {
                    waypoint.isInGame = false
                }
                else {
                    waypoint.isInGame = true

                    if(isRouteActive && waypoint.status !== WaypointStatus.geloest){
                        waypoint.status = WaypointStatus.inaktiv
                    }
                    else if(waypoint.status === WaypointStatus.inaktiv){
                        waypoint.status = WaypointStatus.aktiv
                    }

                    if(waypoint.status !== WaypointStatus.geloest){
                        isMultiSolved = true
                    }
                }
            }
            else if(WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.route){
                waypoint.isInGame = true

                // Example: routes #1 geloest, #2 aktiv, #3 aktiv. #1 leaves isRouteActive false,
                // #2 stays aktiv and sets it, and #3 is turned to inaktiv. Both geloest and
                // versemmelt count as done for routes.
                if(isRouteActive && waypoint.status !== WaypointStatus.geloest && waypoint.status !== WaypointStatus.versemmelt){
                    waypoint.status = WaypointStatus.inaktiv
                }
                else if(waypoint.status === WaypointStatus.inaktiv){
                    waypoint.status = WaypointStatus.aktiv
                }

                if(isMultiSolved){
                    waypoint.isInGame = false
                }

                if(waypoint.status !== WaypointStatus.geloest && waypoint.status !== WaypointStatus.versemmelt){
                    isRouteActive = true
                }
                else {
                    isRouteActive = false
                }
            }
            else if(WaypointDosenType.valueOf(waypoint.dosenType) == WaypointDosenType.hiddenRoute){
                // Works like multi, except that versemmelt also counts as done and an open earlier
                // route holds it inaktiv.
                if(isMultiSolved) {
                    waypoint.isInGame = false
                }
                else {
                    waypoint.isInGame = true

                    if(isRouteActive && waypoint.status !== WaypointStatus.geloest && waypoint.status !== WaypointStatus.versemmelt){
                        waypoint.status = WaypointStatus.inaktiv
                    }
                    else if(waypoint.status === WaypointStatus.inaktiv){
                        waypoint.status = WaypointStatus.aktiv
                    }

                    if(waypoint.status !== WaypointStatus.geloest && waypoint.status !== WaypointStatus.versemmelt){
                        isMultiSolved = true
                    }
                }
            }

            // Runs for every waypoint, including ones just taken out of game.
            if(waypoint.status === WaypointStatus.geloest){
                currentPoints += waypoint.points
            }
        }
    }

    /**
     * Applies each stored group action whose target activity differs from the group's current
     * state, and saves the group. Actions run ordered by group and then by action, so a later
     * action can undo an earlier one for the same group. Fallback activation comes last.
     */
    fun evaluateActions(){
        // calculate values
        val now = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext()) // in milliseconds
        val timeNowSeconds = if(EventPreference.getInstance().hasFlexibleTimer(TabtourApp.getAppContext())){
            (now - EventPreference.getInstance().getUserCheckInTimeStamp(TabtourApp.getAppContext())) / 1000 // in seconds
        } else {
           (now - EventPreference.getInstance().getEventStartTimeStamp(TabtourApp.getAppContext())) / 1000 // in seconds
        }

        // The points are taken once before the loop, so groups activated in this pass do not
        // change the value checked by later actions.
        val tmpPoints = currentPoints

        val groupQuery = TabtourApp.getGroupActionBox().query().order(GroupAction_.groupId).order(GroupAction_.actionId).build()
        val groupActionList = groupQuery.find()
        for(groupAction in groupActionList){
            val group = groupAction.groupDB.target
            // Actions whose target state already holds are skipped without a write; otherwise the
            // group is saved even when its trigger is not met.
            if(groupAction.setGroupActivityTo != group.isActive){
                when(groupAction.getTrigger()){
                    GroupTrigger.EVENT_TIME_REACHED -> {
                        if(groupAction.getTime() <= timeNowSeconds){
                            group.isActive = groupAction.setGroupActivityTo
                        }
                    }
                    GroupTrigger.EVENT_POINTS_REACHED -> {
                        if(groupAction.getPoints() <= tmpPoints){
                            group.isActive = groupAction.setGroupActivityTo
                        }
                    }
                    GroupTrigger.WAYPOINT_SOLVED -> {
                        val waypointDB = getWaypoint(groupAction.getWaypointId())
                        if(waypointDB != null && waypointDB.status == WaypointStatus.geloest){
                            group.isActive = groupAction.setGroupActivityTo
                        }
                    }
                    GroupTrigger.WAYPOINT_FAILED -> {
                        val waypointDB = getWaypoint(groupAction.getWaypointId())
                        if(waypointDB != null && waypointDB.status == WaypointStatus.versemmelt){
                            group.isActive = groupAction.setGroupActivityTo
                        }
                    }
                    GroupTrigger.MC_SOLUTION_SELECTED -> {
                        val waypointDB = getWaypoint(groupAction.getWaypointId())
                        if(waypointDB != null && (waypointDB.status == WaypointStatus.geloest || waypointDB.status == WaypointStatus.versemmelt)){
                            val questDB = waypointDB.quest
                            if(questDB != null){
                                var isGroupFulfilled = true
                                for(solution in groupAction.solutions){
                                    if(!questDB.userInput.contains(solution)){
                                        isGroupFulfilled = false
                                    }
                                }
                                if(isGroupFulfilled){
                                    group.isActive = groupAction.setGroupActivityTo
                                }
                            }
                        }
                    }
                    GroupTrigger.WAYPOINT_TIME_SINCE_SOLVING_REACHED -> {
                        val waypointDB = getWaypoint(groupAction.getWaypointId())
                        if(waypointDB != null && (waypointDB.status == WaypointStatus.geloest || waypointDB.status == WaypointStatus.versemmelt) && waypointDB.checkOutTimeStamp + groupAction.getTime() * 1000 <= now){
                            group.isActive = groupAction.setGroupActivityTo
                        }
                    }
                    else -> {
                    }
                }
                TabtourApp.getGroupBox().put(group)
            }
        }

        // Runs after all actions, so groups deactivated above are already excluded when deciding
        // which groups are final.
        evaluateActiveGroupsForFallback()
    }

    /**
     * A group is final when it is active, has a nonzero fallbackGroup, and no in-game waypoint in
     * status aktiv or inaktiv; a group with no waypoints counts as final. The result lists the
     * fallback group ids, not the final groups' own ids.
     */
    private fun getFinalGroups(): java.util.ArrayList<Int> {
        val finalGroups = java.util.ArrayList<Int>()
        val groupQueryFallbacks = TabtourApp.getGroupBox().query {
            notEqual(Group_.fallbackGroup, 0)
            equal(Group_.isActive, true)
            // a group is final when none of its waypoints can still be played
            filter { group ->
                group.waypoints.none { it.isInGame && (it.status == WaypointStatus.aktiv || it.status == WaypointStatus.inaktiv) }
            }
        }
        groupQueryFallbacks.forEach { group ->
            finalGroups.add(group.fallbackGroup.toInt())
        }
        return finalGroups
    }

    /**
     * Fallbacks are only switched on here, never off; a fallback id with no stored group is
     * skipped.
     */
    private fun evaluateActiveGroupsForFallback(){
        val finalGroups = getFinalGroups()
        for (groupId in finalGroups){
            val groupQueryFallbackGroup = TabtourApp.getGroupBox().query().equal(Group_.groupId, groupId).build()
            val fallbackGroup = groupQueryFallbackGroup.findFirst()
            if(fallbackGroup != null){
                fallbackGroup.isActive = true
                TabtourApp.getGroupBox().put(fallbackGroup)
            }
        }
    }

    fun evaluateActionTimers(){
        evaluateEventTimeReachedTimer()
        evaluateWaypointTimer()
    }

    /**
     * Reflects only the most recent run of each evaluator.
     */
    fun hasActiveActionTimer(): Boolean {
        return hasActiveEventTimer || hasActiveWaypointTimer
    }

    /**
     * Clears the flag first, so it stays false when no event is loaded or when no countdown is
     * produced.
     */
    fun evaluateEventTimeReachedTimer(){
        hasActiveEventTimer = false
        val groupQuery = TabtourApp.getGroupActionBox().query().equal(GroupAction_.trigger, GroupTrigger.EVENT_TIME_REACHED.id).build()
        val event = EventPreference.getInstance().getEventResponse()
        if(event != null){
            val currentTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext()) // in milliseconds
            val startTimeStamp = if(EventPreference.getInstance().hasFlexibleTimer(TabtourApp.getAppContext())){
                EventPreference.getInstance().getUserCheckInTimeStamp(TabtourApp.getAppContext())
            } else {
                val startTime = event.getEventStartTime()
                if(startTime != null){
                    startTime.time
                } else {
                    // Without a start time, the start counts as 0, so the actions are usually
                    // reached already and no event timer is added.
                    0L
                }
            }
            val timerList = HashMap<String, Long>()
            // The timers get the time stamps at which the actions are reached, on the server's time scale.
            groupQuery.forEach(EventTimeReachedTimerConsumer(startTimeStamp, currentTimeStamp, timerList))
            // Timers are registered and the flag is set only when at least one entry was produced.
            if(!timerList.isEmpty()){
                addCountDownTimer(timerList)
                hasActiveEventTimer = true
            }
        }
    }

    /**
     * Same pattern as the event timer, for WAYPOINT_TIME_SINCE_SOLVING_REACHED actions; only the
     * current server time is passed on.
     */
    private fun evaluateWaypointTimer(){
        hasActiveWaypointTimer = false
        val groupQuery = TabtourApp.getGroupActionBox().query().equal(GroupAction_.trigger, GroupTrigger.WAYPOINT_TIME_SINCE_SOLVING_REACHED.id).build()
        val event = EventPreference.getInstance().getEventResponse()
        if(event != null){
            val currentTimeStamp = EventPreference.getInstance().getCurrentServerTimeStamp(TabtourApp.getAppContext()) // in milliseconds
            val timerList = HashMap<String, Long>()
            groupQuery.forEach(WaypointTimerConsumer(currentTimeStamp, timerList))
            if(!timerList.isEmpty()){
                addCountDownTimer(timerList)
                hasActiveWaypointTimer = true
            }
        }
    }

    /**
     * Each key and its value are handed to DorvarioTimerManager unchanged.
     */
    private fun addCountDownTimer(timerList: HashMap<String, Long>) {
        for(timerData in timerList){
            DorvarioTimerManager.addCountDownTimer(timerData.key, timerData.value)
        }
    }

    /**
     * Has no effect unless the current activity is an AbstractServiceActivity; checkFinishText
     * follows the same rule.
     */
    private fun startAutoCheckIn(){
        val activity = TabtourApp.getCurrentActivity()
        if(activity is AbstractServiceActivity){
            activity.startAutoCheckIn()
        }
    }

    private fun checkFinishText(){
        val activity = TabtourApp.getCurrentActivity()
        if(activity is AbstractServiceActivity){
            activity.checkFinishText()
        }
    }

    private fun getSecondsSinceEventStart(): Long {
        return EventPreference.getInstance().getTimeTillEventStart(DorvarioCoreApplication.getAppContext()) * -1 / 1000 // in seconds
    }

    /**
     * Picking the current column again flips its direction, while picking another column keeps
     * that column's stored direction. Example: number ascending, then number again gives number
     * descending; picking name then uses whatever ascendingName holds.
     */
    fun sortWaypointListBy(column: SortingColumns) {
        if(sortingColumns == column){
            switchSorting(column)
        }

        sortingColumns = column
    }

    /**
     * distance has its own flag like the others, so flipping one column never changes another.
     */
    private fun switchSorting(column: SortingColumns){
        when(column){
            SortingColumns.name -> {
                ascendingName = !ascendingName
            }
            SortingColumns.number -> {
                ascendingNumber = !ascendingNumber
            }
            SortingColumns.distance -> {
                ascendingDistance = !ascendingDistance
            }
            SortingColumns.points -> {
                ascendingPoints = !ascendingPoints
            }
            SortingColumns.icon -> {
                ascendingIcons = !ascendingIcons
            }
            else -> {
            }
        }
    }

    /**
     * Restores the starting state: every column ascending and number selected.
     */
    fun resetSortingColumn() {
        ascendingNumber = true
        ascendingPoints = true
        ascendingName = true
        ascendingDistance = true
        ascendingIcons = true
        sortingColumns = SortingColumns.number
    }

    /**
     * Number remains the default only when the event's GPS is disabled; otherwise the list starts
     * sorted by distance.
     */
    fun resetSortingColumnForMainEvent() {
        resetSortingColumn()
        if(!EventPreference.getInstance().isGPSDisabled()){
            sortingColumns = SortingColumns.distance
        }
    }

    /**
     * This when is an expression with no else branch, so it must cover every SortingColumns value;
     * adding a value makes this stop compiling until it is handled.
     */
    fun isAscending(): Boolean {
        return when(sortingColumns){
            SortingColumns.name -> ascendingName
            SortingColumns.number -> ascendingNumber
            SortingColumns.distance -> ascendingDistance
            SortingColumns.points -> ascendingPoints
            SortingColumns.icon -> ascendingIcons
        }
    }

    /**
     * Collects the arRemoteId of every stored waypoint that has one, then the arSolutionId of each
     * linked quest that has one, and passes all of them to UtilsVidinoti together with the
     * callback. Nothing is filtered by game state, and an id can appear twice.
     */
    fun loadARContent(callback: Callback?) {
        val remoteIds = ArrayList<String>()
        val allWaypointQuery = TabtourApp.getWaypointBox().query().notEqual(WaypointDB_.arRemoteId, "").build()
        val remoteIdsString = allWaypointQuery.property(WaypointDB_.arRemoteId).findStrings()
        remoteIds.addAll(remoteIdsString)

        val allWaypointQueryForQuest = TabtourApp.getWaypointBox().query {
            link(WaypointDB_.questDB).notEqual(QuestDB_.arSolutionId, "")
        }
        allWaypointQueryForQuest.forEach { waypoint ->
            val questDB = waypoint.quest
            if(questDB != null){
                remoteIds.add(questDB.arSolutionId)
            }
        }
        UtilsVidinoti.loadARContentWithRemoteIDs(remoteIds, callback)
    }

    /**
     * Built from getWaypointListForCheckInType, so hidden AR waypoints and the geloest or
     * versemmelt ones of inactive groups are included, in ascending number order; waypoints with
     * an empty remote id are left out.
     */
    fun getAvailableARCheckInIds(): ArrayList<String> {
        val list = getWaypointListForCheckInType(CheckInType.withAR)
        val ids = ArrayList<String>()
        for(waypoint in list){
            if(waypoint.getArRemoteId().isNotEmpty()){
                ids.add(waypoint.getArRemoteId())
            }
        }
        return ids
    }
}
