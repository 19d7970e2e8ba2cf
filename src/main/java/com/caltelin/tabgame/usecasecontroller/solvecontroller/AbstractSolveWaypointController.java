/*
 * Sends the player's answers for one waypoint to the server and applies the server's verdict to
 * the locally stored waypoint. When the device is offline and the event does not force server
 * sync, the answers are graded locally through OfflineUtil instead. Both paths end in
 * postSolveQuest, which saves the waypoint, then picks a sound and a dialog or after-answer text
 * from the message, status and remaining tries, and finally updates the views. The solutions list
 * must be set with setSolutions before the controller runs, because both getParamHolder and the
 * offline branch read it.
 */
package com.caltelin.tabgame.usecasecontroller.solvecontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.enums.QuestType;
import com.caltelin.tabgame.enums.WaypointStatus;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.system.OfflineUtil;
import com.caltelin.tabgame.system.SoundUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.AbstractServerRequestController;
import com.caltelin.tabgame.usecasecontroller.SolveRequestParamsHolder;
import com.caltelin.tabgame.viewadapter.IParamsHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class AbstractSolveWaypointController extends AbstractServerRequestController<SolveQuestResponse> {
    private static final String LOG_TAG = AbstractSolveWaypointController.class.getSimpleName();

    /**
     * Only the id is kept; each callback looks the waypoint up again with getWaypoint and returns
     * quietly if none is found.
     */
    private Integer waypointId;
    private boolean timeIsUp = false;
    /**
     * Protected so subclasses can turn the submitted answers into their own request parameters, as
     * the voting controller does.
     */
    protected LinkedList<String> solutions;

    protected AbstractSolveWaypointController(Activity activity, Integer waypointId) {
        super(activity);
        this.waypointId = waypointId;
    }

    @Override
    protected IParamsHolder getParamHolder() {
        return new SolveRequestParamsHolder(getActivity(), waypointId, getCheckTime(), solutions);
    }

    @Override
    protected UseCase getUseCase() {
        // This one flag decides the use case, whether progress is shown, and whether offline
        // grading is allowed at all.
        if (EventPreference.getInstance().getEventResponse().forceToSyncWithServer()) {
            return UseCase.SOLVE_WP_FORCE;
        }
        return UseCase.SOLVE_WP;
    }

    @Override
    public boolean getShowProgress() {
        return getUseCase() == UseCase.SOLVE_WP_FORCE;
    }

    @Override
    public SolveQuestResponse createResponse(JsonObject responseObject) {
        return new SolveQuestResponse(responseObject);
    }

    @Override
    public void onSuccess(SolveQuestResponse solveQuestResponse) {
        WaypointDB waypointDB = getWaypoint(waypointId);
        if (waypointDB == null) {
            return;
        }

        // The correct answer arrives as one string whose lines are separated by "\n\r", the same
        // separator used when joining solutions below; the array is copied into a resizable
        // ArrayList.
        String[] parts = TextUtils.split(solveQuestResponse.getCorrectAnswer(), "\n\r");
        ArrayList<String> correctAnswer = null;
        if (parts != null) {
            correctAnswer = new ArrayList<String>(Arrays.asList(parts));
        }
        // The server's status and tries overwrite the local values, and the stored user input is
        // replaced by the correct answer.
        waypointDB.setStatus(solveQuestResponse.getStatus());
        waypointDB.setTries(solveQuestResponse.getTries());
        if (waypointDB.getQuest() != null) {
            waypointDB.getQuest().setUserInput(correctAnswer);
        }

        String serverMessage = solveQuestResponse.getServerMessage(getActivity());
        // The checkout date is the same check time that was sent with the request.
        waypointDB.setQuestCheckOutDate(getCheckTime());
        postSolveQuest(waypointDB, serverMessage);

        // Runs after postSolveQuest, so the list is refreshed from the already updated waypoint.
        refreshWaypointList();
    }

    @Override
    public void onErrorResponse(ErrorResponse error) {
        super.onErrorResponse(error);

        // The list is refreshed after errors too, just as after success, once the base error
        // handling has run.
        refreshWaypointList();
    }

    @Override
    protected void onAfterError(ErrorResponse error) {
        // Error codes are matched against the values of the error map, and only the first matching
        // branch runs: three codes close the current screen, while an inactive event is only
        // marked inactive locally.
        if (error.getErrors().containsValue("max_points_reached")) {
            finishCurrentActivity();
        } else if (error.getErrors().containsValue("event_is_inactive")) {
            if (EventPreference.getInstance().getEventResponse() != null) {
                EventPreference.getInstance().getEventResponse().setActive(false);
            }
        } else if (error.getErrors().containsValue("cant_play_again")) {
            finishCurrentActivity();
        } else if (error.getErrors().containsValue("combat_spot_already_solved")) {
            finishCurrentActivity();
        }
    }

    @Override
    public boolean onOfflineException(OfflineException ex) {
        // In forced-sync mode there is no local grading; the request fails through the base
        // offline handling.
        if (EventPreference.getInstance().getEventResponse().forceToSyncWithServer()) {
            return super.onOfflineException(ex);
        }
        // A true result leads to local grading of the submitted answers; a false result only shows
        // the event-inactive alert.
        if (EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(getActivity())) {
            WaypointDB waypointDB = getWaypoint(waypointId);
            if (waypointDB != null) {
                if (waypointDB.getQuest() != null) {
                    // The quest keeps a copy of the submitted answers as user input, and the text
                    // OfflineUtil returns then serves as the message for postSolveQuest.
                    waypointDB.getQuest().setUserInput(new ArrayList<String>(solutions));
                }
                postSolveQuest(waypointDB, OfflineUtil.solveQuest(TabtourApp.getAppContext(), waypointDB, getCheckTime()));
            }
        } else {
            Util.showAlertOkay(getActivity(), getActivity().getString(R.string.error_code_event_is_inactive), "");
        }
        // Base offline handling runs after either branch, and its result is returned.
        return super.onOfflineException(ex);
    }

    public void setSolutions(LinkedList<String> solutions) {
        this.solutions = solutions;
    }

    public void setTimeIsUp() {
        this.timeIsUp = true;
    }

    /**
     * The waypoint is saved first even when it has no quest, but a missing quest returns early, so
     * updateViewAfterSolving is skipped in that case.
     */
    private void postSolveQuest(WaypointDB waypointDB, String serverMessage) {
        QuestListPreference.INSTANCE.updateWaypointAfterSolving(waypointDB);

        QuestDB quest = waypointDB.getQuest();
        if (quest == null) {
            return;
        }

        // A non-empty message takes precedence: it is shown alone, with no sound, tries dialog or
        // after-answer text.
        if (serverMessage != null && !serverMessage.isEmpty()) {
            Util.showAlertOkayWithoutTitle(getActivity(), serverMessage);
        } else {
            int tries = waypointDB.getTries();
            // Only the status geloest counts as solved; every other status goes down the
            // wrong-answer branch.
            boolean totallySolved = waypointDB.getStatus().equals(WaypointStatus.geloest);

            if (!totallySolved) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.solve_wrong_solution));

                StringBuilder sb = new StringBuilder();
                boolean returnFlag = false;

                if (tries > 0) { // if there are tries left...
                    // For example, 2 tries gives the plural string filled with 2, while 5 tries
                    // gives the fixed "many" string, since anything above 3 uses it.
                    sb.append(tries > 3 ? getActivity().getString(R.string.tries_left_many) : getActivity().getResources().getQuantityString(R.plurals.tries_left, tries, tries));

                    SoundUtil.createAndStartQuestTryAgainSound(getActivity());
                    // Marks that tries remain, so the wrong after-answer text is held back and the
                    // tries dialog is shown instead.
                    returnFlag = true;

                } else { // ...otherwise it totally failed now

                    // showing the correct solution if the quest was no foto and no video quest
                    if (!quest.getLsgType().equals(QuestType.foto) && !quest.getLsgType().equals(QuestType.video)) {
                        // For quests whose answer is not a photo or video, the dialog lists the
                        // accepted solutions, one per line; media quests get a generic message
                        // instead.
                        String solutionsCorrect = TextUtils.join("\n\r", quest.getSolutionsCorrect());

                        sb.append(getActivity().getString(R.string.correct_was));
                        sb.append("\n\n\r");
                        sb.append(solutionsCorrect);

                        SoundUtil.createAndStartQuestFinalFail(getActivity());

                    } else {
                        sb.append(getActivity().getString(R.string.correct_was_media));
                        SoundUtil.createAndStartQuestFinalFail(getActivity());
                    }
                }

                // After a final failure, a wrong after-answer text replaces the dialog; otherwise
                // the dialog appears only if its message is not blank.
                if (!returnFlag && hasWrongAfterAnswer(waypointDB)) {
                    showAfterAnswerText(waypointId, true);

                } else if (sb.toString().trim().length() >= 1) {
                    builder.setMessage(sb.toString());
                    builder.setPositiveButton(getActivity().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    Util.showDialogSafe(dialog);
                }
            } else {
                SoundUtil.createAndStartQuestSolvedSound(getActivity());

                // Negative tries still play the solved sound but show no text; 0 or more shows the
                // right after-answer or a confirmation.
                if (tries > -1) {
                    if (hasRightAfterAnswer(waypointDB)) {
                        showAfterAnswerText(waypointId, false);

                    } else {
                        // Voting quests get their own confirmation text, because a vote has no
                        // right or wrong answer.
                        if (quest.getLsgType() != null && quest.getLsgType().equals(QuestType.voting)) {
                            showCorrectAnswerDialog(R.string.solve_correct_voting);

                        } else {
                            showCorrectAnswerDialog(R.string.solve_correct_solution);
                        }
                    }
                }
            }
        }

        // Reached on every path that has a quest, whichever dialog was chosen.
        updateViewAfterSolving(waypointId);
    }
}
