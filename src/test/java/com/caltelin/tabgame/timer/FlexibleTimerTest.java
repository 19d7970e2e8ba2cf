/*
 * Each test builds a FlexibleTimer with a one-second interval through timer(), whose callbacks
 * record every remaining-time value in ticks and count finishes in finished, then runs
 * Robolectric's paused main looper and checks what was called.
 */
package com.caltelin.tabgame.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The team countdown: a timer started with time already passed finishes that much earlier. */
@RunWith(RobolectricTestRunner.class)
public class FlexibleTimerTest {

	private final List<Long> ticks = new ArrayList<>();
	private int finished;

	private FlexibleTimer timer(long millis) {
		return new FlexibleTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				ticks.add(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				finished++;
			}
		};
	}

	@Test
	public void passedTimeShortensTheCountdown() {
		timer(60000).startWithPassedTime(15000);
		ShadowLooper looper = ShadowLooper.shadowMainLooper();
		looper.idle();
		// The first tick reports 60000 - 15000 = 45000 ms left.
		assertEquals(45000, ticks.get(0), 0);
		// After 44000 ms, 1000 ms remain, so the timer must not have finished yet; the next 2000
		// ms pass the 45000 ms mark.
		looper.idleFor(Duration.ofMillis(44000));
		assertEquals(0, finished);
		looper.idleFor(Duration.ofMillis(2000));
		assertEquals(1, finished);
	}

	@Test
	public void timeAllPassedFinishesWithoutTick() {
		// Passing all 60000 ms leaves 0 ms, so running the looper should give one finish and no
		// tick.
		timer(60000).startWithPassedTime(60000);
		ShadowLooper.shadowMainLooper().idle();
		assertTrue(ticks.isEmpty());
		assertEquals(1, finished);
	}

	@Test
	public void cancelStopsTheTicks() {
		FlexibleTimer t = timer(10000).start();
		ShadowLooper.shadowMainLooper().idle();
		t.cancel();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20000));
		// The plain idle() ran only the tick that was due at once; after cancel, twenty seconds of
		// clock bring neither more ticks nor the finish.
		assertEquals(1, ticks.size());
		assertEquals(0, finished);
	}
}
