/*
 * Shows the operator chat as a list backed by a database cursor, filtered by the current event id
 * and the operator chat token. onResume opens a readable database, queries it and binds a
 * ChatAdapter; onPause closes cursor and database again, and onStop closes the helper, so db and
 * data are only usable between resume and pause. Typed messages go out through the shared
 * WebSocketMaster instance. Incoming "opcall" messages are first acknowledged by checksum, and
 * then the list is rebuilt from the database by refreshListView, which also runs for "chat"
 * messages.
 */
package com.caltelin.tabgame;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvario.websocket.model.SocketMessage;
import com.caltelin.tabgame.database.ChatDBHelper;
import com.caltelin.tabgame.listadapter.ChatAdapter;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat-Activity für den Operator-Chat. Der Ablauf ist wie bei einem Standard-Chat,
 * nur dass die Einträge über den Operator-Chat-Token geladen werden.
 */
public class OperatorCall extends AbstractChatActivity {

	private static final String LOG_TAG = "OperatorCall";

	private ChatDBHelper dbHelper;
	/**
	 * Null outside the resume–pause window; refreshListView checks isOpen so a late incoming
	 * message does not query a closed database.
	 */
	private SQLiteDatabase db = null;
	private Cursor data = null;
	private ChatAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutRootId(R.id.root_layout);
		setContentView(R.layout.operatorcall);		
		dbHelper = new ChatDBHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reopened on every resume because onPause closes it; must be assigned before getData,
		// which queries this field.
		db = dbHelper.getReadableDatabase();
		data = getData();
		// Hands the cursor to the activity lifecycle; every later close is preceded by
		// stopManagingCursor.
		startManagingCursor(data);
		adapter = new ChatAdapter(this, data);

		// Layout-Elements
		ll_send_bottom = (LinearLayout) findViewById(R.id.opcall_send_bottom);
		listView = (ListView) findViewById(R.id.opcall_messages_lv);
		if (listView != null && adapter != null) {
			listView.setAdapter(adapter);
			// Scrolls to the newest entry, e.g. 5 entries select position 4; the count check
			// avoids selecting -1 on an empty chat.
			if (adapter.getCount() > 0) {
				listView.setSelection(adapter.getCount() - 1);
			}
		}
		// Set again on each resume, replacing the previous listener.
		findViewById(R.id.opcall_send_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						if (message_edit != null) {
							String message = message_edit.getText().toString()
									.trim();
							Util.singleButtonVibration(view.getContext());
							// Whitespace-only input trims to "" and is not sent, but the field is
							// still cleared below.
							if (!message.equals("")) {
								WebSocketMaster.getInstance().sendOPMessageText(
										new SocketMessage(message));
								// Rebuilds the list from the database right after handing the
								// message to the socket.
								refreshListView();
							}
							message_edit.setText("");
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Datenbank schließen
		if (data != null) {
			// Unregisters the cursor before closing it so the activity no longer manages a closed
			// cursor.
			stopManagingCursor(data);
			data.close();
			data = null;
		}
		if (db != null) {
			db.close();
			db = null;
		}
		// Dropping the adapter makes invalidateKeyboardView a no-op until the next resume.
		if (adapter != null) {
			if (adapter.getCursor() != null)
				adapter.getCursor().close();
			adapter = null;
		}
		if (listView != null) {
			unbindDrawables(listView);
		}
		resetAllOpcallNotifications();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the helper; the next onResume obtains a fresh database through
		// getReadableDatabase.
		dbHelper.close();
	}

	@Override
	protected void handleMissedOpcalls(ArrayList<String> message,
			ArrayList<String> checksums) {
		// The message texts are not used here; only each checksum is acknowledged to the server.
		if (checksums != null) {
			for (String checksum : checksums) {
				WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
			}
		}
	}

	@Override
	protected void doTimerTask() {
	}

	/**
	 * Verarbeitet eingehende Operator- und Chat-Nachrichten.
	 */
	@Override
	public void onTextMessage(JSONObject result) {
		try {
			String resultType = result.getString("type");
			// The type is matched case-insensitively; any type other than opcall or chat is
			// ignored, and a missing "type" key throws and is only logged.
			if (resultType.equalsIgnoreCase("opcall")) {
				JSONArray messages = result.getJSONArray("message");
				notifyServer(messages);
				refreshListView();
			} else if (resultType.equalsIgnoreCase("chat")) {
				refreshListView();
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/**
	 * Bestätigt dem Server den Empfang eingehender Operator-Meldungen.
	 * 
	 * @param messages
	 */
	protected void notifyServer(JSONArray messages) {
		try {
			// Each element must be an object with a "checksum"; a missing key stops the loop, so
			// later entries in the array are not acknowledged.
			for (int i = 0, count = messages.length(); i < count; i++) {
				JSONObject obj = (JSONObject) messages.get(i);
				String checksum = obj.getString("checksum");
				WebSocketMaster.getInstance().sendOPMessageReceived(checksum);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	/**
	 * Aktualisiert die Liste.
	 */
	protected void refreshListView() {
		// Posted to the UI thread because it replaces the adapter and moves the ListView
		// selection.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data != null) {
					stopManagingCursor(data);
					data.close();
				}
				// After onPause the database is closed, so nothing is requeried and the list keeps
				// its last state.
				if (db != null && db.isOpen()) {
					data = getData();
					if (data != null) {
						startManagingCursor(data);
						adapter = new ChatAdapter(OperatorCall.this, data);
						if (listView != null) {
							listView.setAdapter(adapter);
							listView.setSelection(adapter.getCount() - 1);
						}
					}
				}
			}

		});
	}

	/**
	 * Läd sich zu lesende Datensätze.
	 * 
	 * @return Cursor mit lesenden Datensätzen.
	 */
	protected Cursor getData() {
		// The event id is stored as a string and parsed here; a non-numeric value throws
		// NumberFormatException. Requires db to be open.
		Integer eventid = Integer.parseInt(EventPreference.getInstance()
				.getEventResponse(this).getEventId());
		return dbHelper.getEntriesForChatroom(db, eventid,
				SettingsPreference.getOperatorChatToken());
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_opcall);
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.GONE;
	}

	@Override
	void invalidateKeyboardView() {
		// Re-selects the last entry so the newest message stays visible; does nothing on an empty
		// list or after onPause.
		if (listView != null && adapter != null) {
			if (adapter.getCount() > 0) {
				listView.setSelection(adapter.getCount() - 1);
			}
		}
	}

	
	@Override
	public int getDefaultBackgroundDrawableId() {
		return R.drawable.back_default2;
	}
}
