/*
 * Drives the waypoint screen from check-in to each kind of answer: text, multiple choice, votes,
 * QR code, AR target, photo, video and timeout. It also covers the point limit and the combat spot
 * rule. open builds Quest for a waypoint id. checkIn taps check-in and waits for the solve button.
 * solutionDialog and answer open and fill the answer dialog. resultAfter waits for the next dialog
 * other than a progress dialog. Dialogs are found through ShadowAlertDialog's latest dialog, so
 * the helpers must run in this order. The RequestClient queue is shared, and tests stop and start
 * it to control when requests leave.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.listeners.QuestSolveTextClickListener;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.usecasecontroller.solvecontroller.SolveTextController;
import com.caltelin.tabgame.system.UseCase;
import com.dorvario.camera.OpenCamera;
import com.dorvario.client.RequestClient;
import com.dorvario.vidinoti.ARActivity;
import com.google.gson.JsonParser;
import com.vidinoti.android.vdarsdk.VDARSDKController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Answering the tasks on the waypoint screen after the check-in. The stand-in's "Schlossrallye" (event 5) syncs at
 * once, so its server judges each answer; the "Altstadt-Rallye" (event 2) sends answers through the offline queue and
 * the app judges them itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SolveTest extends WaypointScreens {

	/**
	 * The waypoint id goes in Quest's KEY_WAYPOINT_ID extra. The host from WaypointScreens serves
	 * as the intent's context.
	 */
	private Quest open(int waypointId) {
		return Robolectric.buildActivity(Quest.class, new Intent(host, Quest.class).putExtra(Quest.KEY_WAYPOINT_ID, waypointId)).setup().get();
	}

	/** Opens the waypoint and checks in; returns once its task can be solved. */
	private Quest checkIn(int waypointId) throws Exception {
		Quest quest = open(waypointId);
		quest.findViewById(R.id.quest_checkin).performClick();
		// The solve button becomes visible only after a successful check-in, so waiting for it
		// marks the task as solvable.
		await(() -> quest.findViewById(R.id.quest_solve).getVisibility() == View.VISIBLE);
		return quest;
	}

	/** Taps the solve button; returns the dialog that takes the answer. */
	private static AlertDialog solutionDialog(Quest quest) {
		quest.findViewById(R.id.quest_solve).performClick();
		// Idling lets the click show its dialog before the latest dialog is read.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types the answer and sends it; returns the dialog it was typed in. */
	private static AlertDialog answer(Quest quest, String text) {
		AlertDialog dialog = solutionDialog(quest);
		((EditText) dialog.findViewById(R.id.solution_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The answer dialog is returned so resultAfter can wait for a different dialog to appear
		// after it.
		return dialog;
	}

	/** Waits for the next dialog after the given one, which tells the result. */
	private static ShadowAlertDialog resultAfter(AlertDialog dialog) throws Exception {
		// a request's progress dialog may come in between
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The comparison is by identity, so a newer dialog that is not a progress dialog counts as
		// the result.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static void assertTitle(int expected, ShadowAlertDialog dialog) {
		// Compares against the string resource's text, so the check follows the app's strings.
		assertEquals(RuntimeEnvironment.getApplication().getString(expected), dialog.getTitle().toString());
	}

	/** The quest's screen is closed after the user confirms the error the server gave. */
	private static void assertClosedAfterError(int errorText, Quest quest, AlertDialog answered) throws Exception {
		ShadowAlertDialog error = resultAfter(answered);
		assertEquals(quest.getString(errorText), error.getMessage().toString());
		// Confirming the error dialog is what closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(quest.isFinishing());
	}

	/**
	 * The solve button opens the photo (or video) screen, which opens the camera screen; the camera app writes the
	 * file, the user takes it, and the results go back to the quest's screen.
	 */
	private static File capture(Quest quest, Class<? extends TakePhoto> screen, byte[] content, Runnable beforeTheResult) throws Exception {
		// Camera permission is granted first, so the photo screen goes on to the camera screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// the file provider keeps the folders of the first test's app
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		quest.findViewById(R.id.quest_solve).performClick();
		Intent toTake = shadowOf(quest).getNextStartedActivity();
		TakePhoto take = Robolectric.buildActivity(screen, toTake).setup().get();
		Intent toCamera = shadowOf(take).getNextStartedActivity();
		OpenCamera camera = Robolectric.buildActivity(OpenCamera.class, toCamera).setup().get();
		// The camera screen gets the target path in KEY_NEW_FILE. The test writes the bytes there
		// as the camera app would.
		File file = new File(toCamera.getStringExtra("KEY_NEW_FILE"));
		Files.write(file.toPath(), content);
		// The two activities OpenCamera started are each answered with RESULT_OK and no data, in
		// the order they were started.
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, null);
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, null);
		// Results are passed back down the chain by hand: from the camera to the photo screen,
		// then from the photo screen to Quest.
		shadowOf(take).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The hook runs after the photo screen has its result but before Quest handles it. The
		// photo test uses it to stop the queue at that moment.
		beforeTheResult.run();
		shadowOf(quest).receiveResult(toTake, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
		return file;
	}

	/**
	 * Finds an upload by file name and checks that its bytes equal the local file. An IOException
	 * is wrapped because the function is used inside await conditions.
	 */
	private static boolean uploaded(File file) {
		try {
			for (Path upload : server.getUploads()) {
				if (upload.getFileName().toString().equals(file.getName())) {
					assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(upload));
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void rightTextAnswer() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(501);
		// 1664 is the right answer to 501. After it, the waypoint is solved and the solve button
		// is hidden.
		assertTitle(R.string.solve_correct_solution, resultAfter(answer(quest, "1664")));
		assertEquals(WaypointStatus.geloest, waypoint(501).getStatus());
		assertEquals(View.GONE, quest.findViewById(R.id.quest_solve).getVisibility());
	}

	@Test
	public void aWrongAnswerCostsATryAndTheLastOneShowsTheCorrectAnswer() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(501);
		ShadowAlertDialog wrong = resultAfter(answer(quest, "1700"));
		assertTitle(R.string.solve_wrong_solution, wrong);
		// The first wrong answer leaves one try, so 501 allows two.
		assertEquals("Please try again. You have 1 try left.", wrong.getMessage().toString());

		ShadowAlertDialog failed = resultAfter(answer(quest, "1492"));
		assertTitle(R.string.solve_wrong_solution, failed);
		// After the last try, the message is correct_was, then "\n\n\r", then the right answer,
		// and the waypoint's status is versemmelt.
		assertEquals(quest.getString(R.string.correct_was) + "\n\n\r1664", failed.getMessage().toString());
		assertEquals(WaypointStatus.versemmelt, waypoint(501).getStatus());
	}

	@Test
	public void rightMultipleChoiceAnswer() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(502);
		AlertDialog dialog = solutionDialog(quest);
		RecyclerView options = dialog.findViewById(R.id.solution_list);
		// The dialog's list is never laid out in the test. Measuring and laying it out at 1000 by
		// 2000 pixels creates the row views that getChildAt returns.
		options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		options.layout(0, 0, 1000, 2000);
		options.getChildAt(0).performClick(); // Swans
		options.getChildAt(2).performClick(); // Peacocks
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTitle(R.string.solve_correct_solution, resultAfter(dialog));
	}

	@Test
	@Config(qualifiers = "sw720dp")
	public void onATabletAThirdAnswerIsUndoneWithANoteAndATapWhileTheListChangesIsIgnored() throws Exception {
		joinEvent("schloss");
		AlertDialog dialog = solutionDialog(checkIn(502));
		RecyclerView options = dialog.findViewById(R.id.solution_list);
		options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		options.layout(0, 0, 1000, 2000);
		options.getChildAt(0).performClick();
		options.getChildAt(2).performClick();
		// A third choice when two answers are expected is undone. A toast shows solve_mc_full
		// formatted with 2, and row 1's checkbox stays unchecked.
		options.getChildAt(1).performClick(); // a third of 2 answers
		assertEquals(String.format(dialog.getContext().getString(R.string.solve_mc_full), 2), ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) options.getChildAt(1).findViewById(R.id.row_checkbox)).isChecked());
		// Until the next layout, the rebinding rows have no adapter position, so the tap on row 3
		// is expected to leave it unchecked.
		options.getAdapter().notifyDataSetChanged();
		options.getChildAt(3).performClick();
		assertFalse(((CheckBox) options.getChildAt(3).findViewById(R.id.row_checkbox)).isChecked());
	}

	@Test
	public void aSolveTapForAnUnknownWaypointOpensNoDialog() throws Exception {
		joinEvent("schloss");
		Quest quest = open(501);
		// No waypoint has id -1, so the listener is expected to add no solution fragment.
		new QuestSolveTextClickListener(-1, quest).onClick(quest.findViewById(R.id.quest_solve));
		ShadowLooper.idleMainLooper();
		assertNull(quest.getSupportFragmentManager().findFragmentByTag("SOLUTION_FRAGMENT"));
	}

	@Test
	public void aVoteWithStars() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(503);
		AlertDialog dialog = solutionDialog(quest);
		// The first child of the votes layout is one voting row. Its second child is the
		// RatingBar, set to 4 stars.
		LinearLayout garden = (LinearLayout) ((LinearLayout) dialog.findViewById(R.id.solution_votes)).getChildAt(0);
		((RatingBar) garden.getChildAt(1)).setRating(4);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTitle(R.string.solve_correct_voting, resultAfter(dialog));
	}

	@Test
	public void rightQRCodeAnswer() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(504);
		AlertDialog dialog = solutionDialog(quest);
		dialog.findViewById(R.id.solution_scan).performClick();
		Intent toScanner = shadowOf(quest).getNextStartedActivity();
		ARActivity scanner = Robolectric.buildActivity(ARActivity.class, toScanner).setup().get();
		// The scanner screen is given the code "qr_garden_gate". Its result is passed back to
		// Quest as the scan's answer.
		VDARSDKController.getInstance().presentCode("qr_garden_gate", false);
		shadowOf(quest).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertTitle(R.string.solve_correct_solution, resultAfter(dialog));
	}

	@Test
	public void rightARTarget() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(505);
		// This answer opens no dialog, so the result is whatever dialog appears after the one
		// shown before the scan.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		quest.findViewById(R.id.quest_solve).performClick();
		scanAR(quest, "stone_lion");
		assertTitle(R.string.solve_correct_solution, resultAfter(before));
	}

	@Test
	public void aPhotoIsSentAndUploadedWhenTheQueueStarts() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(506);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// the queue has stopped, as when a request found no connection
		File photo = capture(quest, TakePhoto.class, "photo".getBytes(), RequestClient.INSTANCE::stopQueue);
		assertTitle(R.string.solve_correct_photo, resultAfter(before));
		assertTrue(RequestClient.INSTANCE.queueContains(UseCase.UPLOAD_IMAGE));
		// Nothing is on the server yet, because the upload is still queued.
		assertFalse(uploaded(photo));

		// A new Quest screen is what starts the queue again, and the upload then arrives.
		open(506);
		await(() -> uploaded(photo));
	}

	@Test
	public void aVideoIsSentAndUploaded() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(507);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The hook does nothing, so the queue keeps running and the video is uploaded without
		// another screen.
		File video = capture(quest, TakeVideo.class, "video".getBytes(), () -> { });
		assertTitle(R.string.solve_correct_video, resultAfter(before));
		await(() -> uploaded(video));
	}

	@Test
	public void whenTheAnswerTimeRunsOutTheAnswerSoFarIsSentAndFails() throws Exception {
		joinEvent("schloss");
		Quest quest = checkIn(508);
		// Waypoint 508 has an answer timer, so its timer view is visible after check-in.
		assertEquals(View.VISIBLE, quest.findViewById(R.id.quest_timer).getVisibility());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// the minute's event update would bring the stand-in's own clock, which the looper's two minutes run ahead of
		RequestClient.INSTANCE.stopQueue();
		// Runs the looper clock two minutes ahead so the answer time runs out.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(120));
		// The queue is restarted so the answer sent when the time ran out reaches the server.
		RequestClient.INSTANCE.startQueue();

		ShadowAlertDialog failed = resultAfter(before);
		assertTitle(R.string.solve_wrong_solution, failed);
		// The server fails the answer and shows 3 as the correct answer. The timer is then hidden.
		assertEquals(quest.getString(R.string.correct_was) + "\n\n\r3", failed.getMessage().toString());
		assertEquals(View.GONE, quest.findViewById(R.id.quest_timer).getVisibility());
	}

	@Test
	public void theMaximumOfPointsEndsTheQuest() throws Exception {
		joinEvent("schloss");
		// Solving 501 first is expected to bring the team to its point maximum, so the answer to
		// 510 is refused with max_points_reached.
		assertTitle(R.string.solve_correct_solution, resultAfter(answer(checkIn(501), "1664")));
		Quest treasury = checkIn(510);
		assertClosedAfterError(R.string.error_code_max_points_reached, treasury, answer(treasury, "gold"));
	}

	@Test
	public void aCombatSpotSolvedByAnotherTeamEndsTheQuest() throws Exception {
		joinEvent("schloss");
		assertTitle(R.string.solve_correct_solution, resultAfter(answer(checkIn(509), "tower")));

		// The second joinEvent is expected to play as a different team, because its right answer
		// to 509 is rejected as already solved by another team.
		joinEvent("schloss");
		Quest tower = checkIn(509);
		assertClosedAfterError(R.string.error_code_combat_spot_already_solved, tower, answer(tower, "tower"));
	}

	@Test
	public void theServersSolvedStatusIsKeptForAWaypointWithoutQuest() throws Exception {
		joinEvent("altstadt2024");
		// 206 has no quest
		new SolveTextController(host, 206).onSuccess(new SolveQuestResponse(JsonParser.parseString(
				"{\"data\":{\"tstatus\":2,\"trials\":0,\"correct_answer\":\"\",\"message\":\"\"}}").getAsJsonObject()));
		// Waypoint 206 has no quest. A server status of 2 must still mark it geloest.
		assertEquals(WaypointStatus.geloest, waypoint(206).getStatus());
	}

	@Test
	public void withoutConnectionTheAppJudgesAndTheQueueSendsTheAnswersLater() throws Exception {
		joinEvent("altstadt2024");
		allowLocation();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No active network and a stopped queue together force the app to judge the answers
		// itself.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RequestClient.INSTANCE.stopQueue();

		Quest quest = open(201);
		// The device is moved to coordinates at which check-in at 201 is expected to work without
		// a server.
		moveTo(48.1374, 11.5755);
		quest.findViewById(R.id.quest_checkin).performClick();
		await(() -> quest.findViewById(R.id.quest_solve).getVisibility() == View.VISIBLE);
		ShadowAlertDialog wrong = resultAfter(answer(quest, "1200"));
		// Judged on the device, 201 allows three tries, so one wrong answer leaves two.
		assertEquals("Please try again. You have 2 tries left.", wrong.getMessage().toString());
		// 1158 is the right answer. The solve is queued rather than sent.
		answer(quest, "1158");
		await(() -> waypoint(201).getStatus() == WaypointStatus.geloest);
		assertTrue(RequestClient.INSTANCE.queueContains(UseCase.SOLVE_WP));

		// online again, the next screen starts the queue
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Opening a screen while online starts the queue. Reloading the waypoints then reads the
		// server's state.
		open(201);
		loadWaypoints();
		assertEquals(WaypointStatus.geloest, waypoint(201).getStatus());
		// Two tries on the server show that both the wrong answer and the right one were sent from
		// the queue.
		assertEquals(2, waypoint(201).getTries());
	}
}
