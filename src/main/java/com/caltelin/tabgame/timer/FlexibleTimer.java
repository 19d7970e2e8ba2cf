package com.caltelin.tabgame.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown timer with regular ticks that can also be started with already passed time.
 */
public abstract class FlexibleTimer {

	/**
	 * Elapsed realtime millis when the countdown should stop.
	 */
	private long mStopTimeInFuture;

	/**
	 * Boolean indicating whether timer has been canceled.
	 */
	private boolean mCancelled = false;

	private final long mMillisInFuture;

	private final long mCountdownInterval;

	private static final int MSG = 1;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public FlexibleTimer(long millisInFuture, long countDownInterval) {
		this.mMillisInFuture = millisInFuture;
		this.mCountdownInterval = countDownInterval;
	}

	/**
	 * Cancel the countdown.
	 */
	public synchronized final void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/**
	 * Start the countdown.
	 */
	public synchronized final FlexibleTimer start() {
		mCancelled = false;
		// A non-positive duration calls onFinish synchronously, before start returns, and posts no
		// message.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	/**
	 * Start the countdown considering the already passed time.
	 * 
	 * @param passedTime
	 *            The time that is spent before the countdown is started.
	 */
	public synchronized final FlexibleTimer startWithPassedTime(long passedTime) {
		mCancelled = false;
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		// passedTime shortens the countdown. For example, a 60000 ms timer with 15000 ms already
		// passed stops 45000 ms from now. If passedTime is at least mMillisInFuture, the first
		// message calls onFinish straight away without a tick.
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture - passedTime;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	protected abstract void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	protected abstract void onFinish();

	/**
	 * A Handler built without a Looper binds to the Looper of the thread that constructs this
	 * timer, so all callbacks run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			synchronized (FlexibleTimer.this) {
				// cancel removes only pending messages. A message that is already being dispatched
				// stops here instead.
				if (mCancelled) {
					return;
				}

				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// no tick, just delay until done
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to
					// execute
					long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0) {
						delay += mCountdownInterval;
					}

					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
