/*
 * Shows a team's own statistics in a three-page pager with tab buttons. On each resume it totals
 * points and task counts from the stored waypoint list, wires the tab buttons and a page-change
 * callback, and then asks the server for statistics. The adapter is built only in the reply's
 * callback, from the local totals plus the distance and name in the reply. The tab highlight and
 * the adapter's animation follow the selected page, whether it changes by swipe or by button, and
 * an error reply closes the screen.
 */
package com.caltelin.tabgame

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.dorvario.client.callbacks.CallbackResponse
import com.dorvario.client.responses.ErrorResponse
import com.google.gson.JsonObject
import com.caltelin.tabgame.activities.DefaultBackgroundActivity
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.StatisticsTeam
import com.caltelin.tabgame.preferences.EventPreference
import com.caltelin.tabgame.preferences.QuestListPreference
import com.caltelin.tabgame.response.StatisticsResponse
import com.caltelin.tabgame.system.UseCase
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController
import com.caltelin.tabgame.viewadapter.StatisticsSingleTeamAdapter

class StatisticsSingleTeam : DefaultBackgroundActivity() {
    /**
     * Stays null until the first server reply has been handled, so every use checks for null
     * first.
     */
    private var statisticsSingleTeamAdapter: StatisticsSingleTeamAdapter? = null
    /**
     * Filled in two steps: calculateStatistics sets the counts and points, and the server reply
     * sets distance and name. The same instance is reused across resumes.
     */
    private val myStatistic = StatisticsTeam()
    /**
     * Sum of the points of all listed waypoints, passed to the adapter as the upper bound for
     * points.
     */
    private var maxPoints = 0
    private var maxTasks = 0
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.statistics_single_team)
    }

    override fun onResume() {
        super.onResume()

        // Totals must be ready before sendRequest, because the reply's callback hands them to the
        // adapter.
        calculateStatistics()
        setUpButtons()
        // This runs on every resume; onPause removes the callback again, so one is registered.
        findViewById<ViewPager2>(R.id.statisticsPager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    setButtonPosition(position)
                }
            }.also { pageChangeCallback = it })
        sendRequest()
        // Non-null only once a reply has built the adapter, so on a later resume the highlight and
        // animation are reset to the first page.
        if (statisticsSingleTeamAdapter != null) {
            setButtonPosition(0)
        }
    }

    override fun onPause() {
        super.onPause()
        // Must pass the same object stored at registration, or the old listener would stay and
        // another would be added on the next resume.
        pageChangeCallback?.let { findViewById<ViewPager2>(R.id.statisticsPager).unregisterOnPageChangeCallback(it) }
    }

    override fun getActivityTitle(): String {
        return getString(R.string.activity_title_statistics)
    }

    override fun getVisibilityOfFooterForDefaultBranding(): Int {
        return View.VISIBLE
    }

    private fun calculateStatistics() {
        // These resets are needed because the fields outlive a resume and the loop only adds onto
        // them.
        maxPoints = 0
        maxTasks = 0
        myStatistic.correct = 0
        myStatistic.wrong = 0
        myStatistic.unfinished = 0
        myStatistic.points = 0

        // Example: waypoints worth 10 (geloest), 20 (versemmelt) and 5 (checked in, other status)
        // give maxPoints 35, maxTasks 3, points 10, correct 1, wrong 1, unfinished 1. A waypoint
        // with another status that is not checked in counts only toward the maxima.
        for (waypoint in QuestListPreference.getWaypointListForStatistic()) {
            maxPoints += waypoint.points
            maxTasks++

            if (waypoint.status == WaypointStatus.geloest) {
                myStatistic.correct++
                myStatistic.points += waypoint.points
            } else if (waypoint.status == WaypointStatus.versemmelt) myStatistic.wrong++
            else if (waypoint.isCheckedIn) myStatistic.unfinished++
        }
    }

    private fun setUpButtons() {
        // Punkte
        findViewById<TextView>(R.id.statisticsButtonPoints).text = EventPreference.getInstance()
            .getPointsName(this)
        findViewById<TextView>(R.id.statisticsButtonPoints).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Util.singleButtonVibration(view.context)
                // Pages 0, 1 and 2 match the cases in setButtonPosition, and changing the page
                // fires onPageSelected, which moves the highlight.
                findViewById<ViewPager2>(R.id.statisticsPager).currentItem = 0
            }
        })

        // Aufgaben
        findViewById<TextView>(R.id.statisticsButtonTasks).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Util.singleButtonVibration(view.context)
                findViewById<ViewPager2>(R.id.statisticsPager).currentItem = 1
            }
        })

        // Strecke
        findViewById<TextView>(R.id.statisticsButtonDistance).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Util.singleButtonVibration(view.context)
                findViewById<ViewPager2>(R.id.statisticsPager).currentItem = 2
            }
        })
    }

    private fun sendRequest() {
        object : SimpleServerRequestController<StatisticsResponse>(this@StatisticsSingleTeam,
            UseCase.STATISTICS_INFO, object : CallbackResponse<StatisticsResponse> {
            override fun call(response: StatisticsResponse?) {
                // Without team stats, the header and the distance and name keep their earlier
                // values, but the pager is still set up.
                if (response != null && response.teamStats != null) {
                    // The map is keyed by string, so the own team id is converted before the
                    // lookup. A missing team yields distance 0.0 and an empty name.
                    val team = response.teamStats[response.ownTeamId.toString()]

                    myStatistic.distance = if (team == null) 0.0 else team.distance
                    myStatistic.name = team?.name ?: ""

                    findViewById<TextView>(R.id.headerTitle).text = myStatistic.name
                }

                // A new adapter is created on every reply, so each resume replaces the pager's
                // adapter.
                setUpPager()
            }
        }) {
            override fun createResponse(jsonObject: JsonObject?): StatisticsResponse {
                return StatisticsResponse(jsonObject)
            }

            override fun onAfterError(errorResponse: ErrorResponse) {
                // Any error closes the screen instead of showing partial statistics.
                finish()
            }
        }.executeSimpleRequest()
    }

    private fun setUpPager() {
        // The current maxima are handed over at this moment. Later recalculation reaches the pager
        // only through the next reply.
        statisticsSingleTeamAdapter = StatisticsSingleTeamAdapter(this, myStatistic, maxPoints, maxTasks)
        findViewById<ViewPager2>(R.id.statisticsPager).adapter = statisticsSingleTeamAdapter
    }

    private fun setButtonPosition(position: Int) {
        // Any position other than 0 or 1 highlights the distance tab.
        when (position) {
            0 -> {
                findViewById<TextView>(R.id.statisticsButtonPoints)?.setBackgroundResource(R.color.statistics_single_tab_selected)
                findViewById<TextView>(R.id.statisticsButtonTasks)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonDistance)?.setBackgroundResource(R.color.transparent)
            }
            1 -> {
                findViewById<TextView>(R.id.statisticsButtonPoints)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonTasks)?.setBackgroundResource(R.color.statistics_single_tab_selected)
                findViewById<TextView>(R.id.statisticsButtonDistance)?.setBackgroundResource(R.color.transparent)
            }
            else -> {
                findViewById<TextView>(R.id.statisticsButtonPoints)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonTasks)?.setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.statisticsButtonDistance)?.setBackgroundResource(R.color.statistics_single_tab_selected)
            }
        }

        // Does nothing before the first reply, since the adapter is still null then.
        statisticsSingleTeamAdapter?.animate(position)
    }

    companion object {
        private val LOG_TAG = StatisticsSingleTeam::class.java.simpleName
    }
}
