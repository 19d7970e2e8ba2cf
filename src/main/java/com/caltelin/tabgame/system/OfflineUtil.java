package com.caltelin.tabgame.system;

import android.content.Context;

import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Solves waypoints on the device while the solve request waits in the offline queue.
 */
public class OfflineUtil {

	/**
	 * Evaluates the user input stored in the waypoint's quest and sets status, tries and check-out time. A waypoint
	 * without quest or without correct answers (info, photo, video, voting) counts as solved. A quest with options
	 * is solved when exactly the correct options are chosen, a text quest when every answer is a correct one. A
	 * wrong answer uses up a try; after the last try the waypoint has failed, with tries below zero it may be tried
	 * again without limit.
	 *
	 * @return a message for the user, "" when the usual feedback applies
	 */
	public static String solveQuest(Context context, WaypointDB waypoint, String checkTime) {
		if (waypoint == null) {
			return "";
		}
		// The check-out time is set on every outcome, including a wrong answer.
		waypoint.setQuestCheckOutDate(checkTime);
		QuestDB quest = waypoint.getQuest();
		// A quest without correct answers cannot be answered wrongly, so it counts as solved.
		if (quest == null || quest.getSolutionsCorrect() == null || quest.getSolutionsCorrect().isEmpty()
				|| isCorrect(quest)) {
			waypoint.setStatus(WaypointStatus.geloest);
		} else if (waypoint.getTries() > 0) {
			waypoint.setTries(waypoint.getTries() - 1);
			if (waypoint.getTries() == 0) {
				waypoint.setStatus(WaypointStatus.versemmelt);
			}
		}
		return "";
	}

	private static boolean isCorrect(QuestDB quest) {
		Set<String> correct = normalized(quest.getSolutionsCorrect());
		Set<String> input = normalized(quest.getUserInput());
		// With options, the choice must match exactly: correct {a, b} with input {a} is wrong.
		if (quest.getSolutions() != null && !quest.getSolutions().isEmpty()) {
			return correct.equals(input);
		}
		// An empty answer is never right. For example, " Paris " matches the correct answer
		// "paris".
		return !input.isEmpty() && correct.containsAll(input);
	}

	private static Set<String> normalized(ArrayList<String> answers) {
		Set<String> result = new HashSet<>();
		if (answers != null) {
			for (String answer : answers) {
				if (answer != null && !answer.trim().isEmpty()) {
					// Trimming and lower-casing make case and spaces irrelevant, and Locale.ROOT
					// keeps "I" from becoming a dotless "ı" in Turkish. Blank answers are dropped
					// and duplicates collapse.
					result.add(answer.trim().toLowerCase(Locale.ROOT));
				}
			}
		}
		return result;
	}
}
