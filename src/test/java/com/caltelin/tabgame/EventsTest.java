/*
 * Robolectric tests of how the app chooses an event: the EasyEventSelection buttons and back key,
 * the Events list, and the branding and coins of the event that was chosen. Each test starts from
 * a Player that setUp has logged in. An event is joined either through ReadNewEventController
 * directly (join) or through EventsUtil (choose). Each helper waits on a flag that its callback
 * sets. The tests then check the next started intent, the event id in SettingsPreference and the
 * event response stored in EventPreference.
 */
package com.caltelin.tabgame;

import static com.caltelin.tabgame.EventTestSupport.await;
import static com.caltelin.tabgame.EventTestSupport.login;
import static com.caltelin.tabgame.EventTestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvario.core.utils.UtilStorage;
import com.dorvario.vidinoti.models.DorvarioQR;
import com.caltelin.tabgame.model.Event;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.usecasecontroller.eventcontroller.ReadNewEventController;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing an event: on EasyEventSelection and in the event list; the chosen event's branding and coins. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * The logged-in Player built in setUp for each test; join and choose use it as their context.
	 */
	private Player activity;

	@Before
	public void setUp() throws Exception {
		EventTestSupport.start();
		activity = Robolectric.buildActivity(Player.class).setup().get();
		login(activity);
	}

	/**
	 * Sets the flag only when the callback gets a non-null event, so a failed join leaves await
	 * waiting; it only adds an event and does not go through EventsUtil.
	 */
	private void join(String qr) throws Exception {
		AtomicBoolean joined = new AtomicBoolean();
		new ReadNewEventController(activity, new DorvarioQR(activity, qr), false, event -> joined.set(event != null)).execute();
		await(joined::get);
	}

	/** Joins the event of the QR code as the app does (EventsUtil.readNewEventQRCode), which selects it. */
	private void choose(String qr) throws InterruptedException {
		AtomicBoolean chosen = new AtomicBoolean();
		// The false argument is passed unchanged, as in join; the callback works as there, so a
		// null event keeps await polling.
		EventsUtil.Companion.readNewEventQRCode(activity, new DorvarioQR(activity, qr), false, event -> chosen.set(event != null));
		await(chosen::get);
	}

	@Test
	public void mainEventButtonSelectsTheMainEventAndReturnsToPlayer() throws Exception {
		EasyEventSelection screen = Robolectric.buildActivity(EasyEventSelection.class).setup().get();
		// The main event is chosen at once, without a QR code; the asserts below expect event id
		// 1, named "TabTour Hub".
		screen.findViewById(R.id.easyEventMain).performClick();

		Intent next = nextScreen(screen);
		assertEquals(Player.class.getName(), next.getComponent().getClassName());
		assertEquals(1, (int) SettingsPreference.getSelectedEvent());
		assertEquals("TabTour Hub", EventPreference.getInstance().getEventResponse(screen).getName());
	}

	@Test
	public void theHeaderLoginButtonOnEasyEventSelectionOpensTheLogin() throws Exception {
		EasyEventSelection screen = Robolectric.buildActivity(EasyEventSelection.class).setup().get();
		screen.findViewById(R.id.headerLoginButton).performClick();
		assertEquals(EasyLogin.class.getName(), nextScreen(screen).getComponent().getClassName());
	}

	@Test
	public void backOnEasyEventSelectionReturnsToPlayerWithoutAsking() throws Exception {
		EasyEventSelection screen = Robolectric.buildActivity(EasyEventSelection.class).setup().get();
		// opened from Player, so back does not leave the app
		shadowOf(screen).setIsTaskRoot(false);
		// With the task root set to false, back must finish the screen directly; isFinishing being
		// true shows that no dialog held it open.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void choosingFromTheListSelectsTheEventAndPlayerLoadsItsWaypoints() throws Exception {
		// Two events are joined so that the list holds more than one row, and the row has to be
		// picked by its title.
		join("altstadt2024");
		join("hafen");
		Events screen = Robolectric.buildActivity(Events.class).setup().get();
		ListView list = screen.findViewById(R.id.events_list);
		// The adapter is set after the screen is built, so the test waits for it before reading
		// rows.
		await(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// Clicks every row titled "Altstadt-Rallye"; if none matches, nothing is clicked and
		// nextScreen finds no intent.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((Event) adapter.getItem(i)).getTitle().equals("Altstadt-Rallye")) {
				adapter.getView(i, null, list).performClick();
			}
		}

		Intent next = nextScreen(screen);
		assertEquals(Player.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals(2, (int) SettingsPreference.getSelectedEvent());
		// Builds Player with the intent it was handed, as a real start would; waypoint 201
		// appearing in QuestListPreference shows that Player loaded the chosen event's waypoints.
		Robolectric.buildActivity(Player.class, next).setup();
		await(() -> QuestListPreference.INSTANCE.getWaypoint(201) != null);
	}

	@Test
	public void theChosenEventsBrandingAndCoinsAreShown() throws Exception {
		Player player = activity;
		choose("altstadt2024");
		// Branding arrives in the background, so each check waits: first the branded flag, then a
		// bitmap on the background, then both coin files under the private dir.
		await(() -> EventPreference.getInstance().isEventBranded(player));
		ImageView background = player.findViewById(R.id.main_background);
		await(() -> background.getDrawable() instanceof BitmapDrawable);
		String coins = UtilStorage.getPrivateDir() + Constants.PATH_COINS;
		await(() -> new File(coins + "gold.png").exists() && new File(coins + "silver.png").exists());

		// an event without branding shows the bundled images again
		choose("hafen");
		// Waits until the branding zip is marked as downloaded before asserting the unbranded
		// state, so the asserts see the switch finished.
		await(() -> SettingsPreference.filesDownloadCorrect(SettingsPreference.FILES_BRANDING_ZIP));
		assertFalse(EventPreference.getInstance().isEventBranded(player));
		assertFalse(background.getDrawable() instanceof BitmapDrawable);
		// The branding logo file is gone from the private dir, not just hidden.
		assertFalse(new File(UtilStorage.getPrivateDir() + Constants.PATH_BRANDING + "branding_logo.png").exists());
	}
}
