/*
 * Base for content screens that fills a header title and font after setContentView and wires the
 * header's home and back buttons while resumed. It also controls a demo brand view and a one-time
 * demo dialog. Both are timed from lastAppStart, which is static and shared by every instance, so
 * each screen measures the same delay from the start that updateLastAppStart recorded.
 * selectNewLanguage stores a locale, marks event and quest data for reload, and restarts the app
 * from Splash.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.widget.TextView;

import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.callbacks.Callback;
import com.dorvario.core.utils.LocaleHelper;
import com.dorvario.pixcore.DorvarioPixCoreActivity;
import com.caltelin.tabgame.listeners.HeaderClickListener;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.Util;

import java.util.Locale;

public abstract class AbstractContentActivity extends DorvarioPixCoreActivity {

    private static final String LOG_TAG = AbstractContentActivity.class.getSimpleName();

    /**
     * A single static listener handles the home button on every screen; onPause detaches it from
     * this screen's button.
     */
    private static final HeaderClickListener listener = new HeaderClickListener();

    /**
     * Zero means updateLastAppStart has not run, and updateDemoBrandVisibility then does nothing.
     */
    private static long lastAppStart = 0;
    /**
     * Set by updateLastAppStart and cleared when the dialog is shown, so the dialog appears once
     * for each recorded start, not once per screen.
     */
    private static boolean shouldShowDemoDialog = false;
    protected static long getLastAppStart() {
        return lastAppStart;
    }

    private View homeButton;
    private View btnBack;
    private View demoBrand;
    private Runnable demoBrandCheck;

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        try {
            // The header view is looked up by its id from the com.caltelin.tabtracks R class; a
            // null result means the layout has no such header and the title step is skipped.
            Integer titleResValue = getTitleViewID();
            if (titleResValue != null) {
                View title = findViewById(titleResValue);

                String activityTitle = getActivityTitle();
                if (title instanceof TextView && activityTitle != null) {
                    ((TextView) title).setText(activityTitle);
                    setHeaderFontIfExists((TextView) title);
                }
            }

            // Recorded here so that updateDemoBrandVisibility and getDemoBrand work on the view
            // from the current layout.
            demoBrand = findViewById(R.id.demo_brand);
        } catch (InflateException e) {
            Log.e(LOG_TAG, "", e);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        homeButton = findViewById(R.id.header_home);
        if (homeButton != null) {
            homeButton.setOnClickListener(listener);
        }

        btnBack = findViewById(R.id.header_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View anchorView) {
                    // The id check ensures only the back button itself triggers onBackPressed.
                    if (anchorView.getId() == R.id.header_back) {
                        onBackPressed();
                    }
                }
            });
        }
        updateDemoBrandVisibility();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (homeButton != null) {
            homeButton.setOnClickListener(null);
        }
        if (btnBack != null) {
            btnBack.setOnClickListener(null);
        }
        // Cancels a pending delayed demo check so it does not run while the screen is paused;
        // onResume calls updateDemoBrandVisibility again, which posts a fresh check.
        getWindow().getDecorView().removeCallbacks(demoBrandCheck);
    }

    private Integer getTitleViewID() {
        View title = findViewById(com.caltelin.tabtracks.R.id.headerTitle);
        if (title != null) {
            return title.getId();
        }
        return null;
    }

    protected abstract String getActivityTitle();

    private void setHeaderFontIfExists(TextView titleText) {
        String font = getString(R.string.header_font_path);
        // An empty path string means no custom header font, and the default typeface stays.
        if (!font.isEmpty()) {
            titleText.setTypeface(Typeface.createFromAsset(getAssets(), font));
        }
    }

    protected void selectNewLanguage(Locale locale) {
        if (!Util.isOnline(this)) {
            // While offline, the retry callback calls this method again with the same locale, so
            // the change is applied only once a retry finds the device online.
            Util.showNotOnlineDialog(this, new Callback() {
                @Override
                public void call() {
                    selectNewLanguage(locale);
                }
            }, null);
        } else {
            Log.e(LOG_TAG, "selected language: " + locale.getLanguage());
            // Setting the event update time to 0 and flagging the quest list forces both to reload
            // on the next fetch, so they come back in the new language.
            EventPreference.getInstance().setCurrentTimeMillisForEventUpdate(this, 0l);
            QuestListPreference.INSTANCE.setShouldUpdateNextTime(true);
            Log.d(LOG_TAG, "change language to " + locale);

            SettingsPreference.storeSelectedLanguage(locale.getLanguage());
            DorvarioCoreApplication.language = locale.getLanguage();
            LocaleHelper.INSTANCE.setLocale(this, locale);

            restartApp();
        }
    }

    private void restartApp() {
        Intent intent = new Intent(this, Splash.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Splash in the task, and
        // finish() closes this one, so the app is rebuilt under the new locale.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    protected void updateLastAppStart() {
        lastAppStart = SystemClock.elapsedRealtime();
        shouldShowDemoDialog = true;
    }

    protected View getDemoBrand() {
        return demoBrand;
    }

    protected void updateDemoBrandVisibility() {
        if (demoBrand != null && lastAppStart != 0) {
            if(!EventPreference.getInstance().shouldShowDemoDialog(this)){
                return;
            }

            // The brand stays hidden until the delay has passed since lastAppStart. For example,
            // with a delay of 300000 ms and 60000 ms elapsed, the next check is posted in 240000
            // ms.
            demoBrand.setVisibility(View.GONE);
            long now = SystemClock.elapsedRealtime();
            long elapsedTime = now - lastAppStart;
            long timeRemaining = Constants.DEMO_DIALOG_DELAY - elapsedTime;

            if (elapsedTime < Constants.DEMO_DIALOG_DELAY) {
                // Checks again when the five minutes are up; onPause removes the check and the
                // next onResume posts it again.
                getWindow().getDecorView().postDelayed(demoBrandCheck = new Runnable() {

                    @Override
                    public void run() {
                        updateDemoBrandVisibility();
                    }

                }, timeRemaining);
            } else {
                demoBrand.setVisibility(View.VISIBLE);
                // The brand becomes visible on every screen once the delay is over, but the dialog
                // only appears while the shared flag is still set.
                if(shouldShowDemoDialog){
                    showDemoDialog();
                }
            }


        }
    }

    private void showDemoDialog() {
        // The flag is cleared only when the dialog is actually shown, so a paused screen leaves it
        // for the next resumed screen to show.
        if (isActivityResumed()) {
            shouldShowDemoDialog = false;
            String title = getString(R.string.demo_mode_title);
            String text = getString(R.string.demo_mode_message);

            Util.showAlertOkay(this, text, title);
        }
    }
}
