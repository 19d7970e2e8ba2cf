package com.caltelin.tabgame.websockets;

import android.content.Context;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.websocket.AbstractSocketClient;
import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.model.SocketMessage;
import com.caltelin.tabgame.preferences.WSClientQueuePreference;

import org.json.JSONObject;

/**
 * The app's socket connection. Outgoing messages wait in the persisted {@link WSClientQueuePreference} and are sent
 * in queue order by the sending thread while the socket is connected; incoming messages go to the listeners.
 */
class SocketClient extends AbstractSocketClient {

	SocketClient(String uri) {
		super(uri);
	}

	private Context context() {
		return DorvarioCoreApplication.getAppContext();
	}

	/**
	 * Sends the queued messages, oldest first, while connected.
	 */
	@Override
	public void run() {
		setRunning(true);
		// The queue lock is held for the whole loop, so addMessageToQueueIfNotDouble waits until
		// the queue is drained or the connection drops.
		synchronized (messageQueueMutex) {
			SocketMessage message = WSClientQueuePreference.getInstance().getFirstItem(context());
			// Stops once the connection is closed; the rest stays queued for the next run.
			while (message != null && messageCriteria(message)) {
				sendTextMessage(message.getMessage());
				// Removed by its queue id, only after it was sent.
				getAndRemoveMessage(message);
				message = WSClientQueuePreference.getInstance().getFirstItem(context());
			}
		}
		setRunning(false);
	}

	@Override
	protected void onTextMessageLoopThrough(JSONObject json) {
		for (IOnSocketMessage listener : wsMessageListener) {
			listener.onTextMessage(json);
		}
	}

	@Override
	public int count() {
		return WSClientQueuePreference.getInstance().getSize(context());
	}

	/**
	 * Queues the message unless a message with the same id waits already.
	 */
	@Override
	public void addMessageToQueueIfNotDouble(SocketMessage message) {
		synchronized (messageQueueMutex) {
			for (SocketMessage queued : WSClientQueuePreference.getInstance().get(context())) {
				// An empty id never counts as duplicate, so such messages are always queued.
				if (!message.getId().isEmpty() && message.getId().equals(queued.getId())) {
					return;
				}
			}
			WSClientQueuePreference.getInstance().save(message, context());
		}
	}

	/**
	 * A message is sent only over an open connection.
	 */
	@Override
	protected boolean messageCriteria(SocketMessage message) {
		return isConnected.get();
	}

	@Override
	protected SocketMessage getAndRemoveMessage(SocketMessage message) {
		WSClientQueuePreference.getInstance().clear(context(), message.getQueueId());
		return message;
	}

	/**
	 * Queues the message and starts sending; a message with priority is sent at once when connected.
	 */
	@Override
	protected void sendMessage(SocketMessage message) {
		// Priority skips the queue only while connected; otherwise the message is queued like any
		// other.
		if (message.hasPriority() && isConnected.get()) {
			sendTextMessage(message.getMessage());
			return;
		}
		addMessageToQueueIfNotDouble(message);
		reconnectSocket();
	}
}
