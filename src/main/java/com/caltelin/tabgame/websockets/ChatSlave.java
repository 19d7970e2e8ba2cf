package com.caltelin.tabgame.websockets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.websocket.AbstractWebSocketSlave;
import com.dorvario.websocket.model.SocketMessage;
import com.dorvario.websocket.model.WebSocketChatroom;
import com.dorvario.websocket.model.WebSocketTeam;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.model.TeamPosition;
import com.caltelin.tabgame.preferences.SettingsPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event-side of the socket: logs the team into the event's socket and keeps what the socket tells about the event
 * (operator calls, teams, chat rooms, positions). Operator calls are stored in the chat database, where the screens
 * count and show them.
 */
public class ChatSlave extends AbstractWebSocketSlave {

	private static final String LOG_TAG = ChatSlave.class.getSimpleName();

	static final String KEY_TYPE = "type";
	static final String KEY_MESSAGE = "message";

	/**
	 * team id to team
	 */
	public static Map<Integer, WebSocketTeam> teamname_mapping = new ConcurrentHashMap<>();
	/**
	 * chat token to chat room
	 */
	public static Map<String, WebSocketChatroom> teamchat_mapping = new ConcurrentHashMap<>();
	/**
	 * team id to last known position
	 */
	public static Map<Integer, TeamPosition> teamposition_mapping = new ConcurrentHashMap<>();

	ChatSlave(SocketClient sender) {
		this.sender = sender;
	}

	static void clearMapping() {
		teamname_mapping.clear();
		teamchat_mapping.clear();
		teamposition_mapping.clear();
	}

	/**
	 * Sends a message of the given type with token and event added.
	 */
	void send(String type, JSONObject json, boolean hasPriority) {
		try {
			json.put(KEY_TYPE, type);
			sendPlainText(new SocketMessage(addGeneralDataNeededForEachRequest(json).toString(), true, hasPriority));
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	@Override
	protected void doLogin(String userToken, int eventId) {
		TOKEN_TO_USE_ONCE = userToken;
		EVENT_ID_TO_USE_ONCE = eventId;
		send("login", new JSONObject(), true);
	}

	@Override
	protected void doLogout(String userToken, int eventId) {
		TOKEN_TO_USE_ONCE = userToken;
		EVENT_ID_TO_USE_ONCE = eventId;
		send("logout", new JSONObject(), true);
	}

	@Override
	public String getToken() {
		return SettingsPreference.getToken();
	}

	@Override
	public int getEventId() {
		return SettingsPreference.getSelectedEvent();
	}

	@Override
	public boolean allowReconnect() {
		return true;
	}

	/**
	 * A new connection logs in again; queued messages follow.
	 */
	@Override
	protected void shouldDoOnOpen() {
		doLogin(getToken(), getEventId());
		reconnectSocket();
	}

	@Override
	public void onRestartSocketConnection(String uri) {
		shouldDoOnOpen();
	}

	@Override
	public void onTextMessage(JSONObject json) {
		try {
			if ("opcall".equalsIgnoreCase(json.getString(KEY_TYPE))) {
				JSONArray opcalls = json.getJSONArray(KEY_MESSAGE);
				for (int i = 0; i < opcalls.length(); i++) {
					storeOpcall(opcalls.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/**
	 * Stores an operator call once (the same text at the same server time is stored only once) and remembers the
	 * newest server time, from which the next request for missed calls starts.
	 */
	private void storeOpcall(JSONObject opcall) throws JSONException {
		Context context = DorvarioCoreApplication.getAppContext();
		String text = opcall.getString("text");
		long time = opcall.optLong("time", 0);
		boolean seen = opcall.optInt("seen", 0) != 0;
		ChatDBHelper dbHelper = new ChatDBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor existing = dbHelper.getOpCallWithServerTimeAndMessage(db, text, String.valueOf(time));
			boolean known = existing.getCount() > 0;
			existing.close();
			if (!known) {
				ContentValues values = new ContentValues();
				values.put(ChatDBHelper.COLUMN_MESSAGE, text);
				values.put(ChatDBHelper.COLUMN_CHECKSUM, opcall.getString("checksum"));
				values.put(ChatDBHelper.COLUMN_EVENT_ID, getEventId());
				values.put(ChatDBHelper.COLUMN_CHATTOKEN, SettingsPreference.getOperatorChatToken());
				values.put(ChatDBHelper.COLUMN_IS_OPCALL, 1);
				values.put(ChatDBHelper.COLUMN_SEEN, seen ? 1 : 0);
				values.put(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, seen ? 1 : 0);
				values.put(ChatDBHelper.COLUMN_TIME, System.currentTimeMillis());
				values.put(ChatDBHelper.COLUMN_TIME_SERVER, time);
				db.insert(ChatDBHelper.getDBName(), null, values);
			}
		} finally {
			db.close();
			dbHelper.close();
		}
		if (time > SettingsPreference.getLastOpcallTime()) {
			SettingsPreference.storeLastOpcallTime(time);
		}
	}
}
