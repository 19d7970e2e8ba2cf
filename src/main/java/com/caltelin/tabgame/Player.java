package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.vidinoti.models.DorvarioQR;
import com.caltelin.tabgame.activities.HomeBackgroundActivity;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.PersonSettingsPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.LoginUtil;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.timer.DorvarioTimerManager;
import com.caltelin.tabgame.views.welcome.WelcomeFragmentDialog;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Home screen with the main menu. Every screen of the game is reached from here, and the other screens return here.
 * It asks for a login when the person's settings want one, joins an event from the QR code the app was started
 * with, keeps the event's data loaded, welcomes the team to a newly chosen event and shows the unread chat and
 * operator-call counts.
 */
public class Player extends HomeBackgroundActivity implements View.OnClickListener {

	public static final String KEY_QR_CODE_AT_START = "KEY_QR_CODE_AT_START";

	/**
	 * menu entry to the screen it opens
	 */
	private final Map<Integer, Class<?>> menu = new LinkedHashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		menu.put(R.id.home_menu_chat, Chat.class);
		menu.put(R.id.home_menu_opcall, OperatorCall.class);
		menu.put(R.id.home_menu_map, TGMap.class);
		menu.put(R.id.home_menu_questlist, QuestList.class);
		// Chosen once, when the screen is created. A change of the easy event selection setting
		// applies only to a new Player.
		menu.put(R.id.home_menu_events, PersonSettingsPreference.getInstance().isEasyEventSelection(this) ? EasyEventSelection.class : Events.class);
		menu.put(R.id.home_menu_profile, Profile.class);
		menu.put(R.id.home_menu_briefing, BriefingScreen.class);
		menu.put(R.id.home_menu_statistics, StatisticsSingleTeam.class);
		updateLastAppStart();

		// A login is asked for at start only when the person's settings want easy login.
		if (!SettingsPreference.isLoggedIn() && PersonSettingsPreference.getInstance().isEasyLogin(this)) {
			LoginUtil.Companion.startLoginActivity(this);
		}
		// The intent that created the screen; later intents arrive through onNewIntent.
		readQRCodeAtStart(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readQRCodeAtStart(intent);
	}

	/**
	 * An event QR code the app was started with selects that event; without a login it waits for the login.
	 */
	private void readQRCodeAtStart(Intent intent) {
		String qr = intent.getStringExtra(KEY_QR_CODE_AT_START);
		// Without a login the code stays in the intent and is read after the login or with a later
		// intent.
		if (qr != null && !qr.isEmpty() && SettingsPreference.isLoggedIn()) {
			// Removed before use, so a later resume or login result does not join the same event
			// twice.
			intent.removeExtra(KEY_QR_CODE_AT_START);
			EventsUtil.Companion.readNewEventQRCode(this, new DorvarioQR(this, qr), true, new CallbackResponse<EventResponse>() {
				@Override
				public void call(EventResponse eventResponse) {
					if (eventResponse != null) {
						updateMenu();
						// the event came after onResume: listen to its socket and track the position now
						registerSocketMessageListener(Player.this);
						doOnBindCall();
						loadEventData();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LoginUtil.REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			// Only a successful login reads the QR code that waited for it.
			readQRCodeAtStart(getIntent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are set on resume and removed on pause, so no menu entry reacts while the
		// screen is not in front.
		for (int entry : menu.keySet()) {
			findViewById(entry).setOnClickListener(this);
		}
		findViewById(R.id.home_menu_login).setOnClickListener(this);
		updateMenu();
		loadEventData();
		showChatNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (int entry : menu.keySet()) {
			findViewById(entry).setOnClickListener(null);
		}
		findViewById(R.id.home_menu_login).setOnClickListener(null);
	}

	private void updateMenu() {
		findViewById(R.id.home_menu_login).setVisibility(SettingsPreference.isLoggedIn() ? View.GONE : View.VISIBLE);
		// Every entry is shown first; chat and operator call are hidden again below unless the
		// event allows them, and always without an event.
		for (int entry : menu.keySet()) {
			findViewById(entry).setVisibility(View.VISIBLE);
		}
		EventResponse event = EventPreference.getInstance().getEventResponse(this);
		findViewById(R.id.home_menu_chat).setVisibility(event != null && event.getChatsAllowed() ? View.VISIBLE : View.GONE);
		findViewById(R.id.home_menu_opcall).setVisibility(event != null && event.getOpCallsAllowed() ? View.VISIBLE : View.GONE);
		// The header title belongs to another module's layout and may be missing from this one.
		TextView title = findViewById(com.caltelin.tabtracks.R.id.headerTitle);
		if (title != null) {
			title.setText(getActivityTitle());
		}
	}

	/**
	 * With a login and a selected event: connects the event's socket, loads the waypoints and keeps the event
	 * up to date.
	 */
	private void loadEventData() {
		// Needs both a login and a selected event; otherwise nothing connects or loads.
		if (!SettingsPreference.isLoggedIn() || EventPreference.getInstance().getEventResponse(this) == null) {
			return;
		}
		WebSocketMaster.getInstance().loginToSelectedEvent(this);
		QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty);
		DorvarioTimerManager.INSTANCE.restartEventUpdateLoop();
		checkEventTimer();
		if (EventPreference.getInstance().isNewSelectedEvent(this)) {
			new WelcomeFragmentDialog().show(getSupportFragmentManager());
		}
	}

	@Override
	public void onClick(View v) {
		Util.singleButtonVibration(this);
		if (v.getId() == R.id.home_menu_login) {
			LoginUtil.Companion.startLoginActivity(this);
		} else if (menu.containsKey(v.getId())) {
			Intent intent = new Intent(this, menu.get(v.getId()));
			if (v.getId() == R.id.home_menu_chat) {
				intent.putExtra("chat_team_creation_allowed", EventPreference.getInstance().getEventResponse(this).getChatTeamCreationAllowed());
			}
			startActivity(intent);
		}
	}

	@Override
	public void onTextMessage(JSONObject jsonObject) {
		super.onTextMessage(jsonObject);
		// A socket text message may be a chat message, so the unread count is refreshed.
		showChatNotification();
	}

	/**
	 * @return the name of the selected event, the app name without one
	 */
	@Override
	protected String getActivityTitle() {
		EventResponse event = EventPreference.getInstance().getEventResponse(this);
		return event != null ? event.getName() : getString(R.string.app_name);
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}
}
