package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.dorvario.client.RequestClient;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.UseCase;
import com.caltelin.tabgame.views.welcome.WelcomeFragmentDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The team's own jobs: the welcome dialog, the team's name and players, the briefing. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest extends WaypointScreens {

	@Test
	public void theWelcomeDialogSendsTheTeamsNamePlayersAndEmails() throws Exception {
		joinEvent("altstadt2024");
		// back on the home screen after choosing the event, the team is welcomed: info, name, players, e-mails
		Player home = Robolectric.buildActivity(Player.class).setup().get();
		ShadowLooper.idleMainLooper();
		WelcomeFragmentDialog welcome = (WelcomeFragmentDialog) home.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG");
		assertNotNull(welcome);
		View page = welcome.requireView();

		// The first press only leaves the info page.
		next(page);
		// the name page lets the team on only with a name
		next(page);
		// Pressing on with an empty name field sets an error and keeps the dialog on the name
		// page.
		assertNotNull(((EditText) page.findViewById(R.id.teamNameEdit)).getError());
		((EditText) page.findViewById(R.id.teamNameEdit)).setText("Die Füchse");
		next(page);
		((EditText) page.findViewById(R.id.participantName)).setText("Anna");
		next(page);
		((EditText) page.findViewById(R.id.welcomeEmail)).setText("anna@example.org");
		next(page);

		// The last press closes the dialog itself.
		assertFalse(welcome.isAdded());
		// The requests sent by the dialog are drained first, so the event flags below can reflect
		// the server's answers.
		await(() -> RequestClient.INSTANCE.queueIsEmpty());
		EventResponse event = EventPreference.getInstance().getEventResponse();
		// These flags change only once the answers have been processed, so they are polled rather
		// than asserted at once.
		await(() -> !event.getMayChangeName() && !event.getMayAddParticipants() && !event.getMayChangeEmail());
		assertFalse(EventPreference.getInstance().isNewSelectedEvent(home));
		// the server knows the new name
		assertEquals("Die Füchse", briefingTeamName());
	}

	@Test
	public void theWelcomeDialogKeepsTheTypedNameWhenTheScreenTurns() throws Exception {
		joinEvent("altstadt2024");
		ActivityController<Player> home = Robolectric.buildActivity(Player.class).setup();
		ShadowLooper.idleMainLooper();
		View page = welcome(home.get());
		// Moves from the info page to the name page.
		next(page);
		((EditText) page.findViewById(R.id.teamNameEdit)).setText("Die Füchse");
		// Recreating the activity destroys and rebuilds the dialog, as turning the screen does.
		home.recreate();
		ShadowLooper.idleMainLooper();
		View turned = welcome(home.get());
		// The press only gets past the name page if the typed name survived, which gives no error
		// and page index 2 (info 0, name 1, players 2).
		next(turned);
		assertNull(((EditText) turned.findViewById(R.id.teamNameEdit)).getError());
		assertEquals(2, ((ViewPager) turned.findViewById(R.id.welcomePager)).getCurrentItem());
	}

	private static View welcome(Player home) {
		// Idling first lets the dialog restored after recreate attach and build its view;
		// requireView throws if it has none.
		ShadowLooper.idleMainLooper();
		return ((WelcomeFragmentDialog) home.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG")).requireView();
	}

	@Test
	public void aLoginCodeWelcomesTheTeamToTheCodesEvent() throws Exception {
		EventTestSupport.start();
		// the team was welcomed to the event it played before
		EventPreference.getInstance().setNewSelectedEvent(RuntimeEnvironment.getApplication(), false);
		Player home = Robolectric.buildActivity(Player.class, EventQRTest.startSplashWith("Gast 7_autoLogin")).setup().get();
		// Polled, because the code is handled through Splash and the server before the dialog is
		// added.
		await(() -> home.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG") != null);
	}

	@Test
	public void theBriefingShowsTheTeamWhoseNameCanChangeOnce() throws Exception {
		joinEvent("altstadt2024");
		host.findViewById(R.id.home_menu_briefing).performClick();
		BriefingScreen briefing = next(host, BriefingScreen.class);
		// The team's place text is filled only from the server's answer, so its being non-empty
		// marks the briefing as loaded.
		await(() -> ((TextView) briefing.findViewById(R.id.briefing_team_platz)).getText().length() > 0);
		assertEquals("Altstadt-Rallye", ((TextView) briefing.findViewById(R.id.briefing_event_name)).getText().toString());
		assertEquals("0", ((TextView) briefing.findViewById(R.id.briefing_team_punkte)).getText().toString());

		briefing.findViewById(R.id.briefing_team_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Screens.input(dialog).setText("Rallyeraben");
		Screens.click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The briefing shows the new name at once, before the request has reached the server.
		assertEquals("Rallyeraben", ((TextView) briefing.findViewById(R.id.briefing_team_name)).getText().toString());
		await(() -> RequestClient.INSTANCE.queueIsEmpty());
		// Reopening the briefing reads the name back from the server, which proves the request was
		// sent.
		assertEquals("Rallyeraben", briefingTeamName());

		// once changed, the name stays
		ShadowAlertDialog.reset();
		briefing.findViewById(R.id.briefing_team_name).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theBriefingTellsWhatWaitsToBeSentAndSendsIt() throws Exception {
		joinEvent("altstadt2024");
		host.findViewById(R.id.home_menu_briefing).performClick();
		BriefingScreen briefing = next(host, BriefingScreen.class);
		await(() -> ((TextView) briefing.findViewById(R.id.briefing_team_platz)).getText().length() > 0);
		// With the queue stopped, the name request stays queued instead of being sent.
		RequestClient.INSTANCE.stopQueue();
		briefing.findViewById(R.id.briefing_team_name).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		Screens.input(name).setText("Nachteulen");
		Screens.click(name, AlertDialog.BUTTON_POSITIVE);
		assertTrue(RequestClient.INSTANCE.queueContains(UseCase.SET_TEAM_NAME));

		// A long click on the title reports how many answers are still waiting, here the one name
		// request.
		briefing.findViewById(R.id.briefing_title).performLongClick();
		assertEquals("1 answer has not been sent to the server yet.", lastAlert());
		// The positive button sends the queued requests.
		Screens.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> RequestClient.INSTANCE.queueIsEmpty());
		assertEquals("Nachteulen", briefingTeamName());
		briefing.findViewById(R.id.briefing_title).performLongClick();
		// With nothing left in the queue, the same long click shows the all-synchronized message.
		assertEquals(briefing.getString(R.string.briefing_synchronize_all), lastAlert());
	}

	@Test
	public void theBriefingCountsDownTheTeamsOwnTime() throws Exception {
		// "Flexrallye": each team has 25 1/2 hours from joining, the day counted into the hours
		joinEvent("flexrallye");
		allowLocation();
		host.findViewById(R.id.home_menu_briefing).performClick();
		BriefingScreen briefing = next(host, BriefingScreen.class);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, briefing.findViewById(R.id.briefingCountdownView).getVisibility());
		assertEquals(View.GONE, briefing.findViewById(R.id.briefing_event_time_wrapper).getVisibility());
		String left = ((TextView) briefing.findViewById(R.id.briefingCountDown)).getText().toString();
		// Right after joining, 25:30:00 minus a few seconds shows as 25:29:xx, which the pattern's
		// minutes 00 to 29 accept.
		assertTrue(left, left.matches("25:[0-2]\\d:[0-5]\\d"));
	}

	@Test
	public void whereTheEventForbidsItTheNameDoesNotChange() throws Exception {
		joinEvent("hafen");
		// no welcome pages, only the note that the event has changed
		Player home = Robolectric.buildActivity(Player.class).setup().get();
		ShadowLooper.idleMainLooper();
		// For this event there is no welcome dialog, only the event-changed alert.
		assertNull(home.getSupportFragmentManager().findFragmentByTag("WELCOME_DIALOG"));
		assertEquals(home.getString(R.string.event_changed), lastAlert());

		host.findViewById(R.id.home_menu_briefing).performClick();
		BriefingScreen briefing = next(host, BriefingScreen.class);
		await(() -> ((TextView) briefing.findViewById(R.id.briefing_team_platz)).getText().length() > 0);
		// Reset so that the null below means the name click opened no dialog.
		ShadowAlertDialog.reset();
		briefing.findViewById(R.id.briefing_team_name).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theTeamNamesAsManyPlayersAsTheEventAllows() throws Exception {
		joinEvent("altstadt2024");
		host.findViewById(R.id.home_menu_briefing).performClick();
		BriefingScreen briefing = next(host, BriefingScreen.class);
		briefing.findViewById(R.id.player_name).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// "Altstadt-Rallye" allows 4 players
		ViewGroup fields = (ViewGroup) Screens.input(dialog).getParent().getParent();
		assertEquals(4, fields.getChildCount());
		Screens.input(dialog).setText("Anna");
		Screens.click(dialog, AlertDialog.BUTTON_POSITIVE);
		await(() -> RequestClient.INSTANCE.queueIsEmpty());
		// After the name is stored, the server reports that no more participants may be added.
		assertFalse(EventPreference.getInstance().getEventResponse().getMayAddParticipants());
	}

	@Test
	public void theStatisticsShowEachTeamItsOwnPointsTasksAndDistance() throws Exception {
		// the first team passes the rose garden (5 points), 0.13 km from the start
		joinEvent("stadtpark");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Quest.class).putExtra(Quest.KEY_WAYPOINT_ID, 402);
		Quest quest = Robolectric.buildActivity(Quest.class, intent).setup().get();
		// The team checks in at the waypoint and then solves it, earning its points.
		quest.findViewById(R.id.quest_checkin).performClick();
		quest.findViewById(R.id.quest_solve).performClick();
		ShadowLooper.idleMainLooper();
		loadWaypoints();
		StatisticsSingleTeam first = statistics();
		String firstName = ((TextView) first.findViewById(com.caltelin.tabtracks.R.id.headerTitle)).getText().toString();
		List<Float> points = values(first, R.id.chartPoints);
		assertEquals(5f, points.get(0), 0f);
		// The points chart has an earned slice and an open slice, so their sum is the event's
		// total; for example, 5 earned plus the open rest.
		int maxPoints = Math.round(points.get(0) + points.get(1));
		showPage(first, R.id.statisticsButtonTasks);
		assertEquals(1f, values(first, R.id.chartTasks).get(0), 0f);
		showPage(first, R.id.statisticsButtonDistance);
		// The first distance bar holds the kilometres travelled, 0.13 here.
		assertEquals(0.13f, ((BarChart) first.findViewById(R.id.chartDistance)).getData().getDataSets().get(0).getEntries().get(0).getVal(), 0f);

		// a second team, which has done nothing yet: all points open, no distance
		joinEvent("stadtpark");
		StatisticsSingleTeam second = statistics();
		String secondName = ((TextView) second.findViewById(com.caltelin.tabtracks.R.id.headerTitle)).getText().toString();
		assertFalse(secondName.isEmpty());
		assertFalse(secondName.equals(firstName));
		// A team that has earned nothing shows a single slice holding the whole total.
		assertEquals(List.of((float) maxPoints), values(second, R.id.chartPoints));
		showPage(second, R.id.statisticsButtonDistance);
		// With no distance recorded, the chart layout is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.chartLayout).getVisibility());
	}

	@Test
	public void theStatisticsPagesComeBackWhenTheScreenTurns() throws Exception {
		joinEvent("stadtpark");
		ActivityController<StatisticsSingleTeam> statistics = Robolectric.buildActivity(StatisticsSingleTeam.class).setup();
		// The pager's adapter is set only after the statistics have loaded, so it is polled.
		await(() -> ((ViewPager2) statistics.get().findViewById(R.id.statisticsPager)).getAdapter() != null);
		ShadowLooper.idleMainLooper();
		// Recreating checks that the pages are rebuilt and filled again after a screen turn.
		statistics.recreate();
		await(() -> ((ViewPager2) statistics.get().findViewById(R.id.statisticsPager)).getAdapter() != null);
		ShadowLooper.idleMainLooper();
		assertFalse(values(statistics.get(), R.id.chartPoints).isEmpty());
	}

	/** Presses and lets go of the welcome dialog's Next / Done button. */
	private static void next(View welcome) {
		// Only an ACTION_UP event, at time 0 and position 0,0, is dispatched, so the button sees a
		// release without a full click.
		welcome.findViewById(R.id.welcomeNextBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling runs the page change the press posted.
		ShadowLooper.idleMainLooper();
	}

	/** The team name the briefing shows from the server. */
	private String briefingTeamName() throws Exception {
		host.findViewById(R.id.home_menu_briefing).performClick();
		BriefingScreen briefing = next(host, BriefingScreen.class);
		TextView place = briefing.findViewById(R.id.briefing_team_platz);
		// Waits for the server's data, so the name read below is the server's copy and not one set
		// locally.
		await(() -> place.getText().length() > 0);
		return ((TextView) briefing.findViewById(R.id.briefing_team_name)).getText().toString();
	}

	private StatisticsSingleTeam statistics() throws Exception {
		host.findViewById(R.id.home_menu_statistics).performClick();
		StatisticsSingleTeam statistics = next(host, StatisticsSingleTeam.class);
		await(() -> ((ViewPager2) statistics.findViewById(R.id.statisticsPager)).getAdapter() != null);
		// Lets the first page draw its chart once the adapter exists.
		ShadowLooper.idleMainLooper();
		return statistics;
	}

	private static void showPage(StatisticsSingleTeam statistics, int tab) {
		statistics.findViewById(tab).performClick();
		// Three simulated seconds let the page switch and its chart finish before values are read.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(3));
	}

	/** The values of the pie chart's slices. */
	private static List<Float> values(StatisticsSingleTeam statistics, int chart) {
		List<Float> values = new ArrayList<>();
		// Reads the first data set's entries; getVal returns each slice's number.
		for (Entry entry : ((PieChart) statistics.findViewById(chart)).getData().getDataSet().getEntries()) {
			values.add(entry.getVal());
		}
		return values;
	}
}
