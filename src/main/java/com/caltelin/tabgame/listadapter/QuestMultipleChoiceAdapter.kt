/*
 * Presents a quest's answer options as checkable rows and limits how many may be ticked. At
 * construction, when the waypoint has a quest, each solution string becomes a QuizMultipleChoice
 * and maxVotes is derived, capped to the option count when exactVotes is set. While the waypoint
 * is active, a click on a row or its checkbox changes the option's checked flag and undoes any
 * tick beyond maxVotes. It then invokes the callback. isEmpty and missingVotesString tell the
 * caller whether the selection is acceptable and which message to show, and getUserAnswer collects
 * the names of the ticked options.
 */
package com.caltelin.tabgame.listadapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvario.core.callbacks.Callback
import com.caltelin.tabgame.R
import com.caltelin.tabgame.enums.WaypointStatus
import com.caltelin.tabgame.model.QuestDB
import com.caltelin.tabgame.model.QuizMultipleChoice
import com.caltelin.tabgame.model.WaypointDB
import com.caltelin.tabgame.system.Util

import java.util.LinkedList

class QuestMultipleChoiceAdapter (context: Context, waypoint: WaypointDB, callback: Callback) : AbstractSolveAdapter<QuestMultipleChoiceAdapter.ViewHolder>(context, waypoint, callback) {

    companion object {
        private val LOG_TAG = QuestMultipleChoiceAdapter::class.java.name

    }

    /**
     * Stays empty when the waypoint has no quest. Adapter positions index into it in the order of
     * quest.solutions.
     */
    private var solutions: ArrayList<QuizMultipleChoice>

    init {
        solutions = ArrayList<QuizMultipleChoice>()
        if (waypoint.quest != null) {
            val quest: QuestDB = waypoint.quest!!

            exactVotes = quest.exactVotes
            // Must run before initMaxVotes, which returns 0 for an empty list.
            initSolutions()
            maxVotes = initMaxVotes()

        }
    }

    inner class ViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView), View.OnClickListener {
        var textView: TextView = itemLayoutView.findViewById(R.id.row_text_view)
        var checkBox: CheckBox = itemLayoutView.findViewById(R.id.row_checkbox)

        init {
            itemLayoutView.setOnClickListener(this)
            checkBox.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // On an inactive waypoint the click gives no vibration, changes no model state and
            // skips the callback.
            if (waypoint!!.getStatus() === WaypointStatus.aktiv) {
                Util.singleButtonVibration(context)

                // getItem returns null for NO_POSITION or a position at or past the end, so a
                // click on a stale row changes nothing.
                val solution: QuizMultipleChoice? = getItem(adapterPosition)
                // A CheckBox has already toggled itself when its click listener runs, so the model
                // copies the box's new state.
                if (v.id == R.id.row_checkbox && v is CheckBox) {
                    if (solution != null) {
                        solution.isChecked = checkBox.isChecked()
                    }
                } else if (v.id == R.id.row_mc) {
                    if (solution != null) {
                        solution.toggleChecked()
                        checkBox.setChecked(solution.isChecked)
                    }
                }

                // For example, with maxVotes 2 a third tick gives 2 - 3 = -1, so that tick is
                // undone and a toast is shown.
                val difference = differenceCurrentAndMaxVotes

                // wenn mehr checkboxen angekreuzt werden können als vorgesehen,
                // das Häkchen rückgängig machen & Toast anzeigen
                if (difference < 0 && solution != null) {
                    solution.isChecked = false
                    checkBox.setChecked(false)
                    val errorText = context.getString(R.string.solve_mc_full)
                    showToast(errorText)
                }

                // Called on every click while the waypoint is active, including one whose tick was
                // just undone.
                callback!!.call()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.listitem_quest_mc, viewGroup, false)
        return ViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val solution = solutions[position]
        viewHolder.textView.setText(solution.name)
        viewHolder.checkBox.setChecked(solution.isChecked)
    }

    override fun getItemCount(): Int = solutions.size

    private fun getItem(position: Int): QuizMultipleChoice? {
        // Guards both NO_POSITION (-1) and indexes past the end.
        return if (position >= 0 && position < itemCount) solutions[position] else null
    }

    /**
     * True means the selection is not acceptable. With exactVotes and maxVotes 3, two ticks give
     * true. Without exactVotes, or when maxVotes is 0, only zero ticks count as empty.
     */
    fun isEmpty(): Boolean {
        //Frage ohne Antworten:
        if (solutions.isEmpty()) {
            return true
        }
        return if (exactVotes && maxVotes > 0) {
                currentVotes != maxVotes
            } else currentVotes <= 0 //generell: nicht weniger als 1 checked
    }

    /**
     * Names are returned in option order, not in the order they were ticked.
     */
    fun getUserAnswer (): LinkedList<String> {

            val userAnswer  = LinkedList<String>()

            for (element in solutions){
                if(element.isChecked){
                    userAnswer.add(element.name)
                }
            }

        return userAnswer
    }


    /**
     * Empty when isEmpty is false. With exactVotes and maxVotes 3, one tick gives difference 2 and
     * the plural message. Without exactVotes, or with maxVotes 0, difference is 1.
     */
    val missingVotesString: String
        get() {
            val itIsEmpty = isEmpty()
            var errorMessage = ""

            if (itIsEmpty) {
                val difference = if (exactVotes && maxVotes != 0) maxVotes - currentVotes else 1
                if (difference == 0) {
                    Log.e(LOG_TAG, "the difference between maxVotes - current votes should not be 0!")
                } else if (!exactVotes) {
                    errorMessage = context.getString(R.string.solve_mc_empty)
                } else if (maxVotes == 1) {
                    errorMessage = context.getString(R.string.solve_mc_missing_answer_exact)
                } else {
                    errorMessage = if (difference == 1) {
                        String.format(context.getString(R.string.solve_mc_missing_answer), difference)
                    } else {
                        String.format(context.getString(R.string.solve_mc_missing_answers), difference)
                    }
                }

            }
            return errorMessage
        }

    /**
     * Recounted from the checked flags on every read rather than stored.
     */
    private val currentVotes: Int
        get() {
            var votes = 0

            val size = itemCount
            for (i in 0 until size) {
                val solution = getItem(i)
                if (solution != null && solution.isChecked) {
                    votes++
                }
            }

            return votes
        }

    private fun initSolutions() {
        solutions = ArrayList()

        val solutionStrings = waypoint!!.quest!!.solutions
        for (item in solutionStrings) {
            val solution = QuizMultipleChoice(item)
            solutions.add(solution)
        }
    }

    /**
     * With exactVotes, a quest maxVotes above the option count is capped: for example, 5 with 3
     * options gives 3. Otherwise the quest value is used as is, and 0 means no limit.
     */
    private fun initMaxVotes(): Int {
        if (solutions.isEmpty()) {
            return 0
        }

        var max: Int
        if (waypoint!!.quest!!.exactVotes) {
            max = waypoint!!.quest!!.maxVotes
            if (max != 0 && max > solutions.size) {
                max = solutions.size
            }
        } else {
            max = waypoint!!.quest!!.maxVotes
        }
        return max
    }

    private val differenceCurrentAndMaxVotes: Int
        get() {
            // When maxVotes is 0 or less, this stays 5, which is positive, so the click handler
            // never undoes a tick.
            var difference = 5

            if (maxVotes > 0) {
                difference = maxVotes - currentVotes
            }

            return difference
        }
}
