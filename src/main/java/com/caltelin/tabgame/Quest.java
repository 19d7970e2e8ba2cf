/*
 * Screen for one waypoint, read by id from QuestListPreference. updateView is the single refresh
 * path, called from onResume, showWaypoint, the waypoint list callback and after solving. It picks
 * the check-in listener by check-in type and the solve listener by solution type. The waypoint id,
 * the kept quest listener and the time-up flag belong to the waypoint shown and are reset together
 * in showWaypoint. A quest with an answer time limit is counted down by DorvarioTimerManager
 * ticks, which reach updateTimer through onTimerTick.
 */
package com.caltelin.tabgame;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.download.SimpleDownloadListener;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.utils.UtilStorage;
import com.dorvario.pixcore.model.ImageData;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.listeners.ARQuestCheckInClickListener;
import com.caltelin.tabgame.listeners.BaseQuestClickListener;
import com.caltelin.tabgame.listeners.IBeaconCheckInClickListener;
import com.caltelin.tabgame.listeners.PWQuestCheckInClickListener;
import com.caltelin.tabgame.listeners.QRCodeQuestCheckInClickListener;
import com.caltelin.tabgame.listeners.QuestSolveARClickListener;
import com.caltelin.tabgame.listeners.QuestSolveMultipleChoiceClickListener;
import com.caltelin.tabgame.listeners.QuestSolvePhotoClickListener;
import com.caltelin.tabgame.listeners.QuestSolveQRClickListener;
import com.caltelin.tabgame.listeners.QuestSolveTextClickListener;
import com.caltelin.tabgame.listeners.QuestSolveVideoClickListener;
import com.caltelin.tabgame.listeners.QuestSolveVotingClickListener;
import com.caltelin.tabgame.listeners.StandardQuestCheckInClickListener;
import com.caltelin.tabgame.listeners.WaypointPassClickListener;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.MapFunctions;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.timer.DorvarioTimerManager;
import com.caltelin.tabgame.usecasecontroller.checkincontroller.CheckInController;
import com.caltelin.tabgame.views.QuestGalleryFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen of one waypoint: its header, text, pictures and sound. An active waypoint shows the check-in button for its
 * check-in type; once checked in, an info spot shows the button to pass it and a quest the button to solve it.
 * A finished waypoint offers the text after the answer.
 */
public class Quest extends DefaultBackgroundActivity implements IWaypointResponseCallback, View.OnClickListener {

	/**
	 * Intent extra with the waypoint to show; a missing extra gives 0.
	 */
	public static final String KEY_WAYPOINT_ID = "waypoint_id";

	/**
	 * Tag under which the gallery fragment is found again, also after the activity is recreated.
	 */
	private static final String GALLERY_FRAGMENT = "QUEST_GALLERY_FRAGMENT";

	/**
	 * Tag of the countdown timer registered for the answer time limit.
	 */
	private static final String QUEST_TIMER_TAG = "QUEST_TIMER_TAG";

	/**
	 * Speaks the texts of the waypoint; made when the user first asks for it.
	 */
	public Speech myTTS;

	/**
	 * updateView drops refreshes for any other id, so late callbacks for a waypoint left by
	 * previous/next change nothing.
	 */
	private int waypointId;

	/**
	 * Solves the quest of the waypoint shown; kept while it is shown, with whether its time to answer is up.
	 */
	private BaseQuestClickListener questListener;
	/**
	 * Makes sure the quest listener hears timeIsUp only once per waypoint shown; showWaypoint sets
	 * it back to false.
	 */
	private boolean timeIsUp;
	/**
	 * There is at most one player; the previous one is released before it is replaced, and again
	 * in onDestroy.
	 */
	private MediaPlayer soundPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quest);
		findViewById(R.id.quest_timer).setOnTouchListener(QuestTimerTouchListener.INSTANCE);
		// After recreation the fragment manager restores the gallery under its tag, so it is added
		// only on first creation. commitNow makes it findable by tag in the updateView that
		// showWaypoint runs next.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.quest_gallery_container, new QuestGalleryFragment(), GALLERY_FRAGMENT).commitNow();
		}
		showWaypoint(getIntent().getIntExtra(KEY_WAYPOINT_ID, 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Click listeners for navigation, sound, speech and after-answer text are set again each
		// time the screen resumes.
		for (int id : new int[]{R.id.quest_previous, R.id.quest_next, R.id.quest_sound, R.id.quest_speak, R.id.quest_after_answer}) {
			findViewById(id).setOnClickListener(this);
		}
		// Registers this screen so onWaypointListRetrieved refreshes it when the list arrives.
		setWaypointListResponseClb(this);
		// The waypoint may have changed while the screen was paused, for example solved in another
		// screen.
		updateView(waypointId, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets back the fixed timer interval that updateTimer raised to one second.
		DorvarioTimerManager.INSTANCE.setFixedIntervalForTimer(0);
	}

	@Override
	protected void onDestroy() {
		if (myTTS != null) {
			myTTS.tts.shutdown();
		}
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Shows the waypoint. One whose code was scanned to open it counts as checked in, which is sent to the server.
	 */
	private void showWaypoint(int waypointId) {
		this.waypointId = waypointId;
		// A new waypoint must not reuse the solve listener or the time-up flag of the previous
		// one; createSolveListener and updateTimer start again from null and false.
		questListener = null;
		timeIsUp = false;
		WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
		// A waypoint opened by scanning its code is marked as QR check-in done but not yet checked
		// in. Only an active one is checked in here, and a failure is shown as an error alert.
		if (waypoint != null && waypoint.getStatus() == WaypointStatus.aktiv && waypoint.isQrCheckInDone() && !waypoint.isCheckedIn()) {
			try {
				new CheckInController(this, waypointId).execute();
			} catch (UseCaseControllerException e) {
				Util.showErrorAlert(e, this);
			}
		}
		// Runs at once, without waiting for the check-in. updateView already counts a done QR
		// check-in as checked in.
		updateView(waypointId, false);
	}

	/**
	 * Refreshes the view if it shows this waypoint.
	 *
	 * @param checkedIn the waypoint has just been checked in
	 */
	public void updateView(int waypointId, boolean checkedIn) {
		WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
		// Stale refreshes for another waypoint, or for one missing from the list, leave the view
		// untouched.
		if (waypointId != this.waypointId || waypoint == null) {
			return;
		}
		// Any of three sources makes the view show the checked-in stage: the caller's flag, the
		// stored check-in, or a done QR check-in.
		checkedIn = checkedIn || waypoint.isCheckedIn() || waypoint.isQrCheckInDone();
		boolean active = waypoint.getStatus() == WaypointStatus.aktiv;
		QuestDB quest = getQuest(waypoint);
		EventPreference eventPreference = EventPreference.getInstance();
		EventResponse event = eventPreference.getEventResponse(this);

		findViewById(R.id.quest_header).setVisibility(eventPreference.shouldShowQuestDetailHeader(this, event) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.quest_points)).setText(waypoint.getPoints() + " " + eventPreference.getPointsName(this));
		((TextView) findViewById(R.id.quest_title)).setText(waypoint.getTitle());
		((TextView) findViewById(R.id.quest_text)).setText(Util.removeHtmlTags(getDescription(waypoint)));
		TextView task = findViewById(R.id.quest_task);
		// Only a quest has a task, and it is shown only after check-in; an info spot never shows
		// one.
		task.setVisibility(quest != null && checkedIn ? View.VISIBLE : View.GONE);
		task.setText(quest != null ? Util.removeHtmlTags(quest.getTask()) : "");
		QuestGalleryFragment gallery = (QuestGalleryFragment) getSupportFragmentManager().findFragmentByTag(GALLERY_FRAGMENT);
		if (gallery != null) {
			gallery.updateGallery(waypointId, checkedIn, waypoint);
		}
		// Which sounds count depends on the stage, so the sound button can appear only after
		// check-in.
		findViewById(R.id.quest_sound).setVisibility(getSounds(waypoint, checkedIn).isEmpty() ? View.GONE : View.VISIBLE);

		Button checkIn = findViewById(R.id.quest_checkin);
		checkIn.setVisibility(active && !checkedIn ? View.VISIBLE : View.GONE);
		checkIn.setText(eventPreference.getCustomTaskCheckIn(this, event));
		// When the button is hidden its listener is removed, so an invisible button does nothing.
		checkIn.setOnClickListener(active && !checkedIn ? createCheckInListener(waypoint) : null);

		Button solve = findViewById(R.id.quest_solve);
		// The solve button's visibility follows whether a listener was made: it shows only on an
		// active, checked-in waypoint. Its text is "pass" for an info spot and "solve" for a
		// quest.
		View.OnClickListener solveListener = active && checkedIn ? createSolveListener(waypoint) : null;
		solve.setVisibility(solveListener != null ? View.VISIBLE : View.GONE);
		solve.setText(quest == null ? eventPreference.getCustomTaskPass(this, event) : eventPreference.getCustomTaskSolve(this, event));
		solve.setOnClickListener(solveListener);
		// Must come after createSolveListener, because the timer runs only when questListener is
		// set. An info spot leaves questListener null and never shows a timer.
		updateTimer(waypoint);

		Button afterAnswer = findViewById(R.id.quest_after_answer);
		// The after-answer button appears only once the waypoint is no longer active and has text
		// for its outcome.
		afterAnswer.setVisibility(!active && !getAfterAnswer(waypoint).isEmpty() ? View.VISIBLE : View.GONE);
		afterAnswer.setText(eventPreference.getCustomTaskAAC(this, event));

		TextView title = findViewById(com.caltelin.tabtracks.R.id.headerTitle);
		if (title != null) {
			title.setText(getActivityTitle());
		}
	}

	/**
	 * Shows the new state of the waypoint once it was solved.
	 */
	public void updateViewAfterSolving(int solvedWaypointId) {
		updateView(solvedWaypointId, false);
	}

	private View.OnClickListener createCheckInListener(final WaypointDB waypoint) {
		switch (waypoint.getCheckInType()) {
			case withQR:
				return new QRCodeQuestCheckInClickListener(waypointId, this);
			case withPassword:
				return new PWQuestCheckInClickListener(waypointId, this);
			case withAR:
				return new ARQuestCheckInClickListener(waypointId, this);
			case withIBeacon:
				return new IBeaconCheckInClickListener(waypointId, this);
			// A GPS check-in wraps the standard listener. The range is tested at each click, and
			// when the player is too far the alert shows the current range.
			case withGPS:
				// the position is checked at the moment of the click
				final StandardQuestCheckInClickListener inRange = new StandardQuestCheckInClickListener(waypointId, this);
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MapFunctions.isInRangeForCheckin(waypoint)) {
							inRange.onClick(v);
						} else {
							Util.showAlertOkayWithoutTitle(Quest.this, String.format(getString(R.string.quest_too_far), waypoint.getCurrentRange(false)));
						}
					}
				};
			// Any other check-in type uses the standard check-in.
			default:
				return new StandardQuestCheckInClickListener(waypointId, this);
		}
	}

	/**
	 * @return the listener that passes an info spot or solves the quest of its type
	 */
	private View.OnClickListener createSolveListener(WaypointDB waypoint) {
		// An info spot gets a new pass listener on each refresh; it is never kept in
		// questListener.
		if (getQuest(waypoint) == null) {
			return new WaypointPassClickListener(waypointId, this);
		}
		// The quest listener is made once per waypoint and reused on every refresh, so the
		// listener the timer later tells is the one the button uses.
		if (questListener == null) {
			switch (waypoint.getQuest().getLsgType()) {
				case multipleChoice:
					questListener = new QuestSolveMultipleChoiceClickListener(waypointId, this);
					break;
				case voting:
					questListener = new QuestSolveVotingClickListener(waypointId, this);
					break;
				case qr:
					questListener = new QuestSolveQRClickListener(waypointId, this);
					break;
				case ar:
					questListener = new QuestSolveARClickListener(waypointId, this);
					break;
				case foto:
					questListener = new QuestSolvePhotoClickListener(waypointId, this);
					break;
				case video:
					questListener = new QuestSolveVideoClickListener(waypointId, this);
					break;
				// Text answers, and any solution type not listed above, use the text listener.
				default:
					questListener = new QuestSolveTextClickListener(waypointId, this);
			}
		}
		return questListener;
	}

	@Override
	public void onTimerTick() {
		super.onTimerTick();
		// Each tick reads the waypoint again, so a status change such as solving stops the timer
		// display.
		updateTimer(QuestListPreference.INSTANCE.getWaypoint(waypointId));
	}

	/**
	 * Shows the time left to answer a quest with a time limit, counted from the check-in; once it has run out, the
	 * quest's listener is told.
	 */
	private void updateTimer(WaypointDB waypoint) {
		TextView timer = findViewById(R.id.quest_timer);
		// The timer runs only for the waypoint shown, while it is active and checked in, has a
		// solve listener and a positive time limit in seconds.
		boolean running = questListener != null && waypoint != null && waypoint.getWaypointId() == waypointId
				&& waypoint.getStatus() == WaypointStatus.aktiv && waypoint.isCheckedIn() && waypoint.getAnswerTimeLimit() > 0;
		timer.setVisibility(running ? View.VISIBLE : View.GONE);
		if (!running) {
			return;
		}
		// The limit is in seconds and the timestamps in milliseconds. For example, check-in
		// 1,000,000 with a 90-second limit gives an end of 1,090,000; at server time 1,030,000 the
		// time left is 60,000.
		long end = waypoint.getCheckInTimeStamp() + waypoint.getAnswerTimeLimit() * 1000L;
		long left = Math.max(0, end - EventPreference.getInstance().getCurrentServerTimeStamp(this));
		// Minutes have no upper bound and seconds are padded to two digits: 60,000 ms gives
		// "1:00", 59,500 gives "0:59", and past the end the clamp to zero gives "0:00".
		timer.setText(String.format(Locale.ROOT, "%d:%02d", left / 60000, left / 1000 % 60));
		if (left > 0) {
			// a tick each second, and one at the end
			DorvarioTimerManager.INSTANCE.setFixedIntervalForTimer(1000);
			DorvarioTimerManager.INSTANCE.addCountDownTimer(QUEST_TIMER_TAG, end, true);
		} else if (!timeIsUp) {
			timeIsUp = true;
			questListener.timeIsUp();
		}
	}

	@Override
	public void onClick(View v) {
		Util.singleButtonVibration(this);
		if (v.getId() == R.id.quest_previous) {
			// The previous and next ids come from the list preference, and showWaypoint resets the
			// per-waypoint state.
			showWaypoint(QuestListPreference.INSTANCE.getPreviousWaypointId(waypointId));
		} else if (v.getId() == R.id.quest_next) {
			showWaypoint(QuestListPreference.INSTANCE.getNextWaypointId(waypointId));
		} else if (v.getId() == R.id.quest_sound) {
			playSound();
		} else if (v.getId() == R.id.quest_speak) {
			// Speech is created on the first tap. Once it reports successful setup, speaking is
			// started on the UI thread; later taps start it directly.
			if (myTTS == null) {
				myTTS = new Speech(this, new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							runOnUiThread(new StartUpTtsRunnable(Quest.this));
						}
					}
				});
			} else {
				new StartUpTtsRunnable(this).run();
			}
		} else if (v.getId() == R.id.quest_after_answer) {
			WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
			// The after-answer text depends on whether the waypoint ended as versemmelt.
			Util.showAfterAnswerText(waypointId, waypoint != null && waypoint.getStatus() == WaypointStatus.versemmelt);
		}
	}

	/**
	 * Speaks the texts shown.
	 */
	public void textToSpeech() {
		WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
		// Does nothing before Speech exists or when the waypoint is no longer in the list.
		if (myTTS == null || waypoint == null) {
			return;
		}
		TextView task = findViewById(R.id.quest_task);
		String text = waypoint.getTitle() + ". " + Util.removeHtmlTags(getDescription(waypoint));
		// The task is spoken only when it is visible, that is, for a checked-in quest. QUEUE_FLUSH
		// cuts off anything still being spoken.
		if (task.getVisibility() == View.VISIBLE) {
			text += " " + task.getText();
		}
		myTTS.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "quest_" + waypointId);
	}

	/**
	 * Plays the first sound of the waypoint, downloading it first when it is not stored yet.
	 */
	private void playSound() {
		WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
		// Picks the stage by the same rule as updateView, so the sound played matches the button
		// shown.
		ArrayList<String> sounds = waypoint == null ? new ArrayList<String>() : getSounds(waypoint, waypoint.isCheckedIn() || waypoint.isQrCheckInDone());
		if (sounds.isEmpty()) {
			return;
		}
		final ImageData sound = new ImageData();
		sound.setFilePath(UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL);
		sound.setFileName(sounds.get(0));
		sound.setFileUrl(QuestListPreference.INSTANCE.getBaseUrl(this));
		// A file already in the private directory plays at once; otherwise it is downloaded there
		// first and played when the download reports it has finished.
		if (new File(sound.absoluteFilePath()).exists()) {
			startSound(sound.absoluteFilePath());
			return;
		}
		RequestClient.INSTANCE.downloadFile(UseCase.GET_VIDEO_FILE, new QuestSoundServerFile(sound), new SimpleDownloadListener() {
			@Override
			public void onDownloadFinished(int countDownloaded) {
				startSound(sound.absoluteFilePath());
			}
		}, true);
	}

	private void startSound(String path) {
		// The old player is released before a new one is made, so a second tap restarts the sound
		// instead of overlapping it.
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		soundPlayer = MediaPlayer.create(this, Uri.fromFile(new File(path)));
		// MediaPlayer.create returns null when the file cannot be played, and then nothing starts.
		if (soundPlayer != null) {
			soundPlayer.start();
		}
	}

	/**
	 * @return the quest of the waypoint, null for an info spot
	 */
	private static QuestDB getQuest(WaypointDB waypoint) {
		// A quest id of 0 marks an info spot, which has no quest.
		return waypoint.getQuestId() == 0 ? null : waypoint.getQuest();
	}

	private static String getDescription(WaypointDB waypoint) {
		QuestDB quest = getQuest(waypoint);
		// A quest's description follows the waypoint's own text, separated by a space.
		return quest == null ? waypoint.getText() : waypoint.getText() + " " + quest.getDescription();
	}

	private static ArrayList<String> getSounds(WaypointDB waypoint, boolean checkedIn) {
		QuestDB quest = getQuest(waypoint);
		if (quest == null) {
			return waypoint.getDescriptionSound();
		}
		// A quest plays its task sound after check-in and its description sound before.
		return checkedIn ? quest.getTaskSound() : quest.getDescriptionSound();
	}

	private static String getAfterAnswer(WaypointDB waypoint) {
		QuestDB quest = getQuest(waypoint);
		if (quest == null) {
			return waypoint.getAfterAnswer();
		}
		// A quest has separate texts for a versemmelt outcome and any other outcome; an info spot
		// has one text.
		return waypoint.getStatus() == WaypointStatus.versemmelt ? quest.getAfterAnswerWrong() : quest.getAfterAnswerRight();
	}

	@Override
	public void onWaypointListRetrieved() {
		updateView(waypointId, false);
	}

	@Override
	public void errorRetrievingWaypointList(ErrorResponse errorResponse) {
	}

	/**
	 * @return the task name and number of the waypoint
	 */
	@Override
	protected String getActivityTitle() {
		WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
		String taskName = EventPreference.getInstance().getCustomTaskName(this, null);
		// With the waypoint known, the title combines the task name and the waypoint number
		// through a format string; otherwise it is the task name alone.
		return waypoint == null ? taskName : String.format(getString(R.string.quest_tabspot), taskName, waypoint.getWegpunktNummer());
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}

	/**
	 * Text-to-speech whose language can be set with a yes/no answer.
	 */
	public static class Speech {

		/**
		 * Quest reaches this field directly to speak and to shut it down.
		 */
		private final TextToSpeech tts;

		Speech(Context context, TextToSpeech.OnInitListener listener) {
			tts = new TextToSpeech(context, listener);
		}

		/**
		 * @return false when the language is not available
		 */
		public boolean setLanguage(Locale locale) {
			// TextToSpeech returns 0 or more when the language, its country or its variant is
			// available, and a negative code when data is missing or the language is not
			// supported.
			return tts.setLanguage(locale) >= TextToSpeech.LANG_AVAILABLE;
		}
	}
}
