/*
 * Typed getters and setters over the app's private preference store named "CORE_APP_PREFS", with
 * each key held as a constant here. Values go through getPref(), whose read calls take a fallback
 * that is returned when nothing is stored. The static getters at the end return key names only,
 * not stored values.
 */
package com.dorvario.core.preferences;

public class CoreAppPreference extends AbstractPreference {
    @SuppressWarnings("unused")
    private final static String LOG_TAG = "CoreAppPreference";

    private final static String PRIVACY_POLICY_KEY = "PRIVACY_POLICY_KEY";
    private final static String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";
    //->Event
    private final static String SELECTED_EVENT_ID = "SELECTED_EVENT_ID";
    //<-Event

    //->User
    private final static String LAUNCH_COUNTER = "LAUNCH_COUNTER";
    private final static String CURRENT_PLAYER_ID = "CURRENT_PLAYER_ID";
    //<-User

    //->Settings
    private final static String SOUND_ON_OFF = "SOUND_ON_OFF";
    private final static String SOUND_VOLUME = "SOUND_VOLUME";
    private final static String VIBRATION_ON_OFF = "VIBRATION_ON_OFF";
    //<-Settings

    private final static String LOGIN_TOKEN = "LOGIN_TOKEN";
    private final static String TEST_TOKEN = "TEST_TOKEN";

    private final static String SETTING_PREFS = "CORE_APP_PREFS";

    @Override
    public String getPrefsName() {
        return SETTING_PREFS;
    }

    /**
     * Works as a flag: 0 until setPrivacyPolicyKey stores 1, the only value written here.
     */
    public int getPrivacyPolicyKey() {
        return getPref().readValue(PRIVACY_POLICY_KEY, 0);
    }

    public void setPrivacyPolicyKey() {
        getPref().write(PRIVACY_POLICY_KEY, 1);
    }

    /*****************Event(ID)****************/
    public Integer getSelectedEvent() {
        // Returns 0 when no event has been stored.
        return getPref().readValue(SELECTED_EVENT_ID, 0);
    }

    public void storeSelectedEventID(Integer selectedEventID) {
        getPref().write(SELECTED_EVENT_ID, selectedEventID);
    }


    /*****************Language****************/
    public String getSelectedLanguage() {
        // Returns an empty string when no language has been stored.
        return getPref().readValue(SELECTED_LANGUAGE, "");
    }

    public void storeSelectedLanguage(String selectedLanguage) {
        getPref().write(SELECTED_LANGUAGE, selectedLanguage);
    }

    /*****************Token-Handling****************/
    public String getToken() {
        // The login token wins; the test token is returned only when no login token is stored, and
        // null when neither is.
        final String loginToken = getPref().readValue(LOGIN_TOKEN, null);
        final String testToken = getPref().readValue(TEST_TOKEN, null);
        return loginToken == null ? testToken : loginToken;
    }

    public void deleteToken() {
        // Removes only the login token, so getToken then falls back to the test token if one is
        // stored.
        getPref().remove(LOGIN_TOKEN);
    }

    public void storeToken(String token) {
        getPref().write(LOGIN_TOKEN, token);
    }

    public String getTestToken() {
        return getPref().readValue(TEST_TOKEN, null);
    }

    /*****************Current PlayerId****************/
    public static String getCurrentPlayerId() {
        // Returns the key string itself; no value is read.
        return CURRENT_PLAYER_ID;
    }

    /*****************Launch-Counter****************/
    public static String getLaunchCounter() {
        return LAUNCH_COUNTER;
    }

    /*****************Sound-Settings****************/
    public static String getSoundOnOff() {
        return SOUND_ON_OFF;
    }

    public static String getSoundVolume() {
        return SOUND_VOLUME;
    }

    public static String getVibrationOnOff() {
        return VIBRATION_ON_OFF;
    }
}
