package com.caltelin.tabgame;

import static com.caltelin.tabgame.Screens.MAIL;
import static com.caltelin.tabgame.Screens.PASSWORD;
import static com.caltelin.tabgame.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvario.vidinoti.models.DorvarioQR;
import com.dorvario.websocket.AbstractSocketClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.dialogs.OpcallDialog;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Security;
import com.caltelin.tabgame.usecasecontroller.usercontroller.LoginController;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.OrganiserClient;

/**
 * Chat rooms and operator calls of the stand-in's "Altstadt-Rallye" (event 2) through the app's screens; the
 * stand-in's organiser client plays the server's and the organisers' side of the socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private StandInServer standIn;
	private OrganiserClient organiser;
	private ActivityController<Player> player;
	private int teamId;

	@Before
	public void setUp() throws Exception {
		Screens.setUp();
		standIn = StandInServer.start();
		// the socket is kept statically, and each test has a new app
		Field master = WebSocketMaster.class.getDeclaredField("instance");
		master.setAccessible(true);
		master.set(null, null);
		connectOrganiser();

		// log in and join the event, then open the home screen of the event
		Player activity = Robolectric.buildActivity(Player.class).setup().get();
		AtomicBoolean loggedIn = new AtomicBoolean();
		new LoginController(activity, MAIL, Security.hash(PASSWORD + MAIL, "SHA-1"), false, response -> loggedIn.set(true), null).execute();
		await(loggedIn::get);
		AtomicBoolean chosen = new AtomicBoolean();
		EventsUtil.Companion.readNewEventQRCode(activity, new DorvarioQR(activity, "altstadt2024"), false, event -> chosen.set(true));
		await(chosen::get);
		player = Robolectric.buildActivity(Player.class).setup();

		// the server answers the login with the team and its chat with the organisers, and tells the event's teams
		teamId = next("login").get("teamid").getAsInt();
		organiser.send("login", json("{'teamid':" + teamId + ",'chattoken':'operator-" + teamId + "'}"));
		organiser.send("team", json("[{'teamid':" + teamId + ",'name':'Rallye Fuchs'},{'teamid':7,'name':'Team Sieben'},{'teamid':8,'name':'Team Acht'}]"));
		await(() -> WebSocketMaster.getInstance().getMyTeam().getId() == teamId && ChatSlave.teamname_mapping.size() == 3);
	}

	@After
	public void tearDown() throws Exception {
		organiser.closeBlocking();
		if (socket().isConnected.get()) {
			WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), 2);
		}
		WebSocketMaster.getInstance().disconnect();
		// the closed socket's notice runs here, not in the next test
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	private static AbstractSocketClient socket() throws ReflectiveOperationException {
		Field client = WebSocketMaster.class.getDeclaredField("client");
		client.setAccessible(true);
		return (AbstractSocketClient) client.get(WebSocketMaster.getInstance());
	}

	private void connectOrganiser() throws InterruptedException {
		organiser = new OrganiserClient(standIn.server, 2);
		assertTrue(organiser.connectBlocking(5, TimeUnit.SECONDS));
	}

	private static JsonElement json(String text) {
		return JsonParser.parseString(text.replace('\'', '"'));
	}

	/** Runs the app's main thread until the condition holds, ten seconds at most. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The next frame of this type the app sent. */
	private JsonObject next(String type) throws InterruptedException {
		for (JsonObject frame = organiser.next(10); frame != null; frame = organiser.next(10)) {
			if (type.equals(frame.get("type").getAsString())) {
				return frame;
			}
		}
		throw new AssertionError("no " + type + " frame");
	}

	private void createRoom(String token, String name, int otherTeam) throws InterruptedException {
		organiser.send("chat_create", json("{'chattoken':'" + token + "','name':'" + name + "','online':true,'member':[0," + teamId + "," + otherTeam + "]}"));
		await(() -> ChatSlave.teamchat_mapping.containsKey(token));
	}

	/** Opens a screen from Player's menu. */
	private <T extends Activity> ActivityController<T> open(int menuEntry, Class<T> screen) {
		player.get().findViewById(menuEntry).performClick();
		Intent intent = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		player.pause().stop();
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Opens the screen the given screen started for a result. */
	private static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the result of a screen to the screen that started it. */
	private static void returnResult(ActivityController<?> to, Activity from) {
		Intent request = shadowOf(to.get()).getNextStartedActivityForResult().intent;
		to.pause();
		shadowOf(to.get()).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		to.resume();
	}

	/** The rows of a message list as shown: sender, text, and whether it still waits to be sent. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String time = ((TextView) row.findViewById(R.id.chat_item_time)).getText().toString();
			rows.add(((TextView) row.findViewById(R.id.chat_item_from)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.chat_item_message)).getText()
					+ (time.equals(list.getContext().getString(R.string.operator_will_be_send)) ? " (" + time + ")" : ""));
		}
		return rows;
	}

	private static List<String> rows(Chat chat, String chatToken) {
		return rows((ListView) chat.findViewById(R.id.pager).findViewWithTag(chatToken));
	}

	private static List<String> rooms(Chat chat) {
		ViewPager pager = chat.findViewById(R.id.pager);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			names.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return names;
	}

	private static void write(Activity screen, String text, int sendButton) {
		type(screen, R.id.message_edt, text);
		screen.findViewById(sendButton).performClick();
	}

	@Test
	public void sendsAndReceivesAChatMessage() throws Exception {
		createRoom("room-a", "Alpha", 7);
		Chat chat = open(R.id.home_menu_chat, Chat.class).get();
		write(chat, "Wir sind am Rathaus", R.id.chat_send_btn);
		assertEquals(List.of("Me: Wir sind am Rathaus (Will be sent)"), rows(chat, "room-a"));

		JsonObject sent = next("chat").getAsJsonArray("message").get(0).getAsJsonObject();
		assertEquals("room-a", sent.get("chattoken").getAsString());
		assertEquals("Wir sind am Rathaus", sent.get("text").getAsString());
		// the server returns it with its time to the room, where team 7 answers
		sent.addProperty("time", 1000);
		organiser.send("chat", json("[" + sent + ",{'chattoken':'room-a','text':'Wir auch','messagetoken':'m7','teamid':7,'time':2000}]"));
		await(() -> rows(chat, "room-a").equals(List.of("Me: Wir sind am Rathaus", "Team Sieben: Wir auch")));
	}

	@Test
	public void aMessageForAnotherRoomIsNotShownInThisOne() throws Exception {
		createRoom("room-a", "Alpha", 7);
		createRoom("room-b", "Beta", 8);
		Chat chat = open(R.id.home_menu_chat, Chat.class).get();
		assertEquals(0, ((ViewPager) chat.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(List.of("Alpha", "Beta"), rooms(chat));

		organiser.send("chat", json("[{'chattoken':'room-b','text':'Nur für Beta','messagetoken':'m8','teamid':8,'time':1000}]"));
		await(() -> rows(chat, "room-b").equals(List.of("Team Acht: Nur für Beta")));
		assertEquals(List.of(), rows(chat, "room-a"));
	}

	@Test
	public void addsAndLeavesARoom() throws Exception {
		ActivityController<Chat> chat = open(R.id.home_menu_chat, Chat.class);
		chat.get().findViewById(R.id.add_chat).performClick();
		ChatAddRoom add = started(chat.get(), ChatAddRoom.class);
		ListView teams = add.findViewById(R.id.team_list);
		// the other teams by name, not the own one
		assertEquals(2, teams.getAdapter().getCount());
		teams.performItemClick(teams.getAdapter().getView(0, null, teams), 0, 0);
		type(add, R.id.chat_room_name, "Gamma");
		add.findViewById(R.id.create_chatroom).performClick();
		returnResult(chat, add);

		JsonObject create = next("chat_create");
		assertEquals("Gamma", create.get("name").getAsString());
		assertEquals(json("[0," + teamId + ",8]"), create.get("member"));
		organiser.send("chat_create", json("{'chattoken':'room-g','name':'Gamma','online':true,'member':[0," + teamId + ",8]}"));
		await(() -> rooms(chat.get()).equals(List.of("Gamma")));

		chat.get().findViewById(R.id.edit_chat).performClick();
		ChatEditRoom edit = started(chat.get(), ChatEditRoom.class);
		edit.findViewById(R.id.leave_chatroom).performClick();
		Screens.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		returnResult(chat, edit);

		assertEquals("room-g", next("chat_leave").get("chattoken").getAsString());
		organiser.send("chat_delete", json("{'chattoken':'room-g'}"));
		await(() -> rooms(chat.get()).equals(List.of(chat.get().getString(R.string.chat_empty))));
	}

	@Test
	public void anOrganiserBroadcastPopsUpAndIsCountedOnPlayer() throws Exception {
		organiser.send("opcall", json("[{'text':'Bitte zum Marktplatz kommen','checksum':'c1','time':1000}]"));
		await(() -> ShadowDialog.getLatestDialog() instanceof OpcallDialog
				&& player.get().findViewById(R.id.rl_home_menu_opcall_notification).getVisibility() == View.VISIBLE);
		OpcallDialog dialog = (OpcallDialog) ShadowDialog.getLatestDialog();
		assertEquals("Bitte zum Marktplatz kommen", dialog.getText());
		assertEquals("1", ((TextView) player.get().findViewById(R.id.home_menu_opcall_notification_text)).getText().toString());

		dialog.getButton().performClick();
		assertEquals("c1", next("opcall_received").get("checksum").getAsString());
	}

	@Test
	public void anOperatorCallIsAcknowledgedAndAnswered() throws Exception {
		OperatorCall screen = open(R.id.home_menu_opcall, OperatorCall.class).get();
		organiser.send("opcall", json("[{'text':'Wo seid ihr?','checksum':'c2','time':1000}]"));
		assertEquals("c2", next("opcall_received").get("checksum").getAsString());

		write(screen, "Am Brunnen", R.id.opcall_send_btn);
		JsonObject answer = next("chat").getAsJsonArray("message").get(0).getAsJsonObject();
		assertEquals("operator-" + teamId, answer.get("chattoken").getAsString());
		assertEquals("Am Brunnen", answer.get("text").getAsString());
		await(() -> rows((ListView) screen.findViewById(R.id.opcall_messages_lv))
				.equals(List.of("Operator: Wo seid ihr?", "Me: Am Brunnen (Will be sent)")));
	}

	@Test
	public void aMessageWrittenWithoutConnectionIsSentOnReconnect() throws Exception {
		createRoom("room-a", "Alpha", 7);
		Chat chat = open(R.id.home_menu_chat, Chat.class).get();
		AbstractSocketClient socket = socket();
		standIn.server.stopSocket();
		await(() -> !socket.isConnected.get());

		write(chat, "Funkloch", R.id.chat_send_btn);
		assertEquals(List.of("Me: Funkloch (Will be sent)"), rows(chat, "room-a"));
		assertEquals(1, WebSocketMaster.getInstance().getTotalMessageCountInQueue());

		standIn.server.startSocket();
		connectOrganiser();
		// the network is back
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNotNull(next("login"));
		assertEquals("Funkloch", next("chat").getAsJsonArray("message").get(0).getAsJsonObject().get("text").getAsString());
		await(() -> WebSocketMaster.getInstance().getTotalMessageCountInQueue() == 0);
	}
}
