package com.caltelin.tabgame.websockets;

import android.content.Context;
import android.util.Log;

import com.dorvario.websocket.AbstractWebSocketMaster;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's socket: one connection to the socket server (setting socketUrl, by default websocket_url) used by the event's
 * {@link ChatSlave}. Screens register here for the incoming messages.
 */
public class WebSocketMaster extends AbstractWebSocketMaster {

	private static final String LOG_TAG = WebSocketMaster.class.getSimpleName();

	private static WebSocketMaster instance;

	private SocketClient client;
	private ChatSlave chatSlave;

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
		client = new SocketClient(SettingsPreference.getSocketUrl());
		chatSlave = new ChatSlave(client);
		client.registerSocketConnectionListener(chatSlave);
		client.registerSocketRestartListener(chatSlave);
		client.registerSocketMessageListener(chatSlave);
	}

	@Override
	protected void doLogin(String userToken, int eventId) {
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
		chatSlave.send("online", json, hasPriority);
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
	 * Forgets the teams, chat rooms and positions of the event.
	 */
	public void clearMapping() {
		ChatSlave.clearMapping();
	}
}
