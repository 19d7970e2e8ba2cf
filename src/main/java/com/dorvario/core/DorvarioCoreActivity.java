/*
 * Base activity that applies the app-wide language to each activity's context and tracks two
 * lifecycle flags. It registers itself as the application's current activity when it is created,
 * resumed or receives a result. The flags are AtomicBooleans, so other threads can read them
 * through isActivityVisible and isActivityResumed.
 */
package com.dorvario.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvario.core.utils.LocaleHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DorvarioCoreActivity extends AppCompatActivity {

    private static final String LOG_TAG = "DorvarioCoreActivity";

    /**
     * True from onCreate until onDestroy rather than between onStart and onStop, so it stays true
     * while the activity is stopped in the background.
     */
    private AtomicBoolean activityVisible = new AtomicBoolean(false);

    /**
     * True only between onResume and onPause.
     */
    private AtomicBoolean activityResumed = new AtomicBoolean(false);

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be applied to the base context before super attaches it, so this
        // activity's resources use DorvarioCoreApplication.language as it stands at attach time.
        super.attachBaseContext(LocaleHelper.INSTANCE.setLocale(newBase, DorvarioCoreApplication.language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityVisible.set(true);

        // Applies the locale again to the activity itself after creation; the returned context is
        // discarded.
        LocaleHelper.INSTANCE.setLocale(DorvarioCoreActivity.this, DorvarioCoreApplication.language);

        // Done in onCreate, onResume and onActivityResult, so the application's current activity
        // follows whichever activity last went through one of these.
        DorvarioCoreApplication.setCurrentActivity(this);

        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        activityResumed.set(true);

        DorvarioCoreApplication.setCurrentActivity(this);

        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        activityResumed.set(false);

        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityVisible.set(false);

        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(LOG_TAG, "Activity "+ this.getClass().getSimpleName() +" onRestoreInstanceState");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DorvarioCoreApplication.setCurrentActivity(this);

        Log.d(LOG_TAG, "Activity " + this.getClass().getSimpleName() + " onActivityResult");
        Log.d(LOG_TAG, "Activity " + this.getClass().getSimpleName() + " \t" + requestCode + " \t" + resultCode + " \t" + data);
        // Extras are read only when data is non-null; a null intent logs a placeholder instead.
        Log.d(LOG_TAG, "Activity " + this.getClass().getSimpleName() + " \tintentExtras = " + ((data != null) ? data.getExtras() : "<empty>"));

    }

    public boolean isActivityVisible() {
        return activityVisible.get();
    }

    public boolean isActivityResumed() {
        return activityResumed.get();
    }
}
