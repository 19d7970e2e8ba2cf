package com.caltelin.tabgame.preferences;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.response.PersonResponse;

public class PersonPreference extends AbstractPreferences {

	/**
	 * The Constant LOG_TAG.
	 */
	private static final String LOG_TAG = PersonPreference.class
			.getSimpleName();
	/**
	 * Created lazily by getInstance without locking, so two threads calling it at once may each
	 * build an instance.
	 */
	private static PersonPreference instance = null;

	private static final String TIMESTAMP_LAST_PERSON_UPDATE = "timestamp_last_person_update";

	/**
	 * The Constant PREFS_NAME.
	 */
	private static String PREFS_NAME = "person";

	/**
	 * The Constant ACTIVE_PREFS_NAME.
	 */
	private static String ACTIVE_PREFS_NAME = "activePerson";

	/**
	 * The active response.
	 */
	private PersonResponse activeResponse;

	/**
	 * Named constructor.
	 *
	 * @return the person preference
	 */
	public static PersonPreference getInstance() {
		if (instance == null) {
			instance = new PersonPreference();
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
	private synchronized PersonResponse initPersonResponse(Context context) {
		final PreferenceStorage pref = getPref(context);

		// A missing entry yields null, so nothing is cached and the next call reads storage again.
		String jsonData = pref.readValue(getPrefsActiveName(), null);
		// Also rejects the empty string that clear() stores, so a cleared person reads as null.
		if (jsonData == null || jsonData.isEmpty())
			return null;
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(jsonData).getAsJsonObject();
		return this.activeResponse = new PersonResponse(json);
	}

	/**
	 * Gets the response.
	 * 
	 * @param context
	 *            the context
	 * @return the response
	 */
	public synchronized PersonResponse getPersonResponse(Context context) {
		if (this.activeResponse != null)
			return this.activeResponse;
		return initPersonResponse(context);
	}

	/**
	 * Save.
	 * 
	 * @param responseToSave
	 *            the response to save
	 * @param context
	 *            the context
	 */
	public synchronized void savePersonResponse(
			PersonResponse responseToSave, Context context) {
		if (responseToSave != null) {
			responseToSave.getJson();
			getPref(context).write(getPrefsActiveName(),
					responseToSave.getJson().toString());
			// The cache is dropped rather than set to the saved object, so the next get re-parses
			// the stored JSON.
			activeResponse = null;
			setCurrentTimeMillisForUpdate(context, System.currentTimeMillis());
		}
	}

	private void setCurrentTimeMillisForUpdate(Context context,
			long profilUpdate) {
		getPref(context).write(TIMESTAMP_LAST_PERSON_UPDATE, profilUpdate);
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
		// A timestamp of 0 marks the data as never updated.
		setCurrentTimeMillisForUpdate(context, 0);
	}

	public boolean isGoogleTestAccount(Context context) {
		PersonResponse personResponse = getPersonResponse(context);
		// Null-safe: true only when a person is stored and its email equals this exact literal.
		return personResponse != null
				&& personResponse.getEmail() != null
				&& personResponse.getEmail().equals("store-review@company.example");
	}
}
