package com.caltelin.tabgame.websockets;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dorvario.connectivity.Connectivity;
import com.dorvario.websocket.AbstractWebSocketMaster;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's socket: one connection to the socket server (setting socketUrl, by default websocket_url) used by the event's
 * {@link ChatSlave}. Screens register here for the incoming messages.
 */
public class WebSocketMaster extends AbstractWebSocketMaster {

	private static final String LOG_TAG = WebSocketMaster.class.getSimpleName();

	/**
	 * Created lazily by the synchronized getInstance, one per process.
	 */
	private static WebSocketMaster instance;

	private SocketClient client;
	private ChatSlave chatSlave;
	/** time of the position sent last, and the positions measured since */
	private long lastPositionTime;
	private int positionsSinceSent;

	public static synchronized WebSocketMaster getInstance() {
		if (instance == null) {
			instance = new WebSocketMaster();
		}
		return instance;
	}

	/**
	 * Runs in the parent constructor, before the fields of this class are initialised.
	 */
	@Override
	protected void init() {
		// These fields have no initialisers, so what is set here stays; an initialiser on them
		// would reset it after this runs.
		client = new SocketClient(SettingsPreference.getSocketUrl());
		chatSlave = new ChatSlave(client);
		// Registered for connection, restart and messages, so the slave logs in on every open and
		// sees every incoming message.
		client.registerSocketConnectionListener(chatSlave);
		client.registerSocketRestartListener(chatSlave);
		client.registerSocketMessageListener(chatSlave);
	}

	@Override
	protected void doLogin(String userToken, int eventId) {
		// The slave's login comes before open.
		chatSlave.login(userToken, eventId);
		client.open();
	}

	@Override
	protected void doLogout(String userToken, int eventId) {
		chatSlave.logout(userToken, eventId);
	}

	@Override
	public void doReconnect() {
		client.reconnectSocket();
	}

	@Override
	public void disconnect() {
		client.disconnect();
	}

	@Override
	public void registerWebSocketMessageListener(IOnSocketMessage listener) {
		client.registerSocketMessageListener(listener);
	}

	@Override
	public void unregisterWebSocketMessageListener(IOnSocketMessage listener) {
		client.unregisterSocketMessageListener(listener);
	}

	@Override
	public int getTotalMessageCountInQueue() {
		return client.count();
	}

	/**
	 * Logs the team into the socket of the selected event, if that event uses it (chat, operator calls, players).
	 */
	public void loginToSelectedEvent(Context context) {
		if (EventPreference.getInstance().recentEventNeedsWebSocket(context)) {
			login(SettingsPreference.getToken(), SettingsPreference.getSelectedEvent(), Util.isOnline(context));
		}
	}

	/**
	 * Tells the others whether this team is online.
	 */
	public void sendOnlineMessage(boolean online, boolean hasPriority) {
		JSONObject json = new JSONObject();
		try {
			json.put("online", online);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		// A JSON error leaves the body empty; the message is still sent.
		chatSlave.send("online", json, hasPriority);
	}

	/**
	 * Shares the team's position with the event, if it is accurate to POSITION_SEND_MIN_ACCURACY metres and, since the
	 * last one sent, as much time has passed and as many positions were measured as the connection asks for
	 * (POSITION_SEND_MIN_INTERVAL_CONNECTION_GOOD_* with a fast connection, else *_BAD_*).
	 */
	public void sendPosition(Context context, Location location) {
		// Positions without accuracy, or coarser than the limit, are dropped before they are
		// counted.
		if (!isLoggedIn() || !location.hasAccuracy() || location.getAccuracy() > Constants.POSITION_SEND_MIN_ACCURACY) {
			return;
		}
		positionsSinceSent++;
		boolean good = Connectivity.hasFastConnection(context);
		int interval = good ? Constants.POSITION_SEND_MIN_INTERVAL_CONNECTION_GOOD_TIME : Constants.POSITION_SEND_MIN_INTERVAL_CONNECTION_BAD_TIME;
		int count = good ? Constants.POSITION_SEND_MIN_INTERVAL_CONNECTION_GOOD_COUNT : Constants.POSITION_SEND_MIN_INTERVAL_CONNECTION_BAD_COUNT;
		// Both must hold. The first position ever has no time limit (lastPositionTime 0). With a
		// count of 3 and an interval of 10000: the third accurate fix is sent only if 10000 ms
		// passed since the last one sent; otherwise the count keeps growing.
		if (positionsSinceSent < count || (lastPositionTime != 0 && location.getTime() - lastPositionTime < interval)) {
			return;
		}
		// Counter and time reset only when a position is sent.
		lastPositionTime = location.getTime();
		positionsSinceSent = 0;
		JSONObject json = new JSONObject();
		try {
			json.put("lat", location.getLatitude());
			json.put("lng", location.getLongitude());
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		// Without priority, so it always goes through the queue.
		chatSlave.send("position", json, false);
	}

	/**
	 * Asks for the operator calls sent after the given server time.
	 */
	public void sendAllOpcallMessage(long sinceTime) {
		JSONObject json = new JSONObject();
		try {
			json.put("since", sinceTime);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		chatSlave.send("opcall_all", json, false);
	}

	/**
	 * Confirms that the operator call with this checksum was read.
	 */
	public void sendOPMessageReceived(String checksum) {
		JSONObject json = new JSONObject();
		try {
			json.put("checksum", checksum);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		chatSlave.send("opcall_received", json, false);
	}

	/**
	 * Sends a chat message to the room with this token. The message is stored at once, as not yet sent (no server
	 * time), and waits in the queue while there is no connection; the server returns it to the room's teams with its
	 * message token and server time.
	 */
	public void sendMessageText(SocketMessage msg, String chatToken) {
		String messageToken = UUID.randomUUID().toString();
		// -1 marks the message as own and seen; server time 0 means not yet sent.
		chatSlave.storeChatMessage(-1, msg.getMessage(), messageToken, chatToken, 0);
		JSONObject json = new JSONObject();
		try {
			JSONObject entry = new JSONObject();
			entry.put("chattoken", chatToken);
			entry.put("text", msg.getMessage());
			entry.put("messagetoken", messageToken);
			// The message token is also the queue id, so the same message is queued once.
			json.put("id", messageToken);
			json.put(ChatSlave.KEY_MESSAGE, new JSONArray().put(entry));
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		chatSlave.send("chat", json, false);
	}

	/**
	 * Sends a message to the organisers: a chat message in the team's operator chat.
	 */
	public void sendOPMessageText(SocketMessage msg) {
		// Uses the operator chat token stored at socket login.
		sendMessageText(msg, SettingsPreference.getOperatorChatToken());
	}

	/**
	 * Asks for a new chat room with these teams; the server answers the teams with chat_create.
	 */
	public void createChatRoom(String name, Integer[] memberTeamIds) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			// The ids go out in the given order as a number array.
			json.put("member", new JSONArray(Arrays.asList(memberTeamIds)));
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		chatSlave.send("chat_create", json, false);
	}

	/**
	 * Adds these teams to the chat room; the server answers with chat_update.
	 */
	public void chatRoomChanged(String chatToken, Integer[] teamIdsToAdd) {
		JSONObject json = new JSONObject();
		try {
			json.put("chattoken", chatToken);
			json.put("member", new JSONArray(Arrays.asList(teamIdsToAdd)));
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		chatSlave.send("chat_update", json, false);
	}

	/**
	 * Leaves the chat room; the server answers with chat_delete.
	 */
	public void leaveChatRoom(String chatToken) {
		JSONObject json = new JSONObject();
		try {
			json.put("chattoken", chatToken);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
		chatSlave.send("chat_leave", json, false);
	}

	/**
	 * Forgets a chat room that is gone for this team, and its messages.
	 */
	public void deleteChatRoom(String chatToken) {
		// Unlike chat_delete from the server, this removes the stored messages too.
		chatSlave.deleteChatRoom(chatToken);
	}

	/**
	 * Forgets the teams, chat rooms and positions of the event.
	 */
	public void clearMapping() {
		ChatSlave.clearMapping();
	}
}
