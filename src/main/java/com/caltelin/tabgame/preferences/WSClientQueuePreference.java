/*
 * Persists a queue of SocketMessage objects, one JSON entry per message under a key made from the
 * active name and a queue id, with the inherited cachedPrefs map linking each id to that key.
 * Reads go through get, which returns the cached list or calls init to rebuild it from every key
 * in the map. Each save, single removal or clear drops the cached list, so the next read rebuilds
 * it. A new message takes the highest current queue id plus one, and removeFirstItem takes
 * whichever message sorts first. Instance methods lock the instance, and init and save also hold
 * mutex while they touch cachedPrefs and storage.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.dorvario.websocket.model.SocketMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class WSClientQueuePreference extends AbstractListPreferences {
	/**
	 * The Constant LOG_TAG.
	 */
	private static final String LOG_TAG = WSClientQueuePreference.class.getCanonicalName();
	/**
	 * Returned by save for a null message or one with null content; clear(Context, Integer) acts
	 * only on ids above it.
	 */
	private static final int INVALID_ID = -1;
	private static WSClientQueuePreference instance = null;

	private static final String TIMESTAMP_LAST_Client_Queue_UPDATE = "timestamp_last_ws_clientqueue_update";

	/**
	 * The Constant PREFS_NAME.
	 */
	private static final String PREFS_NAME = "ws_clientqueue";

	private static final String PREFS_KEYS = PREFS_NAME + "keys";

	/**
	 * The Constant ACTIVE_PREFS_NAME.
	 */
	private static final String ACTIVE_PREFS_NAME = "active_ws_ClientQueueItem";

	/**
	 * The active response.
	 */
	private ArrayList<SocketMessage> activeResponse;

	/**
	 * Second lock, held inside the synchronized init and save around the id map and storage
	 * updates.
	 */
	private final Object mutex = new Object();

	/**
	 * Named constructor.
	 * 
	 * @return the client queue preference
	 */
	public static synchronized WSClientQueuePreference getInstance() {
		if (instance == null) {
			instance = new WSClientQueuePreference();
		}
		return instance;

	}

	@Override
	public String getPrefsName() {
		return PREFS_NAME;
	}

	@Override
	public String getPrefsActiveName() {
		return ACTIVE_PREFS_NAME;
	}

	@Override
	public String getPrefsKeys() {
		return PREFS_KEYS;
	}

	/**
	 * Inits the response.
	 * 
	 * @param context
	 *            the context
	 */
	public synchronized ArrayList<SocketMessage> init(Context context) {
		ArrayList<SocketMessage> result = new ArrayList<SocketMessage>();
		synchronized (mutex) {
			final PreferenceStorage pref = getPref(context);

			initHashMap(pref, context);

			// An empty id map yields an empty list that is not cached, so later calls to get run
			// init again.
			if (pref == null || cachedPrefs.size() <= 0) {
				return result;
			}

			Gson gson = new Gson();
			for (Map.Entry<String, String> operatorQuestion : cachedPrefs.entrySet()) {
				String jsonData = pref.readValue(operatorQuestion.getValue(), null);
				// Gson returns null for a null input string, so ids whose stored entry is absent
				// are skipped below.
				SocketMessage nextElement = gson.fromJson(jsonData, SocketMessage.class);
				if (nextElement != null && !nextElement.toString().equals("")) {
					result.add(nextElement);
				}
			}

			activeResponse = result;
		}

		return result;
	}

	public synchronized SocketMessage getFirstItem(Context context) {
		ArrayList<SocketMessage> tmpList = get(context);
		if (tmpList != null && tmpList.size() > 0) {
			// Sorts the cached list itself by SocketMessage's own ordering, so later get calls see
			// it in that order.
			Collections.sort(tmpList);
			return tmpList.get(0);
		} else {
			return null;
		}
	}

	public synchronized int getHighestId(Context context) {
		ArrayList<SocketMessage> tmpList = get(context);
		// Starts at 0, so the first message saved into an empty queue gets id 1.
		int result = 0;
		if (tmpList != null && tmpList.size() > 0) {
			for (SocketMessage message : tmpList) {
				if (message != null && message.getQueueId() > result) {
					result = message.getQueueId();
				}
			}
		}
		return result;
	}

	/**
	 * Gets the response.
	 * 
	 * @param context
	 *            the context
	 * @return the response
	 */
	public synchronized ArrayList<SocketMessage> get(Context context) {
		if (activeResponse != null) {
			return activeResponse;
		}
		return init(context);
	}

	/**
	 * get the size of the queue
	 */
	public synchronized int getSize(Context context) {
		ArrayList<SocketMessage> tmpList = get(context);
		if (tmpList != null) {
			return tmpList.size();
		} else {
			return 0;
		}
	}

	public synchronized Integer save(SocketMessage operatorQuestionToSave, Context context) {
		if (operatorQuestionToSave == null || operatorQuestionToSave.getMessage() == null) {

			return INVALID_ID;
		}
		synchronized (mutex) {

			// With queued ids 3 and 7 this gives 8, keeping ids unique among the messages still
			// queued.
			final Integer nextId = getHighestId(context) + 1;
			operatorQuestionToSave.setQueueId(nextId);
			String actualActiveNamePrefix = getPrefsActiveName() + "_" + nextId;

			cachedPrefs.put(nextId.toString(), actualActiveNamePrefix);

			Gson gson = new Gson();

			getPref(context).write(actualActiveNamePrefix, gson.toJson(operatorQuestionToSave));
			saveHashMap(context);

			activeResponse = null;
			setCurrentTimeMillisForUpdate(context, System.currentTimeMillis());

			return nextId;
		}
	}

	public boolean isEmpty(Context context) {
		return get(context) == null || get(context).isEmpty();
	}

	public void setCurrentTimeMillisForUpdate(Context context, long timestamp) {
		getPref(context).write(TIMESTAMP_LAST_Client_Queue_UPDATE, timestamp);
	}

	@Override
	public synchronized void clear(Context context) {
		super.clear(context);
		activeResponse = null;
		setCurrentTimeMillisForUpdate(context, 0);
	}

	public synchronized void clear(Context context, Integer nextId) {
		if (nextId > INVALID_ID) {
			super.clear(context, String.valueOf(nextId), getPrefsActiveName() + "_" + nextId);
			activeResponse = null;
		}
	}

	
	public synchronized SocketMessage removeFirstItem(Context context) {
		SocketMessage tmpMessage = getFirstItem(context);
		if (tmpMessage != null) {
			// Removes the entry by the queue id that save assigned, after which get rebuilds the
			// list without it.
			clear(context, tmpMessage.getQueueId());
			return tmpMessage;
		}
		return null;
	}

}
