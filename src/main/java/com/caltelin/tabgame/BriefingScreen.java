/*
 * Shows an event's info screen: event name, start and end, team name, rank and points, and the
 * event text in a web view. It first fills from stored event data, then asks the server for team
 * info and falls back to the stored profile if no answer arrives. For events with a flexible
 * timer, the fixed start and end row is hidden, and a countdown to the flexible start appears once
 * the service connects and is refreshed on each timer tick. Tapping the team name or participant
 * row opens edit dialogs where the event allows it. A long press on the title reports pending
 * offline requests and chat messages and offers to resend them.
 */
package com.caltelin.tabgame;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.client.interfaces.OfflineRequestObjectInterface;
import com.dorvario.pixcore.DorvarioPixCoreActivity;
import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.webview.DorvarioWebView;
import com.google.gson.JsonObject;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.PlayerInfoPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.preferences.WSClientQueuePreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.response.PlayerInfoResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.timer.DorvarioTimerManager;
import com.caltelin.tabgame.usecasecontroller.SimpleServerRequestController;
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SetTeamNameController;
import com.caltelin.tabgame.usecasecontroller.teamcontroller.SetTeamParticipantsController;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class BriefingScreen extends DefaultBackgroundActivity implements View.OnClickListener, View.OnLongClickListener {
    private static final String LOG_TAG = BriefingScreen.class.getSimpleName();

    private TextView teamName, place, points, countdown;
    private TextView name;
    private TextView eventStart, eventEnd;
    private TextView teamPoints;
    private DorvarioWebView webView;
    /**
     * Cleared in onCreate when the hide_event_time_in_info resource flag is set.
     */
    private boolean showEventTime = true;

    /**
     * Read at the end of onCreate; onResume, onServiceConnected and updateFlexibleTimerText all
     * rely on it.
     */
    private boolean showFlexibleTimer = false;
    private View countdownView;
    private View eventTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setContentView(R.layout.briefing);
        name = (TextView) findViewById(R.id.briefing_event_name);
        eventStart = (TextView) findViewById(R.id.briefing_event_start);
        eventEnd = (TextView) findViewById(R.id.briefing_event_end);
        teamName = (TextView) findViewById(R.id.briefing_team_name);
        place = (TextView) findViewById(R.id.briefing_team_platz);
        points = (TextView) findViewById(R.id.briefing_points);
        teamPoints = (TextView) findViewById(R.id.briefing_team_punkte);
        eventTimeView = findViewById(R.id.briefing_event_time_wrapper);
        countdownView = findViewById(R.id.briefingCountdownView);

        countdown = (TextView) findViewById(R.id.briefingCountDown);
        webView = (DorvarioWebView) findViewById(R.id.web_view);
        webView.setTextColor(getString(R.string.app_webview_text_color));
        webView.setUseRTL(SettingsPreference.isRTLLanguage(this));
        webView.setBackgroundColor(0x00000000);
        webView.setShouldPlayFullscreenOnce(true);

        points.setText(EventPreference.getInstance().getPointsName(BriefingScreen.this));

        if (getResources().getBoolean(R.bool.hide_event_time_in_info))
            showEventTime = false;

        // Stored event data goes in first so the screen is not empty while the team request runs;
        // a team response may then overwrite the name and points.
        fillViewWithEventResponse();
        getTeamInfo();

        showFlexibleTimer = EventPreference.getInstance().hasFlexibleTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        findViewById(R.id.briefing_team_name).setOnClickListener(this);
        findViewById(R.id.player_name).setOnClickListener(this);
        findViewById(R.id.briefing_title).setOnLongClickListener(this);

        // The time row is hidden either by the resource flag or because the flexible countdown
        // takes its place.
        if (!showEventTime || showFlexibleTimer) {
            eventTimeView.setVisibility(View.GONE);
        }
        webView.onResume();
        // Set again on each resume because onPause removes it.
        webView.setListener(new DorvarioWebView.OnWebViewListener() {
            @Override
            public DorvarioPixCoreActivity getCurrentActivity() {
                return BriefingScreen.this;
            }

            @Override
            public String addToHtmlHeader() {
                return "";
            }

            @Override
            public boolean onLinkClicked(String url) {
                return false;
            }

            @Override
            public void onPageFinished(DorvarioWebView webview) {
            }
        });
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        return View.VISIBLE;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        // The countdown is shown and started only here, after the service connects, not in
        // onResume.
        if (showFlexibleTimer) {
            countdownView.setVisibility(View.VISIBLE);
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        findViewById(R.id.briefing_title).setOnLongClickListener(null);

        webView.onPause();
        webView.setListener(null);

        // Resets the shared DorvarioTimerManager interval to 0, undoing the 100 ms interval that
        // startTimer may set.
        stopTimer();
    }

    @Override
    protected String getActivityTitle() {
        // this can be static function content, but it's needed as override-function from super class
        return EventPreference.getInstance().getCustomInfo(this, EventPreference.getInstance().getEventResponse());
    }

    /**
     * The team name opens the team name dialog, the rest of the team row the participants dialog, each only while
     * the event allows it.
     */
    @Override
    public void onClick(View view) {
        EventResponse event = EventPreference.getInstance().getEventResponse();
        try {
            // With no stored event, neither tap does anything.
            if (view.getId() == R.id.briefing_team_name && event != null && event.getMayChangeName()) {
                // After the name is set, the callback refills the team row from the stored
                // profile.
                new SetTeamNameController(this, () -> fillViewWithPlayerResponse(PlayerInfoPreference.getInstance().getProfileResponse(this))).execute();
            } else if (view.getId() == R.id.player_name && event != null && event.getMayAddParticipants()) {
                new SetTeamParticipantsController(this, event.getMaxPlayers()).execute();
            }
        } catch (UseCaseControllerException e) {
            // Controller failures are only logged; the screen stays as it was.
            Log.d(LOG_TAG, "", e);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Util.singleButtonVibration(BriefingScreen.this);
        if (view.getId() == R.id.briefing_title) {
            String title = getString(R.string.briefing_synchronize_title);

            // Both queues are logged entry by entry before their sizes are used for the dialog.
            for (OfflineRequestObjectInterface queueObject : RequestClient.INSTANCE.queueGetAll(null)) {
                Log.d(LOG_TAG, "--OfflineRequestObject: " + queueObject);
            }
            // Iterates over a copy of the stored message collection, not the collection itself.
            for (SocketMessage queueObject : new ArrayList<>(WSClientQueuePreference.getInstance().get(BriefingScreen.this))) {
                Log.d(LOG_TAG, "--SocketMessage: " + queueObject);
            }

            int queueSizeClient = RequestClient.INSTANCE.queueGetSize();
            int queueSizeChat = WebSocketMaster.getInstance().getTotalMessageCountInQueue();

            String message = "";
            // For example, 3 queued requests and 2 chat messages give both plural texts joined by
            // <br><br>; with only 3 requests, just the first text appears. The result then passes
            // through Util.removeHtmlTags.
            if (queueSizeClient > 0) {
                String tempMessage = getResources().getQuantityString(R.plurals.briefing_synchronize_solutions, queueSizeClient, queueSizeClient);
                message += String.format(tempMessage, queueSizeClient);
            }
            if (queueSizeChat > 0) {
                String tempMessage = getResources().getQuantityString(R.plurals.briefing_synchronize_chat, queueSizeChat, queueSizeChat);
                if (!message.equals("")) message += "<br><br>";
                message += String.format(tempMessage, queueSizeChat);
            }

            // With nothing pending, the dialog shows the all-synchronized text and has only the OK
            // button.
            if (message.equals("")) message = getString(R.string.briefing_synchronize_all);

            AlertDialog.Builder builder = new AlertDialog.Builder(BriefingScreen.this).setCancelable(false);
            builder.setIcon(R.mipmap.icon);
            builder.setTitle(title);
            builder.setMessage(Util.removeHtmlTags(message));

            // if there is no new data: user can't synchronize but only press "ok"
            if (queueSizeClient > 0 || queueSizeChat > 0) {
                builder.setPositiveButton(getString(R.string.synchronize), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These conditions are checked when the button is tapped, but the two
                        // queue sizes are the ones captured when the dialog was built.
                        if (Util.isOnline() && SettingsPreference.isLoggedIn() && EventPreference.getInstance().getEventResponse() != null) {
                            if (queueSizeClient > 0)
                                RequestClient.INSTANCE.startQueue();
                            if (queueSizeChat > 0)
                                WebSocketMaster.getInstance().reconnect();
                        }
                    }
                });
            }
            builder.setNegativeButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            Util.showDialogSafe(builder);
        }
        // The long click is always consumed, even for views other than the title.
        return true;
    }

    @Override
    public void onTimerTick() {
        updateFlexibleTimerText();
    }

    private void getTeamInfo() {
        SimpleServerRequestController<PlayerInfoResponse> serverRequestController = new SimpleServerRequestController<PlayerInfoResponse>(this, UseCase.TEAM_INFO, new CallbackResponse<PlayerInfoResponse>() {

            @Override
            public void call(PlayerInfoResponse response) {
                // A null response shows the stored profile instead, without saving anything.
                if (response != null) {
                    PlayerInfoPreference.getInstance().savePlayerinfoResponse(response, BriefingScreen.this);
                    fillViewWithPlayerResponse(response);
                } else {
                    // fill with old data
                    fillViewWithPlayerResponse(PlayerInfoPreference.getInstance().getProfileResponse(BriefingScreen.this));
                }
            }
        }) {
            @Override
            public PlayerInfoResponse createResponse(JsonObject response) {
                return new PlayerInfoResponse(response);
            }
        };
        try {
            serverRequestController.execute();
        } catch (UseCaseControllerException e) {
            Log.d(LOG_TAG, "", e);
            // If the request cannot be started, the stored profile is shown, as with a null
            // response.
            fillViewWithPlayerResponse(PlayerInfoPreference.getInstance().getProfileResponse(BriefingScreen.this));
        }
    }

    private void fillViewWithPlayerResponse(PlayerInfoResponse response) {
        if (response == null) {
            return;
        }
        name.setText(response.getEventName());
        place.setText(response.getPlayerRank());
        // While a SOLVE_WP or SOLVE_WP_FORCE request is still queued, the points from
        // QuestListPreference set in fillViewWithEventResponse are kept and not replaced by the
        // server value.
        if (!RequestClient.INSTANCE.queueContains(UseCase.SOLVE_WP) && !RequestClient.INSTANCE.queueContains(UseCase.SOLVE_WP_FORCE)) {
            teamPoints.setText(String.valueOf(response.getPoints()));
        }
        teamName.setText(response.getUserName());
    }

    private void fillViewWithEventResponse() {
        EventResponse response = EventPreference.getInstance().getEventResponse();
        if (response == null) {
            return;
        }

        name.setText(response.getName());
        teamPoints.setText(String.valueOf(QuestListPreference.INSTANCE.getCurrentPoints()));

        eventStart.setText(Util.getFormattedTime(response.getEvdatum(), response.getEvstart(), response.getEvstart()));
        eventEnd.setText(Util.getFormattedTime(response.getEvenddatum(), response.getEvende(), response.getEvende()));

        // The event's description is rendered as raw content in the web view.
        webView.setRawContent(response.getEvcommentdt());
    }

    private void startTimer() {
        // If this returns false, the countdown shows 00:00:00. Otherwise a flexible start still in
        // the future switches the timer to 100 ms ticks, and the text is drawn once right away.
        if (!EventPreference.getInstance().setEventActiveOrInactiveIfTimeHasCome(this)) {
            countdown.setText(getTimeText(0));
        } else {
            long now = EventPreference.getInstance().getCurrentServerTimeStamp(this);
            long flexibleEventStart = EventPreference.getInstance().getFlexEventTimeStamp(this);
            if (flexibleEventStart > now) {
                DorvarioTimerManager.INSTANCE.setFixedIntervalForTimer(100);
            }
            updateFlexibleTimerText();
        }
    }

    private void updateFlexibleTimerText() {
        if (!showFlexibleTimer) {
            return;
        }
        final long now = EventPreference.getInstance().getCurrentServerTimeStamp(this);
        // The remaining time is the flexible start minus server time; for example, 3,723,000 ms
        // ahead shows 01:02:03, and any negative value shows 00:00:00.
        final long countDown = EventPreference.getInstance().getFlexEventTimeStamp(this) - now;

        if (countDown >= 0) {
            // update ui
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown.setText(getTimeText(countDown));
                }
            });
        } else {
            countdown.setText(getTimeText(0));
        }
    }

    private void stopTimer() {
        DorvarioTimerManager.INSTANCE.setFixedIntervalForTimer(0);
    }

    /**
     * Formats as HH:MM:SS with days counted into the hours. For example, 3,723,000 ms gives 01:02:03, and
     * 90,000,000 ms (1 day 1 h) gives 25:00:00.
     */
    private static String getTimeText(long milliSeconds) {
        Period period = new Period(new Interval(0, milliSeconds), PeriodType.time());
        return (String.format("%1$02d", period.getHours()) + ":" + String.format("%1$02d", period.getMinutes()) + ":" + String.format("%1$02d", period
                .getSeconds()));
    }
}
