/*
 * Holds one outgoing message string with its flags and a queue id. Instances sort by ascending
 * queue id, which is 0 until setQueueId is called. The one-argument constructor needs an event
 * connection and has no priority. getId reads the message as JSON on each call.
 */
package com.dorvario.websocket.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage implements Comparable<SocketMessage> {
	private static final String LOG_TAG = SocketMessage.class.getSimpleName();

	private static final String KEY_ID = "id";

	private String message;
	private boolean needEventConnection;
	private boolean hasPriority;
	private int queueId;

	public SocketMessage(String message) {
		this.message = message;
		needEventConnection = true;
		hasPriority = false;
	}

	public SocketMessage(String message, boolean needEventConnection) {
		this.message = message;
		this.needEventConnection = needEventConnection;
		hasPriority = false;
	}

	public SocketMessage(String message, boolean needEventConnection, boolean hasPriority) {
		this.message = message;
		this.needEventConnection = needEventConnection;
		this.hasPriority = hasPriority;
	}

	@Override
	public String toString() {
		return message;
	}

	@Override
	public int compareTo(SocketMessage message) {
		// Orders by queue id alone, so messages with queue ids 2, 5 and 3 sort as 2, 3, 5.
		return this.getQueueId() - message.getQueueId();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean needEventConnection() {
		return needEventConnection;
	}

	public boolean hasPriority() {
		return hasPriority;
	}

	public String getId() {
		// Returns an empty string when the message is not a JSON object or has no "id" key,
		// because getString throws JSONException and the catch only logs it.
		String id = "";

		try {
			JSONObject json = new JSONObject(message);
			id = json.getString(KEY_ID);
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}

		return id;
	}

	public int getQueueId() {
		return queueId;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}
}
