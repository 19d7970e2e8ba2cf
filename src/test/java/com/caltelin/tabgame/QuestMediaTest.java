package com.caltelin.tabgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import com.dorvario.core.utils.UtilStorage;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.viewadapter.FullScreenImageAdapter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The pictures of the waypoint screen, its full-screen viewer, and the text read aloud. */
@RunWith(RobolectricTestRunner.class)
public class QuestMediaTest extends WaypointScreens {

	/**
	 * Opens the waypoint screen straight from its id, without going through the list.
	 */
	private static Quest open(int waypointId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Quest.class).putExtra(Quest.KEY_WAYPOINT_ID, waypointId);
		return Robolectric.buildActivity(Quest.class, intent).setup().get();
	}

	/** @return whether the image view shows the picture it was given, loaded in full */
	private static boolean showsPicture(ImageView image) {
		// Reads the Glide request stored on the view. A complete request with a bitmap drawable
		// means the picture was loaded in full.
		Request request = new DrawableImageViewTarget(image).getRequest();
		return request != null && request.isComplete() && image.getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void picturesOfTheTaskAndTheFullScreenViewer() throws Exception {
		joinEvent("altstadt2024");
		Quest quest = open(202);
		// 202 has only a task picture, shown once checked in
		assertEquals(View.GONE, quest.findViewById(R.id.questGalleryView).getVisibility());
		quest.findViewById(R.id.quest_checkin).performClick();
		// Scanning the waypoint's QR code is the check-in.
		scanQRCode(quest, "qr_202");
		assertEquals(View.VISIBLE, quest.findViewById(R.id.questGalleryView).getVisibility());

		// the picture is loaded from the server
		RecyclerView recycler = quest.findViewById(R.id.questGalleryRecycler);
		await(() -> recycler.getChildCount() > 0 && showsPicture(recycler.getChildAt(0).findViewById(R.id.quest_item_image)));

		// a tap shows it full screen, downloaded to the device
		recycler.getChildAt(0).findViewById(R.id.quest_item_image).performClick();
		ImageScreen screen = next(quest, ImageScreen.class);
		// the image keeps the screen's height to width
		DisplayMetrics display = new DisplayMetrics();
		screen.getWindowManager().getDefaultDisplay().getMetrics(display);
		// The new height is the new width times height over width. For example, 480 wide on a 320
		// by 480 display gives 720, within 0.01.
		assertEquals(FullScreenImageAdapter.Companion.getNewImageWidth() * display.heightPixels / display.widthPixels, FullScreenImageAdapter.Companion.getNewImageHeight(), 0.01f);
		// The stored file keeps the server's file name.
		File stored = new File(UtilStorage.getPrivateDir() + Constants.PATH_RAETSEL, "towers.png");
		await(() -> stored.isFile() && showsPicture(screen.findViewById(R.id.mediaImage)));
		// The path is relative to the working directory, and the stored copy must equal the
		// server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/event_2/towers.png")), Files.readAllBytes(stored.toPath()));

		// a tap on it closes it
		screen.findViewById(R.id.mediaImage).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theTextIsReadAloud() throws Exception {
		joinEvent("altstadt2024");
		// The selected language is added to the shadow engine's available languages before the
		// screen asks for it.
		ShadowTextToSpeech.addLanguageAvailability(new Locale(SettingsPreference.getSelectedLanguage()));
		Quest quest = open(201);
		quest.findViewById(R.id.quest_speak).performClick();
		// the speech engine is ready
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Readiness is reported by hand through the stored listener. The looper then runs the
		// speaking that this posted.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();

		String spoken = engine.getLastSpokenText();
		// The spoken text begins with the title followed by ". ".
		assertTrue(spoken, spoken.startsWith(waypoint(201).getTitle() + ". "));
		assertTrue(spoken, spoken.contains("The old town hall."));
		// the task is read only once it is shown, after check-in
		assertFalse(spoken, spoken.contains("In which year"));
	}
}
