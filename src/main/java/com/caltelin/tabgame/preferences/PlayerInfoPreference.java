package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.PlayerInfoResponse;

/**
 * Stores the player info response.
 */
public class PlayerInfoPreference extends AbstractPreferences {

	private static final String TIMESTAMP_LAST_PROFIL_UPDATE = "timestamp_last_playerinfo_update";
	/** The Constant PREFS_NAME. */
	private static final String PREFS_NAME = "playerinfo";

	/** The Constant ACTIVE_PREFS_NAME. */
	private static final String ACTIVE_PREFS_NAME = "activePlayerinfo";

	/** The instance. */
	private static PlayerInfoPreference instance;

	/** The active response. */
	private PlayerInfoResponse activeResponse;

	/**
	 * Named constructor.
	 * 
	 * @return the player info preference
	 */
	public static PlayerInfoPreference getInstance() {
		if (instance == null) {
			instance = new PlayerInfoPreference();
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

	/**
	 * Inits the response.
	 * 
	 * @param context
	 *            the context
	 */
	private synchronized PlayerInfoResponse initProfileResponse(Context context) {
		final PreferenceStorage pref = getPref(context);

		String jsonData = pref.readValue(getPrefsActiveName(), null);
		// Also rejects the empty string that clear() stores, so a cleared profile reads as null
		// instead of reaching the parser.
		if (jsonData == null || jsonData.isEmpty())
			return null;

		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(jsonData).getAsJsonObject();
		return this.activeResponse = new PlayerInfoResponse(json);
	}

	/**
	 * Gets the response.
	 * 
	 * @param context
	 *            the context
	 * @return the response
	 */
	public synchronized PlayerInfoResponse getProfileResponse(Context context) {
		if (this.activeResponse != null)
			return this.activeResponse;
		return initProfileResponse(context);
	}

	/**
	 * Save.
	 * 
	 * @param responseToSave
	 *            the response to save
	 * @param context
	 *            the context
	 */
	public synchronized void savePlayerinfoResponse(
			PlayerInfoResponse responseToSave, Context context) {
		if (responseToSave != null) {
			getPref(context).write(getPrefsActiveName(),
					responseToSave.getJson().toString());
			activeResponse = null;
			setCurrentTimeMillisForUpdate(context, System.currentTimeMillis());
		}
	}

	public boolean isProfilToRefresh(Context context) {
		// Whether a refresh is due depends on the time written by setCurrentTimeMillisForUpdate,
		// including 0 after clear().
		return isToRefresh(context, TIMESTAMP_LAST_PROFIL_UPDATE);
	}

	public void setCurrentTimeMillisForUpdate(Context context, long profilUpdate) {
		getPref(context).write(TIMESTAMP_LAST_PROFIL_UPDATE, profilUpdate);
	}

	/**
	 * Clear.
	 * 
	 * @param context
	 *            the context
	 */
	public synchronized void clear(Context context) {
		getPref(context).write(getPrefsActiveName(), "");
		activeResponse = null;
		setCurrentTimeMillisForUpdate(context, 0);
	}

}
