/*
 * Keeps one person-settings record as JSON text in preference storage and serves it as a parsed
 * PersonSettingsResponse through a single shared instance. Reads go through
 * getPersonSettingsResponse, which returns the in-memory copy or parses the stored text and keeps
 * the result. Save and clear write storage first and then drop the in-memory copy, so the next
 * read parses again. Each write also stamps the update-time key, with the current time on save and
 * 0 on clear. The getters for the main event and the easy flags fall back to fixed defaults when
 * nothing is stored.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.PersonSettingsResponse;

public class PersonSettingsPreference extends AbstractPreferences {

	private static final String LOG_TAG = PersonSettingsPreference.class
	        .getCanonicalName();
	private static PersonSettingsPreference instance = null;

	protected static String PREFS_NAME = "personSettings";

	protected static String ACTIVE_PREFS_NAME = "activePerson";

	private static final String TIMESTAMP_LAST_PERSON_UPDATE = "timestamp_last_person_update";

	private PersonSettingsResponse activeResponse;

	/**
	 * @return singleton instance
	 */
	public static PersonSettingsPreference getInstance() {

		if (instance == null)
			instance = new PersonSettingsPreference();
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
	private synchronized PersonSettingsResponse initPersonSettingsResponse(
	        Context context) {
		final PreferenceStorage pref = getPref(context);

		String jsonData = pref.readValue(getPrefsActiveName(), null);
		// The empty string written by clear() is treated like a missing value, so a cleared record
		// reads as null.
		if (jsonData == null || jsonData.isEmpty())
			return null;

		JsonParser parser = new JsonParser();
		// Gson throws if the stored text is not valid JSON or is not a JSON object.
		JsonObject json = parser.parse(jsonData).getAsJsonObject();
		return this.activeResponse = new PersonSettingsResponse(json);
	}

	/**
	 * Gets the response.
	 * 
	 * @param context
	 *            the context
	 * @return the response
	 */
	public synchronized PersonSettingsResponse getPersonSettingsResponse(
	        Context context) {
		if (this.activeResponse != null)
			return this.activeResponse;
		return initPersonSettingsResponse(context);
	}

	/**
	 * Save.
	 * 
	 * @param responseToSave
	 *            the response to save
	 * @param context
	 *            the context
	 */
	public synchronized void savePersonSettingsResponse(
	        PersonSettingsResponse responseToSave, Context context) {
		if (responseToSave != null) {

			getPref(context).write(getPrefsActiveName(),
			        responseToSave.getJson().toString());
			// Dropped rather than set to responseToSave, so the next read builds a fresh object
			// from the stored JSON.
			activeResponse = null;
			setCurrentTimeMillisForUpdate(context, System.currentTimeMillis());

		}
	}

	public void setCurrentTimeMillisForUpdate(Context context, long profilUpdate) {
		getPref(context).write(TIMESTAMP_LAST_PERSON_UPDATE, profilUpdate);
	}
	
	public int getMainEventId(Context context){
		PersonSettingsResponse personSettings = getPersonSettingsResponse(context);
		
		if(personSettings != null){
			return personSettings.getMainEventId();
		} else {
			// 0 means no main event; SettingsPreference.getSelectedEvent asks here only when its
			// own stored event id is 0.
			return 0;
		}
	}
	
	public String getMainEventName(Context context){
		PersonSettingsResponse personSettings = getPersonSettingsResponse(context);
		
		if(personSettings != null){
			return personSettings.getMainEventName();
		} else {
			return "";
		}
	}
	
	public boolean isEasyLogin(Context context){
		PersonSettingsResponse personSettings = getPersonSettingsResponse(context);
		// With no stored settings, both easy flags default to true.
		return personSettings == null || personSettings.isEasyLogin();
	}
	
	public boolean isEasyEventSelection(Context context){
		PersonSettingsResponse personSettings = getPersonSettingsResponse(context);
		return personSettings == null || personSettings.isEasyEventSelection();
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
