/*
 * Plays short system tones as feedback for a quest answer, with each public method passing its
 * tone and its length in milliseconds to play.
 */
package com.caltelin.tabgame.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Short feedback sounds after a solve.
 */
public class SoundUtil {

	private static final String LOG_TAG = SoundUtil.class.getSimpleName();

	public static void createAndStartQuestSolvedSound(Context context) {
		play(ToneGenerator.TONE_PROP_ACK, 300);
	}

	public static void createAndStartQuestTryAgainSound(Context context) {
		play(ToneGenerator.TONE_PROP_NACK, 300);
	}

	public static void createAndStartQuestFinalFail(Context context) {
		play(ToneGenerator.TONE_SUP_ERROR, 600);
	}

	private static void play(int tone, int millis) {
		try {
			final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME / 2);
			generator.startTone(tone, millis);
			// startTone returns at once, so the generator is released on the main thread 100 ms
			// after the tone ends, for example after 700 ms for the final-fail tone.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					generator.release();
				}
			}, millis + 100);
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "", e);
		}
	}
}
