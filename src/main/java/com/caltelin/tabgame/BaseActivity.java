/*
 * Base activity for the content screens that ties the Android lifecycle to crash detection,
 * websocket messaging, a local chat database and event loading. onCreate checks a stored crash
 * flag and time stamp before the superclass runs. onStart, only on the first start after the app
 * returns from background, announces the player online, re-requests operator calls and
 * re-evaluates quest state. onResume registers this activity as a socket listener, shows stored
 * unread operator calls, reconnects, and shows dialogs queued through the setShouldShow methods;
 * onPause undoes the registration. Operator calls arrive live through onTextMessage or from the
 * database through showMissedOpcalls, and both end in the overridable showAlertOperator.
 */
package com.caltelin.tabgame;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketObserver;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.EventListPreference;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventListResponse;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main Activity which is used for content
 *
 */
public abstract class BaseActivity extends AbstractContentActivity implements IOnSocketMessage, ISocketObserver {

    private static final String LOG_TAG = "BaseActivity";

    /**
     * Set through setWaypointListResponseClb and reset to null in onPause; subclasses read it
     * directly.
     */
    protected IWaypointResponseCallback waypointListResponseClb = null;

    /**
     * Id of the view that onDestroy hands to unbindDrawables; setLayoutRootId must run before
     * onDestroy for a different root to be used.
     */
    private int layoutRootId = R.id.root;

    /**
     * Pending-dialog flag set by setShouldShowAfterAnswerText and consumed once in the next
     * onResume, together with waypointIdForAnswer and isWrongAACText.
     */
    private boolean showAfterAnswerDialog;
    /**
     * Pending-dialog flag set by setShouldShowWaypointInfoDialog and consumed once in the next
     * onResume, together with waypointIdForInfo.
     */
    private boolean showInfoTextDialog;
    private boolean isWrongAACText;
    private int waypointIdForAnswer = 0;
    private int waypointIdForInfo = 0;

    /**
     * Recursively unbinds (destroys) all view elements
     *
     * @param view element which should be destroyed
     */
    public static void unbindDrawables(View view) {
        // findViewById returns null when the layout has no view with the root id, so a missing
        // root makes this a no-op.
        if (view != null) {
            // Catching Error as well as Exception keeps a failure on one view from escaping
            // onDestroy; it stops only this view's remaining steps and its children, since each
            // child's call has its own catch.
            try {
                if (view.getBackground() != null) {
                    // Clears the drawable's callback so it no longer points back at the view.
                    view.getBackground().setCallback(null);
                }

                //remove OnCLick Listener
                if (view instanceof AdapterView) {
                    ((AdapterView) view).setOnItemClickListener(null);
                } else {
                    // AdapterView throws on setOnClickListener, which is why it gets the
                    // item-click listener cleared instead.
                    view.setOnClickListener(null);
                }
                //handle ImageView
                if (view instanceof ImageView) {
                    if (((ImageView) view).getDrawable() != null) {
                        ((ImageView) view).getDrawable().setCallback(null);
                    }

                    ((ImageView) view).setImageDrawable(null);
                    // The deprecated call covers all API levels; setBackground exists only from
                    // API 16, hence the version check below.
                    view.setBackgroundDrawable(null);
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(null);
                    }
                    // Resource id 0 means no background.
                    view.setBackgroundResource(0);
                    ((ImageView) view).setImageBitmap(null);
                    ((ImageView) view).setImageResource(0);

                    // Frees the view's cached drawing bitmap.
                    view.destroyDrawingCache();
                }
                //process all other View classes recursively
                if (view instanceof ViewGroup) {
                    // Recursion depth equals the depth of the view tree.
                    for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                        unbindDrawables(((ViewGroup) view).getChildAt(i));
                    }
                    ((ViewGroup) view).removeViewInLayout(view);
                }

            } catch (Error | Exception e) {
                // Errors are only logged, with an empty message and the stack trace.
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Takes effect only if called before onDestroy.
     */
    public void setLayoutRootId(int id) {
        layoutRootId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Logs the process id, which helps tell a restarted process apart in the log.
        Log.i(LOG_TAG, "Process ID: " + String.valueOf(android.os.Process.myPid()));
        // Show dialog if App got forced closed
        if (SettingsPreference.getAppCrashed()) {

            // Diagnostic logging of the stored time, the current time and a comparison; none of it
            // affects the control flow.
            Log.e(LOG_TAG, String.valueOf(SettingsPreference.getLastOnCreateActionTime()));
            Log.e(LOG_TAG, String.valueOf(System.currentTimeMillis()));
            Log.e(LOG_TAG, String.valueOf(((SettingsPreference.getLastOnCreateActionTime() - System.currentTimeMillis()) <= 60000)));

            // The crash dialog appears only if the previous onCreate happened within TEN_MINUTES
            // of now; Math.abs makes the check independent of which time is larger, e.g. a stored
            // time 1000 ms ago gives 1000, inside the window.
            if (Math.abs(System.currentTimeMillis() - SettingsPreference.getLastOnCreateActionTime()) <= Constants.TEN_MINUTES) {
                String errorMessage = getString(R.string.crash_message);
                // Shown on the activity returned by TabtourApp.getCurrentActivity(), not
                // necessarily on this one.
                Util.showAlertOkay(TabtourApp.getCurrentActivity(), errorMessage, "");
            }
            // Cleared even when the window check fails, so one recorded crash produces at most one
            // dialog.
            SettingsPreference.setAppCrashed(false);
        }
        // Recorded before super.onCreate so the next launch compares against this creation time.
        SettingsPreference.setLastOnCreateActionTime(System.currentTimeMillis());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Views are unbound before super.onDestroy while findViewById still reaches the layout.
        unbindDrawables(findViewById(layoutRootId));
        super.onDestroy();
        // Only a hint to the runtime; collection is not guaranteed.
        System.gc(); //try to free up memory
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The static flag is reset immediately, so this block runs once per return from
        // background, not once per started activity.
        if (TabtourApp.wasInBackground) { // First time in when returning from background
            TabtourApp.wasInBackground = false;

            WebSocketMaster.getInstance().sendOnlineMessage(true, false);
            // Requests operator calls starting one past the stored last operator-call time.
            WebSocketMaster.getInstance().sendAllOpcallMessage(SettingsPreference.getLastOpcallTime() + 1);
            QuestListPreference.INSTANCE.evaluateActions();
            QuestListPreference.INSTANCE.evaluateActionTimers();
            // Hook that is empty here; subclasses supply the event-timer check.
            checkEventTimer();
            // May show the finish text; see checkFinishText.
            checkFinishText();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms checkFinishText for this resume; the stored hasFinishTextDisplayed check still
        // applies.
        showFinishTextOnce = false;

        // registerSocketMessageListener rechecks this condition and also requires a logged-in
        // user.
        if (EventPreference.getInstance().recentEventNeedsWebSocket(this)) {
            registerSocketMessageListener(this);
        }

        // Shows stored unread operator calls on every resume, before any queued dialogs.
        showMissedOpcalls();

        // Reconnection and the request queue restart need network, a logged-in user and a loaded
        // event; if any is missing, nothing is restarted.
        if (Util.isOnline(this) && SettingsPreference.isLoggedIn() && EventPreference.getInstance().getEventResponse() != null) {
            WebSocketMaster.getInstance().reconnect();
            RequestClient.INSTANCE.startQueue();
        }

        // The flag is cleared before showing, so a later resume does not repeat the dialog; the
        // info dialog is handled before the after-answer text when both are pending.
        if (showInfoTextDialog) {
            showInfoTextDialog = false;
            Util.showWaypointInfoDialog(waypointIdForInfo);
        }

        if (showAfterAnswerDialog) {
            showAfterAnswerDialog = false;
            Util.showAfterAnswerText(waypointIdForAnswer, isWrongAACText);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Failures here are logged so pause always completes; super.onPause has already run.
        try {
            setWaypointListResponseClb(null);

            // Mirrors the registration in onResume; the unregister call itself has no condition.
            if (EventPreference.getInstance().recentEventNeedsWebSocket(this)) {
                unregisterSocketMessageListener(this);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an intent, e.g. a plain back press, is ignored.
        if (data == null) { // if no result intent was sent simply ignore
            return;
        }

        // The handler is a Serializable object stored in the intent; a different type under this
        // key would throw ClassCastException here.
        NestedActivity.ActivityResultHandler resultHandler =
                (NestedActivity.ActivityResultHandler) data.getSerializableExtra(NestedActivity.ActivityResultHandler.INTENT_KEY);
        // Returning here also skips the login-result handling at the end, so that runs only for
        // results that carry a handler.
        if (resultHandler == null) { // no result handler in intent simply ignore
            return;
        }
        // The outcome may be null if the child activity did not put one.
        Serializable outcome = data.getSerializableExtra(NestedActivity.ActivityResultHandler.INTENT_OUTCOME_KEY);
        // The handler runs before the login-result handling.
        resultHandler.onActivityFinished(resultCode, outcome);

        //handle result as Login Result as well.
        LoginUtil.Companion.onHandleLoginResult(this,requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Gives haptic feedback before the default back navigation.
        Util.singleButtonVibration(this);
        super.onBackPressed();
    }

    /**
     * Sets a Response Callback
     *
     * @param waypointListResponseClb callback which should be executed
     */
    public void setWaypointListResponseClb(IWaypointResponseCallback waypointListResponseClb) {
        // Passing null disables the callback, as onPause does.
        this.waypointListResponseClb = waypointListResponseClb;
    }

    @Override
    public void onTextMessage(JSONObject jsonObject) {
        try {
            // Only messages of type "opcall" are handled, case-insensitively; a missing "type" or
            // "message" throws JSONException, caught below.
            if ("opcall".equalsIgnoreCase(jsonObject.getString("type"))) {

                JSONArray opCallsJsonArray = jsonObject.getJSONArray("message");

                int length = opCallsJsonArray.length();

                ArrayList<JSONObject> opcalls = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // A non-object element throws ClassCastException, which the outer catch
                    // handles and abandons the rest of the batch.
                    opcalls.add((JSONObject) opCallsJsonArray.get(i));
                }

                // Walks the batch from last to first, the same order handleMissedOpcalls uses.
                for (int i = opcalls.size() - 1; i >= 0; i--) {
                    final String text = opcalls.get(i).getString("text");
                    final String checksum = opcalls.get(i).getString("checksum");
                    // 0 means not yet seen; a missing or unparsable "seen" stays 0, e.g. "1"
                    // suppresses the alert while "abc" lets it show.
                    int wasSeenAlertOperator = 0;
                    if (opcalls.get(i).has("seen")) {
                        String wasSeenStr = opcalls.get(i).getString("seen");
                        if (wasSeenStr != null) {
                            try {
                                wasSeenAlertOperator = Integer.parseInt(wasSeenStr);
                            } catch (NumberFormatException nfe) {
                                // unparsable value counts as not seen
                            }
                        }
                    }

                    // Empty texts are skipped even when unseen.
                    if (text != null && text.length() > 0 && wasSeenAlertOperator == 0) {
                        // runOnUiThread runs immediately on the UI thread or posts otherwise, so
                        // the dialog is always shown from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAlertOperator(text, checksum);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /**
     * @param waypointIdForInfoText waypoint Id for displaying the info text
     * @param wrongAnswer           whether the anser for the AAC was wrong or correct
     */
    public void setShouldShowAfterAnswerText(int waypointIdForInfoText, boolean wrongAnswer) {
        // Nothing is shown now; the dialog waits for the next onResume.
        showAfterAnswerDialog = true;
        waypointIdForAnswer = waypointIdForInfoText;
        isWrongAACText = wrongAnswer;
    }

    /**
     * Sets whether an waypoint info text for the waypoint with the specified ID should be displayed
     *
     * @param waypointIdForInfoText id of the waypoint
     */
    public void setShouldShowWaypointInfoDialog(int waypointIdForInfoText) {
        // Nothing is shown now; the dialog waits for the next onResume.
        showInfoTextDialog = true;
        waypointIdForInfo = waypointIdForInfoText;
    }

    protected void showAlertOperator(String message, String checksum) {
        // Both the live and the stored operator-call paths end here, so a subclass override
        // changes both.
        Util.showAlertOperator(this, message, checksum);
    }

    /**
     * Counts unread chat messages and unread operator calls for the current event and updates the
     * two home-menu badges.
     */
    protected void showChatNotification() {
        Cursor opcallCursor = null;
        Cursor chatCursor = null;
        ChatDBHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            // Without a loaded event the badges are left unchanged.
            EventResponse eventResponse = EventPreference.getInstance().getEventResponse();
            if (eventResponse == null) {
                return;
            }

            try {
                dbHelper = new ChatDBHelper(this);
                db = dbHelper.getReadableDatabase();
                // A non-numeric event id throws NumberFormatException, caught below, leaving the
                // badges unchanged.
                Integer eventId = Integer.parseInt(eventResponse.getEventId());
                chatCursor = dbHelper.getUnreadChatMessages(db, eventId);
                // Managed cursors follow the activity lifecycle; the finally block stops managing
                // before closing.
                startManagingCursor(chatCursor);
                int unreadChatCount = chatCursor.getCount();

                opcallCursor = dbHelper.getUnreadOpCallsAsChatMessage(db, eventId);
                int unreadOpCount = opcallCursor.getCount();

                // Both badges go through setNotification, which caps the number and hides a badge
                // at zero.
                setNotification(R.id.rl_home_menu_chat_notification, R.id.home_menu_chat_notification_text, unreadChatCount);
                setNotification(R.id.rl_home_menu_opcall_notification, R.id.home_menu_opcall_notification_text, unreadOpCount);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            } finally {
                // Cursors are closed before the helper is closed.
                if (opcallCursor != null) {
                    opcallCursor.close();
                }
                if (chatCursor != null) {
                    stopManagingCursor(chatCursor);
                    chatCursor.close();
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        } finally {

        }
    }

    /**
     * Updates a badge on the UI thread: counts below 99 show as is, anything higher shows "99",
     * e.g. 150 shows "99", and a count of 0 hides the badge; missing views are skipped.
     */
    private void setNotification(final int buttonId, final int textId, final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textview = (TextView) findViewById(textId);
                if (textview != null) {
                    if (count < 99) {
                        textview.setText(String.valueOf(count));
                    } else {
                        textview.setText("99");
                    }
                }
                View notificationView = findViewById(buttonId);
                if (notificationView != null) {
                    if (count > 0) {
                        notificationView.setVisibility(View.VISIBLE);
                    } else {
                        notificationView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Reads unread operator calls for the current event from the database and hands them to
     * handleMissedOpcalls.
     */
    protected void showMissedOpcalls() {
        Cursor cursor = null;
        ChatDBHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            // Uses the context overload of getEventResponse, unlike showChatNotification.
            EventResponse eventResponse = EventPreference.getInstance().getEventResponse(this);
            if (eventResponse == null) {
                return;
            }
            try {
                dbHelper = new ChatDBHelper(this);
                db = dbHelper.getReadableDatabase();
                Integer eventId = Integer.parseInt(eventResponse.getEventId());
                cursor = dbHelper.getUnreadOpCalls(db, eventId);
                startManagingCursor(cursor);

                // moveToFirst is false for an empty cursor, so no alert is shown then.
                if (cursor != null && cursor.moveToFirst()) {
                    ArrayList<String> messages = new ArrayList<>();
                    ArrayList<String> checksums = new ArrayList<>();

                    // Reads each row and then advances, so exactly getCount rows are collected in
                    // query order.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        final String message = cursor.getString(cursor.getColumnIndex(ChatDBHelper.COLUMN_MESSAGE));
                        final String checksum = cursor.getString(cursor.getColumnIndex(ChatDBHelper.COLUMN_CHECKSUM));
                        messages.add(message);
                        checksums.add(checksum);
                        cursor.moveToNext();
                    }
                    // messages and checksums stay index-aligned, which handleMissedOpcalls relies
                    // on.
                    handleMissedOpcalls(messages, checksums);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            } finally {
                if (cursor != null) {
                    stopManagingCursor(cursor);
                    cursor.close();
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        } finally {

        }
    }

    /**
     * Expects two parallel lists of equal length and shows them last to first; null messages are
     * skipped, while a null checksum is passed through.
     */
    protected void handleMissedOpcalls(ArrayList<String> messages, ArrayList<String> checksums) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            final String message = messages.get(i);
            final String checksum = checksums.get(i);
            if (message != null) {
                showAlertOperator(message, checksum);
            }
        }
    }

    protected void resetChatNotification() {
        // Marks every unseen row that is not an operator call as seen by setting the seen column
        // to 1.
        resetNotification(ChatDBHelper.COLUMN_SEEN, ChatDBHelper.COLUMN_SEEN + "= 0 AND " + ChatDBHelper.COLUMN_IS_OPCALL + " = 0 ", null);
    }

    public void resetOpcallNotification(String checksum) {
        // Marks only unseen operator-call rows whose checksum matches; under SQL LIKE any percent
        // or underscore in the checksum acts as a wildcard.
        resetNotification(ChatDBHelper.COLUMN_SEEN_AS_OPCALL,
                ChatDBHelper.COLUMN_SEEN_AS_OPCALL + "= 0 AND "
                        + ChatDBHelper.COLUMN_IS_OPCALL + " = 1 AND "
                        + ChatDBHelper.COLUMN_CHECKSUM + " LIKE ?",
                new String[]{String.valueOf(checksum)});
    }

    /**
     * Sets the given column to 1 on every row that matches the where clause; opens and closes its
     * own writable database.
     */
    private void resetNotification(String column, String whereClauseString, String[] whereArgs) {
        ChatDBHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            try {
                dbHelper = new ChatDBHelper(this);
                db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(column, 1);

                // The updated-row count is not used; matching no rows is not an error.
                db.update(ChatDBHelper.getDBName(), values, whereClauseString, whereArgs);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            } finally {
                if (db != null) {
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        } finally {

        }
    }

    /**
     * Marks every operator-call row as seen in both columns; the where clause has no event filter.
     */
    protected void resetAllOpcallNotifications() {
        ChatDBHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            try {
                dbHelper = new ChatDBHelper(this);
                db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, 1);
                values.put(ChatDBHelper.COLUMN_SEEN, 1);
                db.update(ChatDBHelper.getDBName(), values, ChatDBHelper.COLUMN_IS_OPCALL + " = 1 ", null);
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            } finally {
                if (db != null) {
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        } finally {
        }
    }

    /**
     * Deletes chat messages of the current event, either by the event's last reset timestamp or all of them
     *
     * @param byResetTimestamp true to delete by the last event reset timestamp (only if one is set),
     *                         false to delete all messages of the event
     */
    public void clearChatMessages(boolean byResetTimestamp) {
        // Opens its own writable database; both timestamps come from the stored event response.
        ChatDBHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            try {
                dbHelper = new ChatDBHelper(this);
                db = dbHelper.getWritableDatabase();

                // A missing event response throws NullPointerException here, which is logged and
                // deletes nothing.
                Integer eventId = Integer.parseInt(EventPreference.getInstance().getEventResponse(this).getEventId());
                long resetTimestamp = EventPreference.getInstance().getEventResponse(this).getLastEventResetTimestamp();

                if (byResetTimestamp) {
                    // A timestamp of 0 or less means no reset recorded, so nothing is deleted in
                    // that mode.
                    if (resetTimestamp > 0) {
                        dbHelper.deleteChatMessages(db, eventId, resetTimestamp);
                    }
                } else {
                    dbHelper.deleteChatMessagesByEvent(db, eventId);
                }

            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            } finally {
                if (db != null) {
                    db.close();
                }
                if (dbHelper != null) {
                    dbHelper.close();
                }
            }
        } finally {
        }
    }

    @Override
    public void registerSocketMessageListener(IOnSocketMessage onSocketMessage) {
        // If either condition fails, no listener is registered and no error is raised.
        if (EventPreference.getInstance().recentEventNeedsWebSocket(this) && SettingsPreference.isLoggedIn()) {
            WebSocketMaster.getInstance().registerWebSocketMessageListener(onSocketMessage);
        }
    }

    @Override
    public void unregisterSocketMessageListener(IOnSocketMessage onSocketMessage) {
        WebSocketMaster.getInstance().unregisterWebSocketMessageListener(onSocketMessage);
    }

    /**
     * Called from onStart after a return from background.
     */
    public void checkEventTimer() {
        // overridden by subclasses where needed
    }

    /**
     * Empty here; only subclass overrides act.
     */
    public void combatSpotHasBeenSolvedBySomeone() {
        // overridden by subclasses where needed

    }

    /**
     * Only refreshes the demo brand visibility.
     */
    public void showTestDialog() {
        updateDemoBrandVisibility();
    }

    /**
     * Keeps checkFinishText from showing the finish text twice between resumes; onResume resets
     * it.
     */
    private boolean showFinishTextOnce = false;

    public void checkFinishText() {
        // Requires both that the text was not shown in this resume cycle and that the stored
        // preference says it was never displayed.
        if (!showFinishTextOnce && !EventPreference.getInstance().hasFinishTextDisplayed(this)) {
            // An ended event shows the finish text regardless of waypoint state.
            if (EventPreference.getInstance().eventEnded(this)) {
                showFinishTextOnce = true;
                Util.showFinishText(BaseActivity.this);
            } else {
                boolean hasActiveWaypoints = QuestListPreference.INSTANCE.hasActiveWaypoints();
                boolean hasActiveActionTimer = QuestListPreference.INSTANCE.hasActiveActionTimer();
                int totalWaypoints = QuestListPreference.INSTANCE.getAllWaypointListCount();

                // Otherwise the event counts as done only when at least one waypoint exists and
                // none is active and no action timer runs, e.g. 5 waypoints with none active shows
                // the text, while 0 waypoints never does.
                if ((totalWaypoints) > 0 && !hasActiveWaypoints && !hasActiveActionTimer) {
                    showFinishTextOnce = true;
                    Util.showFinishText(BaseActivity.this);
                }
            }
        }
    }

    /**
     * Show the login dialog
     */
    protected void showLoginDialog(Callback postCallback) {
        // Starts the login activity; its result comes back through onActivityResult and LoginUtil.
        LoginUtil.Companion.startLoginActivity(this);
    }

    /**
     * Loads your events
     */
    protected void loadEvents(final CallbackResponse<EventListResponse> postCallback) {
        // Not logged in: the login screen is shown instead of requesting events.
        if (!SettingsPreference.isLoggedIn()) { // if current user is not logged in, show login screen
            showLoginDialog(new Callback() {

                @Override
                public void call() {
                    // This callback retries loadEvents with the same postCallback.
                    loadEvents(postCallback);
                }
            });

        } else {
            // request new events:
            (new SimpleServerRequestController<EventListResponse>(this, UseCase.PLAYER_EVENTS, new CallbackResponse<EventListResponse>() {
                // A null response marks a failed request.
                @Override
                public void call(EventListResponse eventListResponse) {
                    if (eventListResponse != null) {
                        // The fresh list is saved before being passed on, so later failures can
                        // fall back to it.
                        EventListPreference.getInstance().saveEventListResponse(eventListResponse, BaseActivity.this);
                        doAfterLoading(eventListResponse);
                    } else { // problem with request, show old list if possible
                        // Falls back to the stored list, which may itself be null if none was ever
                        // saved.
                        doAfterLoading(EventListPreference.getInstance().getEventListResponse(BaseActivity.this));
                    }
                }

                /**
                 * finished loading events, passes the result to the callback
                 * @param eventListResponse result list which could be empty if the user has no events!
                 */
                private void doAfterLoading(EventListResponse eventListResponse) {
                    // Without a postCallback the result is only saved.
                    if (postCallback != null) { // process with callback
                        postCallback.call(eventListResponse);
                    }
                }

            }) {

                // Builds the typed response from the raw Gson JSON object.
                @Override
                public EventListResponse createResponse(JsonObject json) {
                    return new EventListResponse(json);
                }

            }).executeSimpleRequest();
        }
    }
}
