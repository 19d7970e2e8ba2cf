package com.caltelin.tabgame.websockets;

import android.app.Activity;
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
import com.caltelin.tabgame.Chat;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.model.TeamPosition;
import com.caltelin.tabgame.preferences.SettingsPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event-side of the socket: logs the team into the event's socket and keeps what the socket tells about the event
 * (operator calls, chat messages, teams, chat rooms, positions). Operator calls and chat messages are stored in the chat
 * database, where the screens count and show them.
 */
public class ChatSlave extends AbstractWebSocketSlave {

	private static final String LOG_TAG = ChatSlave.class.getSimpleName();

	/**
	 * Package-private so WebSocketMaster builds messages with the same keys.
	 */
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

	/**
	 * All three maps are cleared together; they describe one event.
	 */
	static void clearMapping() {
		teamname_mapping.clear();
		teamchat_mapping.clear();
		teamposition_mapping.clear();
	}

	/**
	 * Sends a message of the given type with token and event added, and an id, which the queue tells messages apart by.
	 */
	void send(String type, JSONObject json, boolean hasPriority) {
		try {
			// Overwrites any type the caller put in.
			json.put(KEY_TYPE, type);
			// An id set by the caller is kept; sendMessageText sets the message token as id.
			if (!json.has("id")) {
				json.put("id", UUID.randomUUID().toString());
			}
			sendPlainText(new SocketMessage(addGeneralDataNeededForEachRequest(json).toString(), true, hasPriority));
		} catch (JSONException e) {
			// A JSON error drops the message; it is only logged.
			Log.e(LOG_TAG, "", e);
		}
	}

	@Override
	protected void doLogin(String userToken, int eventId) {
		// Set before send, which adds the general data to the message.
		TOKEN_TO_USE_ONCE = userToken;
		EVENT_ID_TO_USE_ONCE = eventId;
		// Sent with priority, which SocketClient uses to skip its queue over an open connection.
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
		// Always true: a lost connection is reopened.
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
		// A restart is handled like a fresh open: log in again, then resend.
		shouldDoOnOpen();
	}

	@Override
	public void onTextMessage(JSONObject json) {
		try {
			// Without type getString throws; the whole message is then logged and dropped.
			String type = json.getString(KEY_TYPE);
			// Types compare case-insensitively; an unknown type is ignored.
			if ("opcall".equalsIgnoreCase(type)) {
				JSONArray opcalls = json.getJSONArray(KEY_MESSAGE);
				// Every call goes to storeOpcall, which skips those already stored.
				for (int i = 0; i < opcalls.length(); i++) {
					storeOpcall(opcalls.getJSONObject(i));
				}
			} else if ("chat".equalsIgnoreCase(type)) {
				JSONArray messages = json.getJSONArray(KEY_MESSAGE);
				for (int i = 0; i < messages.length(); i++) {
					// optInt gives 0 for a missing team, the sender operator calls are stored
					// with. A message missing text, tokens or time throws and drops the rest of
					// the array.
					JSONObject message = messages.getJSONObject(i);
					// a message without team is from the organisers
					storeChatMessage(message.optInt("teamid"), message.getString("text"), message.getString("messagetoken"),
							message.getString("chattoken"), message.getLong("time"));
				}
			} else if ("chat_create".equalsIgnoreCase(type) || "chat_update".equalsIgnoreCase(type)) {
				WebSocketChatroom room = extractChatRoomFromMessage(json);
				// put returns the room stored before, null for a new one.
				WebSocketChatroom before = teamchat_mapping.put(room.getChatToken(), room);
				Activity screen = DorvarioCoreApplication.getCurrentActivity();
				// Only an update touches the open chat screen; a new room is just kept. A room not
				// known before only refreshes the screen.
				if ("chat_update".equalsIgnoreCase(type) && screen instanceof Chat) {
					// the open chat screen shows the new state: activated or deactivated, or new members
					if (before != null && before.isChatOnline() != room.isChatOnline()) {
						if (room.isChatOnline()) {
							((Chat) screen).activateChatRoom(room);
						} else {
							((Chat) screen).deactivateChatRoom(room);
						}
					} else {
						((Chat) screen).refreshView();
					}
				}
			} else if ("chat_delete".equalsIgnoreCase(type)) {
				// Only the room is forgotten; its stored messages stay, unlike deleteChatRoom.
				teamchat_mapping.remove(extractChatRoomFromMessage(json).getChatToken());
			} else if ("team".equalsIgnoreCase(type)) {
				JSONArray teams = json.getJSONArray(KEY_MESSAGE);
				for (int i = 0; i < teams.length(); i++) {
					JSONObject team = teams.getJSONObject(i);
					int id = team.getInt("teamid");
					// Replaces the team with the same id. Missing visible counts as visible,
					// missing online as offline.
					teamname_mapping.put(id, new WebSocketTeam(id, team.optString("name"), team.optString("icon"),
							team.optBoolean("visible", true), team.optBoolean("online")));
				}
			} else if ("position".equalsIgnoreCase(type)) {
				JSONArray positions = json.getJSONArray(KEY_MESSAGE);
				for (int i = 0; i < positions.length(); i++) {
					JSONObject position = positions.getJSONObject(i);
					// The newest position per team replaces the older one.
					teamposition_mapping.put(position.getInt("teamid"), new TeamPosition(position.getDouble("lat"), position.getDouble("lng")));
				}
			} else if ("online".equalsIgnoreCase(type)) {
				JSONObject online = json.getJSONObject(KEY_MESSAGE);
				// Only a known team changes; a message for an unknown team is ignored. A missing
				// flag counts as online.
				WebSocketTeam team = teamname_mapping.get(online.getInt("teamid"));
				if (team != null) {
					teamname_mapping.put(team.getId(), new WebSocketTeam(team.getId(), team.getName(), team.getIcon(),
							team.getVisible(), online.optBoolean("online", true)));
				}
			} else if ("login".equalsIgnoreCase(type) && json.has(KEY_MESSAGE)) {
				// the server's answer to the login: the own team and the token of its chat with the organisers
				JSONObject login = json.getJSONObject(KEY_MESSAGE);
				int id = login.getInt("teamid");
				WebSocketTeam team = teamname_mapping.get(id);
				// If the team list has not come yet, a placeholder with empty name and icon stands
				// in, visible and online.
				WebSocketMaster.getInstance().setMyTeam(team != null ? team : new WebSocketTeam(id, "", "", true, true));
				// storeOpcall and sendOPMessageText use this token.
				SettingsPreference.storeOperatorChatToken(login.getString("chattoken"));
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/**
	 * @param payload a chat_create, chat_update or chat_delete message
	 * @return the chat room it is about
	 */
	public static WebSocketChatroom extractChatRoomFromMessage(JSONObject payload) {
		JSONObject room = payload.optJSONObject(KEY_MESSAGE);
		ArrayList<Integer> members = new ArrayList<>();
		// Without a member array the room has no members.
		JSONArray ids = room.optJSONArray("member");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			members.add(ids.optInt(i));
		}
		// Missing name or token become empty strings; missing online counts as online.
		return new WebSocketChatroom(room.optString("name"), room.optString("chattoken"), room.optBoolean("online", true), members);
	}

	/**
	 * Stores a chat message. The own ones (sender -1) are stored when sent, without server time; when the server
	 * returns one (same message token) with its server time, the stored one gets that time and counts as sent.
	 */
	void storeChatMessage(int sender, String text, String messageToken, String chatToken, long serverTime) {
		// A helper is opened per call and closed in finally, also when a query throws.
		ChatDBHelper dbHelper = new ChatDBHelper(DorvarioCoreApplication.getAppContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// The message token ties the own stored message to the server's echo of it.
			Cursor existing = dbHelper.getEntryWithMessageToken(db, messageToken);
			boolean known = existing.getCount() > 0;
			existing.close();
			ContentValues values = new ContentValues();
			values.put(ChatDBHelper.COLUMN_TIME_SERVER, serverTime);
			// A known message only gets the server time; text, sender and seen state stay.
			if (known) {
				db.update(ChatDBHelper.getDBName(), values, ChatDBHelper.COLUMN_MESSAGETOKEN + " = ?", new String[]{messageToken});
			} else {
				values.put(ChatDBHelper.COLUMN_FROM, sender);
				values.put(ChatDBHelper.COLUMN_MESSAGE, text);
				values.put(ChatDBHelper.COLUMN_MESSAGETOKEN, messageToken);
				values.put(ChatDBHelper.COLUMN_EVENT_ID, getEventId());
				values.put(ChatDBHelper.COLUMN_CHATTOKEN, chatToken);
				// Own messages count as seen, all others as unread.
				values.put(ChatDBHelper.COLUMN_SEEN, sender == -1 ? 1 : 0);
				values.put(ChatDBHelper.COLUMN_IS_OPCALL, 0);
				// Local time of storing, kept next to the server time.
				values.put(ChatDBHelper.COLUMN_TIME, System.currentTimeMillis());
				db.insert(ChatDBHelper.getDBName(), null, values);
			}
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Forgets the chat room and deletes its messages.
	 */
	void deleteChatRoom(String chatToken) {
		// Forgotten in memory first, then the stored messages of this event and room are deleted.
		teamchat_mapping.remove(chatToken);
		ChatDBHelper dbHelper = new ChatDBHelper(DorvarioCoreApplication.getAppContext());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			dbHelper.deleteChatMessagesByChatToken(db, getEventId(), chatToken);
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Stores an operator call once (the same text at the same server time is stored only once) and remembers the
	 * newest server time, from which the next request for missed calls starts.
	 */
	private void storeOpcall(JSONObject opcall) throws JSONException {
		Context context = DorvarioCoreApplication.getAppContext();
		String text = opcall.getString("text");
		// A missing time is 0: it never raises the stored last time, and calls with the same text
		// and no time are stored once.
		long time = opcall.optLong("time", 0);
		// Any nonzero number counts as seen.
		boolean seen = opcall.optInt("seen", 0) != 0;
		ChatDBHelper dbHelper = new ChatDBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			Cursor existing = dbHelper.getOpCallWithServerTimeAndMessage(db, text, String.valueOf(time));
			boolean known = existing.getCount() > 0;
			existing.close();
			if (!known) {
				ContentValues values = new ContentValues();
				// from the organisers
				values.put(ChatDBHelper.COLUMN_FROM, 0);
				values.put(ChatDBHelper.COLUMN_MESSAGE, text);
				// A call without checksum throws here; the database still closes and the rest of
				// the batch is dropped.
				values.put(ChatDBHelper.COLUMN_CHECKSUM, opcall.getString("checksum"));
				values.put(ChatDBHelper.COLUMN_EVENT_ID, getEventId());
				// Filed under the operator chat token stored at socket login.
				values.put(ChatDBHelper.COLUMN_CHATTOKEN, SettingsPreference.getOperatorChatToken());
				values.put(ChatDBHelper.COLUMN_IS_OPCALL, 1);
				values.put(ChatDBHelper.COLUMN_SEEN, seen ? 1 : 0);
				// seen sets both flags alike: as chat message and as operator call.
				values.put(ChatDBHelper.COLUMN_SEEN_AS_OPCALL, seen ? 1 : 0);
				values.put(ChatDBHelper.COLUMN_TIME, System.currentTimeMillis());
				values.put(ChatDBHelper.COLUMN_TIME_SERVER, time);
				db.insert(ChatDBHelper.getDBName(), null, values);
			}
		} finally {
			db.close();
			dbHelper.close();
		}
		// Runs for known calls too; the stored time only ever grows.
		if (time > SettingsPreference.getLastOpcallTime()) {
			SettingsPreference.storeLastOpcallTime(time);
		}
	}
}
