package com.caltelin.tabgame;

import com.dorvario.client.RequestClient;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.vidinoti.UtilsVidinoti;
import com.caltelin.tabgame.client.OfflineQueueHandler;
import com.caltelin.tabgame.model.Group;
import com.caltelin.tabgame.model.GroupAction;
import com.caltelin.tabgame.model.MyObjectBox;
import com.caltelin.tabgame.model.QuestDB;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.SettingsPreference;

import io.objectbox.Box;
import io.objectbox.BoxStore;

/**
 * The application: sets up the app identity, time zones, the AR SDK, the offline queue's result handling and the
 * crash flag, and holds the ObjectBox store of the waypoint data.
 */
public class TabtourApp extends DorvarioCoreApplication {

	/**
	 * Set in onCreate; the box getters need it, and before it is set they fail with a
	 * NullPointerException.
	 */
	private static BoxStore boxStore;

	@Override
	public void onCreate() {
		super.onCreate();
		setAppIdentifier(getString(R.string.app_identifier));
		setAppVersion(BuildConfig.VERSION_NAME);
		language = SettingsPreference.getSelectedLanguage(this);
		initJodaTime();
		// Built once per process, so all boxes share this one store.
		boxStore = MyObjectBox.builder().androidContext(this).build();
		UtilsVidinoti.INSTANCE.startSDK(this);
		// Results of requests queued while offline are handled by OfflineQueueHandler.
		RequestClient.INSTANCE.setQueueHandler(new OfflineQueueHandler());

		// A crash is remembered, so the next start can tell the user (BaseActivity).
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous handler is kept, so it still runs after the flag has been set.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// The flag is set first, because the previous handler normally ends the process.
				SettingsPreference.setAppCrashed(true);
				// Without a previous handler, only the flag is set.
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, throwable);
				}
			}
		});
	}

	public static Box<WaypointDB> getWaypointBox() {
		return boxStore.boxFor(WaypointDB.class);
	}

	public static Box<Group> getGroupBox() {
		return boxStore.boxFor(Group.class);
	}

	public static Box<GroupAction> getGroupActionBox() {
		return boxStore.boxFor(GroupAction.class);
	}

	public static Box<QuestDB> getQuestBox() {
		return boxStore.boxFor(QuestDB.class);
	}
}
