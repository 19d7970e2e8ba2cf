package com.dorvario.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.dorvario.core.utils.LocaleHelper;

import net.danlew.android.joda.JodaTimeAndroid;

public abstract class DorvarioCoreApplication extends Application {

	private final static String LOG_TAG = "DorvarioCoreApplication";

	/**
	 * Set in onCreate. Before that, getCurrentActivity and setCurrentActivity throw a
	 * NullPointerException.
	 */
	private static DorvarioCoreApplication instance;

	public static String APP_IDENTIFIER = "dorvario_app_secret";

	public static String APP_VERSION = "1.0.0";

	public static int APP_GAMETYPE = 1;

    private static Resources res;

    private DorvarioCoreActivity currentActivity;

    private static boolean isTablet;

    public static boolean wasInBackground;

    public static String PRIVATE_PATH = "game";

    /**
     * Read when the application and each DorvarioCoreActivity attach their base context, so a change
     * only affects contexts attached afterwards.
     */
    public static String language = "";

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so only the value language holds at that point affects the
		// application context.
		super.attachBaseContext(LocaleHelper.INSTANCE.setLocale(base, language));
	}

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "Application "+ this.getClass().getSimpleName() +" onCreate");

        // store the instance for global access
        instance = this;

        // store resources
        res = getResources();
        
        // register to be informed of activities starting up
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());

        // Read once at startup; later configuration changes do not update it.
        isTablet = res.getBoolean(R.bool.isTablet);
    }

    public static void setAppIdentifier(String identifier){
		APP_IDENTIFIER = identifier;
	}

	public static void setAppVersion(String version){
		APP_VERSION = version;
	}

	public static void setAppGametype(int gametype){
		APP_GAMETYPE = gametype;
	}

    protected void initJodaTime() {
        JodaTimeAndroid.init(this);
    }

    /**
     * Get the app context
     * @return DorvarioCoreApplication
     */
    public static DorvarioCoreApplication getAppContext() {
        return instance;
    }

    /**
     * Get app resources
     * @return Resources
     */
    public static Resources getRes() {
        return res;
    }

    public static boolean isTablet() {
        return isTablet;
    }

    /**
     * Get the current Activity
     * @return Activity
     */
    public static DorvarioCoreActivity getCurrentActivity() {
    	// Null until some activity has registered itself.
    	return instance.getDorvarioActivity();
    }

	public static void setCurrentActivity(DorvarioCoreActivity a) {
		String was = "<unset>";
		DorvarioCoreActivity oldActivity = instance.getDorvarioActivity();
		if (oldActivity != null)
			was = oldActivity.getClass().getSimpleName();
		String now = "<unset>";
		if (a != null)
			now = a.getClass().getSimpleName();
		instance.setDorvarioActivity(a);

		Log.d(LOG_TAG, "The current activity changed from " + was + " to " + now);
	}

	/**
	 * Any context that is not an DorvarioCoreActivity, null included, counts as not visible.
	 */
	public static boolean isActivityVisible(Context context) {
		if (context instanceof DorvarioCoreActivity) {
			return ((DorvarioCoreActivity)context).isActivityVisible();
		}
		return false;
	}

	public DorvarioCoreActivity getDorvarioActivity() {
		return currentActivity;
	}
	public void setDorvarioActivity(DorvarioCoreActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

    /**
     * Called when the last started activity stops, i.e. the app went to the background.
     */
    protected void appWentBackground() {
        // This class only ever sets the flag to true; clearing it is left to other code.
        wasInBackground = true;
    }

    /**
     * Counts started minus stopped activities. When the count drops to zero, no activity of the
     * app is started, and that is treated as going to the background.
     */
    private class AppLifecycleTracker implements ActivityLifecycleCallbacks {
        private int numStarted = 0;

       public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
       }

       public void onActivityStarted(Activity activity) {
       	numStarted++;
       }

       public void onActivityStopped(Activity activity) {
       	numStarted--;
       	if (numStarted == 0) {
       		// app went to background
       		appWentBackground();
       	}
       }

        public void onActivityResumed(Activity activity) {}
        public void onActivityDestroyed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    }
}
