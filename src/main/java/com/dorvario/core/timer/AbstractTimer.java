/*
 * The runnable posts its own next run before calling onPerform, so a stop called from inside
 * onPerform still removes that run. Because start first clears any pending run, calling start
 * twice never leaves two chains posting at once.
 */
package com.dorvario.core.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs onPerform on the main thread every interval, the first time one interval after start,
 * until stop.
 */
public abstract class AbstractTimer {

    private final long interval;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean running;

    private final Runnable perform = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, interval);
            onPerform();
        }
    };

    public AbstractTimer(long interval) {
        this.interval = interval;
    }

    public abstract void onPerform();

    public boolean isRunning() {
        return running;
    }

    public void start() {
        stop();
        running = true;
        handler.postDelayed(perform, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(perform);
    }
}
