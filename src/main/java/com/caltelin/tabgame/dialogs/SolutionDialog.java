/*
 * Shows a dialog whose content is chosen by the type of the waypoint quest, and passes the answer
 * to a callback. setInitParams must run before the dialog is created, because onCreateDialog reads
 * the activity and the waypoint. onCreateDialog rebuilds the fields multipleChoice and votes, and
 * these decide where answer() and missingAnswer() read from. They use the multiple choice adapter
 * if one is set, else the vote list if it is not empty, else the text field. The send button goes
 * through submit, QR answers arrive in onActivityResult, and every path ends in send, which
 * dismisses the dialog and calls the callback.
 */
package com.caltelin.tabgame.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.listadapter.QuestMultipleChoiceAdapter;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.QuestVoting;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.dorvario.core.callbacks.CallbackAny;
import com.dorvario.vidinoti.UtilsVidinoti;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes the answer to the quest of a waypoint as its type asks: a text, a scanned QR code, the checked options of a
 * multiple choice quest or the marks of a voting. The answer goes to the callback as a list of solutions; votes of
 * thumbs and smileys as "option(marks)", of stars as "option(marks/5)".
 */
public class SolutionDialog extends DialogFragment {

	private Activity activity;
	private WaypointDB waypoint;
	private CallbackAny<LinkedList<String>> callback;
	/**
	 * Set by the first timeIsUp call; from then on, further calls only show a toast.
	 */
	private boolean timeIsUp = false;

	private EditText text;
	private QuestMultipleChoiceAdapter multipleChoice;
	/**
	 * One entry per voting option, added by addVote; it is filled only for voting quests that have
	 * a voting type.
	 */
	private final List<QuestVoting> votes = new ArrayList<>();

	public void setInitParams(Activity activity, WaypointDB waypoint, CallbackAny<LinkedList<String>> callback) {
		this.activity = activity;
		this.waypoint = waypoint;
		this.callback = callback;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// the list of waypoints may have been loaded anew since
		waypoint = QuestListPreference.INSTANCE.getWaypoint(waypoint.getWaypointId());
		QuestDB quest = waypoint.getQuest();
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_solution, null);
		text = view.findViewById(R.id.solution_text);
		// These are reset because onCreateDialog can run again, so state from an earlier view
		// never feeds answer().
		multipleChoice = null;
		votes.clear();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(quest.getName()).setView(view)
				.setNegativeButton(R.string.cancel, null);
		// QR quests get no send button; the scanner is started from this fragment, so its result
		// arrives in onActivityResult here.
		if (quest.getLsgType() == QuestType.qr) {
			// the scan is the answer
			text.setVisibility(View.GONE);
			View scan = view.findViewById(R.id.solution_scan);
			scan.setVisibility(View.VISIBLE);
			scan.setOnClickListener(v -> UtilsVidinoti.INSTANCE.startQRScanner(this));
		} else {
			// With a null listener AlertDialog would just close; onStart replaces the button's
			// listener so that submit decides whether to close.
			builder.setPositiveButton(R.string.send, null);
		}
		if (quest.getLsgType() == QuestType.multipleChoice) {
			text.setVisibility(View.GONE);
			multipleChoice = new QuestMultipleChoiceAdapter(activity, waypoint, () -> { });
			RecyclerView list = view.findViewById(R.id.solution_list);
			list.setLayoutManager(new LinearLayoutManager(activity));
			list.setAdapter(multipleChoice);
			list.setVisibility(View.VISIBLE);
		} else if (quest.getLsgType() == QuestType.voting && quest.getVotingType() != null) {
			text.setVisibility(View.GONE);
			for (String option : quest.getSolutions()) {
				addVote((LinearLayout) view.findViewById(R.id.solution_votes), option, quest);
			}
		}
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// the answer is checked before the dialog closes
		((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> submit());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty code means nothing was scanned, and the dialog then stays open.
		String code = UtilsVidinoti.INSTANCE.handleQRResult(requestCode, resultCode, data);
		if (!code.isEmpty()) {
			send(new LinkedList<>(Collections.singletonList(code)));
		}
	}

	/**
	 * The time to answer is over: the answer given so far is sent, once. Later calls only say so.
	 */
	public void timeIsUp() {
		if (timeIsUp) {
			Toast.makeText(activity, R.string.solve_time_is_up, Toast.LENGTH_SHORT).show();
			return;
		}
		timeIsUp = true;
		// If the dialog is not showing, the callback gets null instead of an answer.
		send(getDialog() != null && getDialog().isShowing() ? answer() : null);
	}

	private void submit() {
		String missing = missingAnswer();
		if (missing.isEmpty()) {
			send(answer());
		} else {
			Toast.makeText(activity, missing, Toast.LENGTH_SHORT).show();
		}
	}

	private void send(LinkedList<String> answer) {
		// The callback is called whether or not the dialog was showing.
		if (getDialog() != null && getDialog().isShowing()) {
			dismiss();
		}
		callback.call(answer);
	}

	private LinkedList<String> answer() {
		LinkedList<String> answer = new LinkedList<>();
		if (multipleChoice != null) {
			// The adapter's own list is returned, and the local list is left unused.
			return multipleChoice.getUserAnswer();
		} else if (!votes.isEmpty()) {
			for (QuestVoting vote : votes) {
				// Options with no votes are left out; for example a Stars option with 4 marks
				// becomes "Name(4/5)".
				if (vote.getVotes() > 0) {
					switch (vote.getType()) {
						case MC: answer.add(vote.getName()); break;
						case Stars: answer.add(vote.getName() + "(" + vote.getMarks() + "/5)"); break;
						default: answer.add(vote.getName() + "(" + vote.getMarks() + ")");
					}
				}
			}
		} else {
			// A text answer is a one-element list holding the trimmed text, which may be empty.
			answer.add(text.getText().toString().trim());
		}
		return answer;
	}

	/**
	 * @return what is missing for a valid answer, "" when nothing is
	 */
	private String missingAnswer() {
		if (multipleChoice != null) {
			return multipleChoice.getMissingVotesString();
		}
		if (votes.isEmpty()) {
			return "";
		}
		// For example, votes of 1, 0 and 1 with maxVotes 1 give a count of 2 > 1, so the
		// solve_mc_full message with 1 is returned; a maxVotes of 0 or less means there is no
		// upper limit.
		int count = 0;
		for (QuestVoting vote : votes) {
			count += vote.getVotes();
		}
		int maxVotes = waypoint.getQuest().getMaxVotes();
		if (count == 0) {
			return activity.getString(R.string.solve_mc_empty);
		}
		return maxVotes > 0 && count > maxVotes ? String.format(activity.getString(R.string.solve_mc_full), maxVotes) : "";
	}

	/**
	 * Adds the row of one option: a check box (multiple choice), a thumb that turns up and down, three smileys or
	 * five stars.
	 */
	private void addVote(LinearLayout rows, String option, QuestDB quest) {
		final QuestVoting vote = new QuestVoting(option);
		// Each vote takes the quest's voting type, and the switch below picks its widget from it.
		vote.setType(quest.getVotingType());
		votes.add(vote);
		LinearLayout row = new LinearLayout(activity);
		TextView name = new TextView(activity);
		name.setText(option);
		// Width 0 with weight 1 lets the name fill the remaining space, which pushes the widgets
		// to the end of the row.
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		switch (vote.getType()) {
			case MC:
				CheckBox box = new CheckBox(activity);
				box.setOnCheckedChangeListener((b, checked) -> vote.setChecked(checked));
				row.addView(box);
				break;
			case Thumbs:
				final ImageView thumb = new ImageView(activity);
				thumb.setImageDrawable(vote.getDrawableByVote(activity));
				thumb.setOnClickListener(v -> {
					vote.addMark();
					thumb.setImageDrawable(vote.getDrawableByVote(activity));
				});
				row.addView(thumb);
				break;
			case Smileys:
				final ImageView[] smileys = new ImageView[3];
				for (int i = 0; i < 3; i++) {
					// The smileys stand for marks 1 to 3; a tap sets the mark and redraws all
					// three so the row shows the current choice.
					final int mark = i + 1;
					smileys[i] = new ImageView(activity);
					smileys[i].setImageDrawable(vote.getSmileyDrawableByVote(activity, mark));
					smileys[i].setOnClickListener(v -> {
						vote.setMarks(mark);
						for (int j = 0; j < 3; j++) {
							smileys[j].setImageDrawable(vote.getSmileyDrawableByVote(activity, j + 1));
						}
					});
					row.addView(smileys[i]);
				}
				break;
			case Stars:
				RatingBar stars = new RatingBar(activity);
				stars.setNumStars(5);
				// A step of 1 keeps the rating whole, so the int cast loses nothing.
				stars.setStepSize(1);
				stars.setOnRatingBarChangeListener((bar, rating, fromUser) -> vote.setMarks((int) rating));
				row.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				break;
		}
		rows.addView(row);
	}
}
