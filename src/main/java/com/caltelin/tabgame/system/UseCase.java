/*
 * Lists the server requests, each with a progress message string resource and three flags that the
 * UseCaseInterface getters return.
 */
package com.caltelin.tabgame.system;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.dorvario.client.interfaces.UseCaseInterface;

import java.util.Locale;

/**
 * The server's use cases. Each one is posted to the server address plus "/" plus its request name
 * (the constant's name in lower case, e.g. "get_all_wp").
 * The fields are public so that Kotlin reads them as properties (useCase.lazySending).
 */
public enum UseCase implements UseCaseInterface {
	/**
	 * The arguments are, in order, loadingMessage, needsAuthentication, lazySending and
	 * showOfflineMessage. Only the login and registration requests, the password reset request and
	 * GET_VIDEO_FILE need no authentication.
	 */
	LOGIN(R.string.progress_login, false, false, true),
	REGISTER(R.string.progress_register, false, false, true),
	ANONYMOUS_REGISTER(R.string.progress_register, false, false, true),
	REQUESTPASSWORDRESET(R.string.progress_sending, false, false, true),
	GETUSER(R.string.progress_loading, true, false, false),
	UPDATEUSER(R.string.progress_sending, true, false, false),
	PLAYER_EVENTS(R.string.progress_loading, true, false, false),
	GET_EVENT(R.string.progress_loading, true, false, true),
	READ_NEW_EVENT(R.string.progress_loading, true, false, true),
	UPDATE_EVENT(R.string.progress_loading, true, true, false),
	GET_ALL_WP(R.string.progress_loading, true, false, false),
	CHECKIN_WP(R.string.progress_sending, true, true, false),
	/**
	 * Each _FORCE variant differs from its base request only by lazySending false and
	 * showOfflineMessage true, and no constant sets both of these flags.
	 */
	CHECKIN_WP_FORCE(R.string.progress_sending, true, false, true),
	SOLVE_WP(R.string.progress_sending, true, true, false),
	SOLVE_WP_FORCE(R.string.progress_sending, true, false, true),
	UPLOAD_IMAGE(R.string.progress_upload, true, true, false),
	UPLOAD_VIDEO(R.string.progress_upload, true, true, false),
	SET_TEAM_NAME(R.string.progress_sending, true, true, false),
	SET_TEAM_PARTICIPANT(R.string.progress_sending, true, true, false),
	SET_TEAM_EMAIL(R.string.progress_sending, true, true, false),
	TEAM_INFO(R.string.progress_loading, true, false, false),
	STATISTICS_INFO(R.string.progress_loading, true, false, false),
	GET_CUSTOM_COINS(R.string.progress_download, true, false, false),
	GET_VIDEO_FILE(R.string.progress_download, false, false, false);

	public final String requestName;
	public final int loadingMessage;
	public final boolean needsAuthentication;
	public final boolean lazySending;
	public final boolean showOfflineMessage;

	UseCase(int loadingMessage, boolean needsAuthentication, boolean lazySending, boolean showOfflineMessage) {
		// name() is already set when the constructor body runs. Locale.ROOT keeps the lower-casing
		// independent of the device language, so CHECKIN_WP_FORCE always becomes
		// "checkin_wp_force", and renaming a constant changes its request path.
		this.requestName = name().toLowerCase(Locale.ROOT);
		this.loadingMessage = loadingMessage;
		this.needsAuthentication = needsAuthentication;
		this.lazySending = lazySending;
		this.showOfflineMessage = showOfflineMessage;
	}

	@Override
	public String getRequestName() {
		return requestName;
	}

	/**
	 * Read at each call, so a changed server address applies to the next request.
	 */
	@Override
	public String getUrl() {
		// The base address is joined as it is, so a base that already ends in "/" gives a double
		// slash before the request name.
		return SettingsPreference.getBaseUrl() + "/" + requestName;
	}

	@Override
	public int getLoadingMessage() {
		return loadingMessage;
	}

	@Override
	public boolean getNeedsAuthentication() {
		return needsAuthentication;
	}

	@Override
	public boolean getLazySending() {
		return lazySending;
	}

	@Override
	public boolean getShowOfflineMessage() {
		return showOfflineMessage;
	}
}
