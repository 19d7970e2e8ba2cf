package com.caltelin.tabgame.preferences;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dorvario.client.RequestClient;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.UtilStorage;
import com.caltelin.tabgame.Constants;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.TabtourApp;
import com.caltelin.tabgame.ibeacon.IBeaconManager;
import com.caltelin.tabgame.websockets.WebSocketMaster;

/**
 * Static access to the person settings preferences.
 */
public class SettingsPreference {

	private static final String LOG_TAG = SettingsPreference.class.getSimpleName();

	/** The Constant BASEURL. */
	private static final String BASEURL = "baseUrl";

	private static final String SOCKETURL = "socketUrl";

	private static final String SELECTEDEVENTID = "eventID";
	private static final String MAX_AUTO_CHECKIN_RADIUS = "maxAutoCheckinRadius";
	private static final String MAX_CHECKIN_RADIUS = "maxCheckinRadius";

	/** The Constant SETTING_PREFS. */
	private static final String SETTING_PREFS = "person-settings";

	/** The Constant LOGGEDINPLAYER. */
	private static final String LOGGEDINPLAYER = "playerID";

	/** The Constant TEST_TOKEN. */
	private static final String TEST_TOKEN = "testToken";

	/** The Constant TEST_NAME. */
	private static final String TEST_NAME = "testName";

	/** The Constant LOGIN_TOKEN. */
	private static final String LOGIN_TOKEN = "loginToken";

	/** Key of the last opcall time */
	private static final String LAST_LOGOUT = "lastLogout";
	/** Last message time */
	private static final String LAST_MESSAGE = "lastMessage";

	/** The Constant APP_CRASHED. */
	private static final String APP_CRASHED = "appcrashed";

	private static final String LAST_ACTION_ONCREATE_TIME = "lastactiononcreatetime";
	private static final String SELECTEDLANGUAGE = "selected-language";

	private static final String CHAT_OPERATOR_TOKEN = "chatOperatorToken";

	private static final String PRIVACY_POLICY_KEY = "PRIVACY_POLICY_KEY";
	private static final String LAUNCH_COUNT = "LAUNCH_COUNT";

	public static final String FILES_BRANDING_ZIP = "branding_zip";
	private static final String FILES_SUCCESSFULLY_DOWNLOADED = "file_download_Successfully";
	public static final String FILES_OFFLINE_DATA_ZIP = "offline_data_zip";
	/**
	 * Shared lazily created storage; once set it is never replaced, so the first context used
	 * decides how it was opened.
	 */
	private static PreferenceStorage pref;

	private static PreferenceStorage getPref() {
		return getPref(null);
	}

	private static PreferenceStorage getPref(Context ctx) {
		if (SettingsPreference.pref == null) {
			try {
				// Context fallback order is the given context, then the current activity, then the
				// application context.
				ctx = getValidContext(ctx);
				if (ctx == null) {
					throw new IllegalStateException();
				}
				SettingsPreference.pref = new PreferenceStorage(ctx, SETTING_PREFS);
			} catch (IllegalStateException exception) {
				// One retry only: after a 100 ms sleep the storage is built again, and a context
				// that is still null is passed on to PreferenceStorage, which then falls back to
				// the application context itself.
				Log.i(LOG_TAG, "Retry after 100 ms", exception);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Log.e(LOG_TAG, "", e);
				}
				SettingsPreference.pref = new PreferenceStorage(getValidContext(ctx), SETTING_PREFS);
			}
		}
		return SettingsPreference.pref;
	}

	private static Context getValidContext(Context ctx) {
		if (ctx == null) {
			ctx = TabtourApp.getCurrentActivity();
		}
		if (ctx == null) {
			ctx = TabtourApp.getAppContext();
		}
		return ctx;
	}

	public static Integer getSelectedEvent() {
		int eventID = getPref().readValue( SELECTEDEVENTID, 0);
		if (eventID == 0) {
			// 0 means no stored selection, so the main event from the person settings is used;
			// that also returns 0 when no settings exist.
			eventID = PersonSettingsPreference.getInstance().getMainEventId(DorvarioCoreApplication.getCurrentActivity());
		}

		return eventID;
	}

	public static void storeSelectedEventID(Integer eventID) {
		getPref().write(SELECTEDEVENTID, eventID.intValue());
	}

	public static String getSelectedLanguage() {
		return getSelectedLanguage(null);
	}

	/**
	 * returns the stored selected language, or an empty string if none is stored.
	 */
	public static String getSelectedLanguage(Context context) {
		return getPref(context).readValue(SELECTEDLANGUAGE, "");
	}

	/**
	 * writes the current selected launguage
	 *
	 * @param selectedLanguage
	 */
	public static void storeSelectedLanguage(final String selectedLanguage) {
		storeSelectedLanguage(null, selectedLanguage);
	}

	/**
	 * writes the current selected launguage
	 *
	 * @param selectedLanguage
	 */
	public static void storeSelectedLanguage(Context context, final String selectedLanguage) {
		getPref(context).write(SELECTEDLANGUAGE, selectedLanguage);
	}

	/**
	 * returns if the selected language is a RTL language. Hebrew ("iw") is the only RTL language checked.
	 */
	public static boolean isRTLLanguage(Context context) {
		String language = getSelectedLanguage(context);

		// Only the "iw" prefix counts, so "iw" and "iw-IL" match; an empty language does not.
		if (language.startsWith("iw"))
			return true;

		return false;
	}

	/**
	 * Gets the token.
	 *
	 * @return the token
	 */
	public static String getToken() {
		String loginToken = getPref().readValue(LOGIN_TOKEN, "");
		String testToken = getPref().readValue(TEST_TOKEN, "");
		// A stored login token wins; the test token is used only when no login token exists, and
		// the result is "" when neither does.
		if (loginToken.isEmpty()) {
			return testToken;
		} else {
			return loginToken;
		}
	}

	/**
	 * Delete token
	 */
	public static void deleteToken() {
		getPref().remove(LOGIN_TOKEN);
	}

	/**
	 * Store token.
	 *
	 * @param token the token
	 */
	public static void storeToken(String token) {
		getPref().write(LOGIN_TOKEN, token);
	}

	public static String getTestToken() {
		return getPref().readValue(TEST_TOKEN, null);
	}

	public static String getCurrentToken() {
		if (!isLoggedIn()) {
			// Returns null rather than "" when no test token is stored.
			return getTestToken();
		} else {
			return getToken();
		}

	}

	public static String getTestName() {
		return getPref().readValue(TEST_NAME, null);
	}

	public static void deleteTestToken() {
		getPref().remove(TEST_TOKEN);
	}

	public static void deleteTestName() {
		getPref().remove(TEST_NAME);
	}

	/**
	 * Store test token.
	 *
	 * @param token the token
	 */
	public static void storeTestToken(String token) {
		getPref().write(TEST_TOKEN, token);
	}

	/**
	 * Store test name.
	 *
	 * @param name the name
	 */
	public static void storeTestName(String name) {
		getPref().write(TEST_NAME, name);
	}

	/**
	 * Gets the player id.
	 *
	 * @return the player id
	 */
	public static String getPlayerID() {
		return getPref().readValue(LOGGEDINPLAYER, "");
	}

	/**
	 * Store player id.
	 *
	 * @param playerId the player id
	 */
	public static void storePlayerID(String playerId) {
		getPref().write(LOGGEDINPLAYER, playerId);
	}

	// MAX CHECKIN RADIUS

	/**
	 * Gets the max checkin radius.
	 *
	 * @return the max checkin radius
	 */
	public static float getMaxCheckinRadius() {
		return getPref().readValue(MAX_CHECKIN_RADIUS, Constants.DEFAULT_MAX_CHECKIN_RADIUS);
	}


	public static void storeMaxCheckinRadius(float response) {
		getPref().write(MAX_CHECKIN_RADIUS, response);
	}


	public static float getMaxAutoCheckinRadius() {
		return getPref().readValue(MAX_AUTO_CHECKIN_RADIUS, Constants.DEFAULT_MAX_AUTO_CHECKIN_RADIUS);
	}


	public static void storeMaxAutoCheckinRadius(float response) {
		getPref().write(MAX_AUTO_CHECKIN_RADIUS, response);
	}


	public static long getLastOpcallTime() {
		return getPref().readValue(LAST_LOGOUT, 0L);
	}


	public static void storeLastOpcallTime(long time) {
		getPref().write(LAST_LOGOUT, time);
	}

	public static long getLastMessageTime() {
		return getPref().readValue(LAST_MESSAGE, 0L);
	}

	public static void storeLastMessageTime(long time) {
		getPref().write(LAST_MESSAGE, time);
	}

	public static String getBaseUrl() {
		return getPref().readValue(BASEURL, TabtourApp.getAppContext().getString(R.string.server_url));

	}


	public static void setBaseUrl(String baseUrl) {
		getPref().write(BASEURL, baseUrl);
	}

	public static String getSocketUrl() {
		return getPref().readValue(SOCKETURL, TabtourApp.getAppContext().getString(R.string.websocket_url));
	}

	public static void setSocketUrl(String socketUrl) {
		getPref().write(SOCKETURL, socketUrl);
	}

	public static void setFilesDownloadCorrect(String app, boolean downloadedFilesSuccessfully) {
		// The key is per item, for example "file_download_Successfully_branding_zip".
		String fileString = FILES_SUCCESSFULLY_DOWNLOADED + "_" + app;
		getPref().write(fileString, downloadedFilesSuccessfully);
	}

	public static boolean filesDownloadCorrect(String app) {
		String fileString = FILES_SUCCESSFULLY_DOWNLOADED + "_" + app;
		return getPref().readValue(fileString, false);
	}

	public static boolean filesDownloadCorrect() {
		return filesDownloadCorrect(FILES_BRANDING_ZIP) && filesDownloadCorrect(FILES_OFFLINE_DATA_ZIP);
	}

	public static boolean offlineDataDownloadCorrect(Activity context) {
		// Without offline mode only the branding zip must be complete; with offline mode and no
		// automatic download nothing else is required.
		boolean isOfflineModeAvailable = EventPreference.getInstance().isOfflineModeAvailable(context);
		if (!isOfflineModeAvailable) {
			return filesDownloadCorrect(FILES_BRANDING_ZIP);
		}
		boolean isDownloadingOfflineDataAutomatically = EventPreference.getInstance().isDownloadingOfflineDataAutomatically(context);
		if (!isDownloadingOfflineDataAutomatically) {
			return true;
		}

		if (filesDownloadCorrect() && (isLoggedIn())) {
			// When logged in, both the cached player info and the person must also be present.
			if (PlayerInfoPreference.getInstance().getProfileResponse(context) != null && PersonPreference.getInstance().getPersonResponse(context) != null) {
				return true;
			} else {
				return false;
			}
		} else if (filesDownloadCorrect() && !isLoggedIn()) {
			return true;
		}
		return false;
	}

	/**
	 * Clear event based data.
	 *
	 * @param context the context
	 */
	public static void clearEventBasedData(Context context) {
		WebSocketMaster.getInstance().clearMapping();
		WSClientQueuePreference.getInstance().clear(context);
		EventPreference.getInstance().clear(context);
		// 0 resets the selection so getSelectedEvent falls back to the main event.
		storeSelectedEventID(0);
		IBeaconManager.getInstance(context).clear();
		PlayerInfoPreference.getInstance().clear(context);
        QuestListPreference.INSTANCE.clear();
        RequestClient.INSTANCE.clearQueue();
	}

    public static void clearUserBasedData(Context context) {
        PlayerInfoPreference.getInstance().clear(context);
	    PersonPreference.getInstance().clear(context);
        SettingsPreference.deleteToken();
    }

	public static void clearPrivateDirectory() {
		UtilStorage.deleteDirectory(UtilStorage.getPrivateDir() + Constants.PATH_DEFAULT_PIC);
	}

	/**
	 * Checks if the user is logged in.
	 *
	 * @return true, if is logged in
	 */
	public static boolean isLoggedIn() {
		// Logged in means a non-empty login token or a non-empty test token.
		return getToken() != null && getToken().length() > 0;
	}

	/**
	 * Retrieves the value if the app has crashed or not from the preferences file
	 */
	public static boolean getAppCrashed() {
		return getPref().readValue(APP_CRASHED, false);
	}

	/**
	 * Saves the value if the app has crashed or not to the preferences file
	 *
	 * @param appCrashed
	 */
	public static void setAppCrashed(boolean appCrashed) {
		getPref().write(APP_CRASHED, appCrashed);
	}

	public static long getLastOnCreateActionTime() {
		return getPref().readValue(LAST_ACTION_ONCREATE_TIME, 0L);
	}

	public static void setLastOnCreateActionTime(long time) {
		getPref().write(LAST_ACTION_ONCREATE_TIME, time);
	}

	public static void storeOperatorChatToken(String token) {
		getPref().write(CHAT_OPERATOR_TOKEN, token);
	}

	public static String getOperatorChatToken() {
		return getPref().readValue(CHAT_OPERATOR_TOKEN, "");
	}

	/**
	 * Saves the current version code of the Privacy Policy to the preferences
	 */
	public static void setPrivacyPolicyKey() {
		// Always stores 3, the current privacy policy code; getPrivacyPolicyKey returns 0 until
		// this is called.
		int code = 3;
		getPref().write(PRIVACY_POLICY_KEY, code);
	}

	/**
	 * Retrieves the stored version code of the Privacy Policy from the preferences
	 * Returns 0 if no code can be found or stored
	 *
	 * @return the stored version code of the Privacy Policy
	 */
	public static int getPrivacyPolicyKey() {
		return getPref().readValue(PRIVACY_POLICY_KEY, 0);
	}

	/**
	 * Stores the given launch count
	 *
	 * @param launchCount
	 */
	public static void setLaunchCount(int launchCount) {
		getPref().write(LAUNCH_COUNT, launchCount);
	}

	/**
	 * Returns the stored value of the launch count
	 *
	 * @return the launch count
	 */
	public static int getLaunchCount() {
		return getPref().readValue(LAUNCH_COUNT, 0);
	}
}
