package com.dorvario.core.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One timer for many countdowns, each a tag with a deadline on the time scale of
 * getTimeStampReference(). While started it wakes just past the nearest deadline, or every fixed
 * interval when one is set, calls onTick, and hands every tag whose deadline has passed to
 * onFinish in one batch. Everything runs on the main thread.
 */
public abstract class AbstractDorvarioTimer {

    private final HashMap<String, Long> timeStampMapper = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One Runnable instance, so removeCallbacks in schedule and cancel finds the posted check.
     */
    private final Runnable check = this::check;

    private boolean running;

    private long fixedCountdownInterval;

    public abstract long getTimeStampReference();

    public abstract void onTick();

    public abstract void onFinish(ArrayList<String> finishedTags);

    public synchronized void start() {
        running = true;
        schedule();
    }

    public synchronized void cancel() {
        running = false;
        handler.removeCallbacks(check);
    }

    /**
     * An existing countdown of the tag keeps its deadline unless forceOverride is set.
     */
    public synchronized void addCountDownToTimeStamp(String tag, long timeStamp, boolean forceOverride) {
        if (forceOverride || !timeStampMapper.containsKey(tag)) {
            timeStampMapper.put(tag, timeStamp);
            schedule();
        }
    }

    public synchronized void removeCountDown(String tag) {
        // No reschedule needed: a wake-up for a removed tag finds nothing passed and just
        // schedules the next one.
        timeStampMapper.remove(tag);
    }

    /**
     * With an interval above 0 the timer ticks at that interval; with 0 it wakes only at deadlines.
     */
    public synchronized void setFixedCountdownInterval(long fixedInterval) {
        fixedCountdownInterval = fixedInterval;
        schedule();
    }

    public synchronized HashMap<String, Long> getTimeStampMapper() {
        return new HashMap<>(timeStampMapper);
    }

    /**
     * Runs on the main looper; synchronized also guards against countdowns added from other
     * threads during the scan.
     */
    private synchronized void check() {
        long now = getTimeStampReference();
        ArrayList<String> finishedTags = new ArrayList<>();
        for (Iterator<Map.Entry<String, Long>> it = timeStampMapper.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> entry = it.next();
            // passed once the time is beyond it, as EventPreference.eventEnded counts an event's end
            if (entry.getValue() < now) {
                finishedTags.add(entry.getKey());
                it.remove();
            }
        }
        // onTick runs on every wake-up, before onFinish, even when no tag has passed.
        onTick();
        if (!finishedTags.isEmpty()) {
            onFinish(finishedTags);
        }
        // Scheduling after the callbacks counts the countdowns they added or removed.
        schedule();
    }

    private void schedule() {
        // Clears any pending wake-up, so at most one check is ever posted.
        handler.removeCallbacks(check);
        if (!running) {
            return;
        }
        long delay;
        if (fixedCountdownInterval > 0) {
            delay = fixedCountdownInterval;
        } else if (!timeStampMapper.isEmpty()) {
            long now = getTimeStampReference();
            long next = Long.MAX_VALUE;
            for (long timeStamp : timeStampMapper.values()) {
                next = Math.min(next, timeStamp);
            }
            // One past the nearest deadline, as a tag passes only once the time is beyond it. E.g.
            // now 1000, nearest 1500: delay 501; an overdue deadline gives 0.
            delay = Math.max(0, next + 1 - now);
        } else {
            // No interval and no countdowns: nothing is posted until a countdown is added.
            return;
        }
        handler.postDelayed(check, delay);
    }
}
