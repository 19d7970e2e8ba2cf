/*
 * Robolectric tests that drive the chat screens, the operator call screen and the home menu
 * against a local socket server. A second client acts as another team and a third as the
 * organisers. setUp resets the static socket holder, joins event 2, connects both clients and
 * waits until the socket has told the app its team, its operator chat token and the teams.
 * tearDown logs out and disconnects so that no socket state carries over into the next test. The
 * socket delivers on its own threads, so tests poll with await and read what the app sent with
 * next.
 */
package com.caltelin.tabgame;

import static com.caltelin.tabgame.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.dorvario.websocket.AbstractSocketClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.caltelin.tabgame.dialogs.OpcallDialog;
import com.caltelin.tabgame.preferences.SettingsPreference;
import com.caltelin.tabgame.websockets.ChatSlave;
import com.caltelin.tabgame.websockets.WebSocketMaster;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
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
 * Chat rooms and operator calls of the stand-in's "Altstadt-Rallye" (event 2) through the app's screens: the stand-in
 * answers the app; another team's app and the organisers only send what they send.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends WaypointScreens {

	private OrganiserClient organiser;
	private OtherTeam other;
	private ActivityController<Player> player;

	@Before
	public void setUp() throws Exception {
		// the socket is kept statically, and each test has a new app
		Field master = WebSocketMaster.class.getDeclaredField("instance");
		// Clearing the private static field drops the previous test's master, so this test's app
		// starts with a fresh one.
		master.setAccessible(true);
		master.set(null, null);
		joinEvent("altstadt2024");
		organiser = new OrganiserClient(server, 2);
		// The test fails at once if the organisers' client cannot connect within five seconds.
		assertTrue(organiser.connectBlocking(5, TimeUnit.SECONDS));
		other = new OtherTeam(server, "altstadt2024");

		// the home screen of the event logs the team in to the event's socket: the stand-in tells it its team and its
		// chat with the organisers, and the event's teams
		player = Robolectric.buildActivity(Player.class).setup();
		// All three must hold: a team id of 0 counts as not yet known, the operator token is empty
		// until it is set, and the other team's name must be mapped before screens can show it.
		await(() -> myTeam() != 0 && !SettingsPreference.getOperatorChatToken().isEmpty() && ChatSlave.teamname_mapping.containsKey(other.id));
	}

	@After
	public void tearDown() throws Exception {
		organiser.closeBlocking();
		other.closeBlocking();
		// Logout is skipped when the socket is down, since its frame could not be sent then.
		if (socket().isConnected.get()) {
			WebSocketMaster.getInstance().logout(SettingsPreference.getToken(), 2);
		}
		WebSocketMaster.getInstance().disconnect();
		// the closed socket's notice runs here, not in the next test
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	private static int myTeam() {
		return WebSocketMaster.getInstance().getMyTeam().getId();
	}

	/**
	 * Reads the current master's private client; tests use its isConnected flag to see when the
	 * connection drops.
	 */
	private static AbstractSocketClient socket() throws ReflectiveOperationException {
		Field client = WebSocketMaster.class.getDeclaredField("client");
		client.setAccessible(true);
		return (AbstractSocketClient) client.get(WebSocketMaster.getInstance());
	}

	private static JsonElement json(String text) {
		// Lets JSON be written with single quotes inside Java strings; every apostrophe becomes a
		// double quote, even inside values, so the texts here contain none.
		return JsonParser.parseString(text.replace('\'', '"'));
	}

	/** The other team opens a room with this team; returns its token once the app knows it. */
	private String roomOfOtherTeam(String name) throws Exception {
		// Member 0 comes first, followed by both team ids, the same shape the app sends when it
		// creates a room itself.
		other.send("chat_create", json("{'name':'" + name + "','member':[0," + other.id + "," + myTeam() + "]}").getAsJsonObject());
		// The chat_create frame the other team gets back carries the new room's token.
		String token = other.next("chat_create").getAsJsonObject().get("chattoken").getAsString();
		// Waits until the app has mapped the token, so a screen opened next already lists the
		// room.
		await(() -> ChatSlave.teamchat_mapping.containsKey(token));
		return token;
	}

	/** Opens a screen from Player's menu. */
	private <T extends Activity> ActivityController<T> open(int menuEntry, Class<T> screen) {
		player.get().findViewById(menuEntry).performClick();
		Intent intent = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Player is paused and stopped, as Android does when a new screen covers it.
		player.pause().stop();
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Opens the screen the given screen started for a result. */
	private static <T extends Activity> T started(Activity from, Class<T> screen) {
		// peek leaves the intent queued, so returnResult can later take it with getNext and match
		// the request.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands the result of a screen to the screen that started it. */
	private static void returnResult(ActivityController<?> to, Activity from) {
		Intent request = shadowOf(to.get()).getNextStartedActivityForResult().intent;
		to.pause();
		// The result arrives between pause and resume, the order in which Android delivers
		// results.
		shadowOf(to.get()).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		to.resume();
	}

	/** The rows of a message list as shown: sender, text, and whether it still waits to be sent. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// A missing list, such as a room with no page, gives no rows.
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
		// Each room's page is tagged with its chat token.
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

	/** The room name the title strip over the messages shows, null without a strip. */
	private static String strip(Chat chat) {
		ViewGroup pager = chat.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof PagerTitleStrip) {
				// Child 1 of the strip is the current title, between the previous and next titles.
				return ((TextView) ((ViewGroup) pager.getChildAt(i)).getChildAt(1)).getText().toString();
			}
		}
		return null;
	}

	private static void write(Activity screen, String text, int sendButton) {
		type(screen, R.id.message_edt, text);
		screen.findViewById(sendButton).performClick();
	}

	@Test
	public void createsARoomWithAnotherTeamAndChatsInIt() throws Exception {
		ActivityController<Chat> chat = open(R.id.home_menu_chat, Chat.class);
		chat.get().findViewById(R.id.add_chat).performClick();
		ChatAddRoom add = started(chat.get(), ChatAddRoom.class);
		ListView teams = add.findViewById(R.id.team_list);
		// the event's other teams by name, not the own one
		List<String> names = new ArrayList<>();
		for (int i = 0; i < teams.getAdapter().getCount(); i++) {
			names.add(((TextView) teams.getAdapter().getView(i, null, teams).findViewById(R.id.rowTextView)).getText().toString());
		}
		// The own team is found by its mapped name; the list must not offer it.
		assertFalse(names.contains(ChatSlave.teamname_mapping.get(myTeam()).getName()));
		int row = names.indexOf(other.name);
		// Clicking the other team's row selects it as a member of the new room.
		teams.performItemClick(teams.getAdapter().getView(row, null, teams), row, 0);
		type(add, R.id.chat_room_name, "Gamma");
		add.findViewById(R.id.create_chatroom).performClick();
		returnResult(chat, add);

		JsonObject created = other.next("chat_create").getAsJsonObject();
		assertEquals("Gamma", created.get("name").getAsString());
		// Members are 0, then the own team, then the chosen team.
		assertEquals(json("[0," + myTeam() + "," + other.id + "]"), created.get("member"));
		await(() -> rooms(chat.get()).equals(List.of("Gamma")));
		String room = created.get("chattoken").getAsString();

		write(chat.get(), "Wir sind am Rathaus", R.id.chat_send_btn);
		// The chat frame is an array, and its first entry is this message.
		JsonObject got = other.next("chat").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("Wir sind am Rathaus", got.get("text").getAsString());
		assertEquals(myTeam(), got.get("teamid").getAsInt());
		other.send("chat", json("{'message':[{'chattoken':'" + room + "','text':'Wir auch'}]}").getAsJsonObject());
		// the own message came back with the server's time: sent
		await(() -> rows(chat.get(), room).equals(List.of("Me: Wir sind am Rathaus", other.name + ": Wir auch")));
	}

	@Test
	public void aMessageForAnotherRoomIsNotShownInThisOne() throws Exception {
		String alpha = roomOfOtherTeam("Alpha");
		String beta = roomOfOtherTeam("Beta");
		Chat chat = open(R.id.home_menu_chat, Chat.class).get();
		// The pager opens on the first room.
		assertEquals(0, ((ViewPager) chat.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(List.of("Alpha", "Beta"), rooms(chat));

		other.send("chat", json("{'message':[{'chattoken':'" + beta + "','text':'Nur für Beta'}]}").getAsJsonObject());
		await(() -> rows(chat, beta).equals(List.of(other.name + ": Nur für Beta")));
		// The other room's page stays empty.
		assertEquals(List.of(), rows(chat, alpha));
	}

	@Test
	public void aRoomCreatedAsTheChatPausesIsShownOnResume() throws Exception {
		ActivityController<Chat> chat = open(R.id.home_menu_chat, Chat.class);
		String token = roomOfOtherTeam("Alpha");
		chat.pause();
		// the socket's message reaches the screen after it paused
		chat.get().onTextMessage(new JSONObject("{'type':'chat_create','message':{'name':'Alpha','chattoken':'" + token + "','member':[0]}}"));
		// Runs whatever the listener posted to the main thread before the screen resumes.
		ShadowLooper.idleMainLooper();
		chat.resume();
		assertEquals(List.of("Alpha"), rooms(chat.get()));
		// the strip over the messages still names the room
		assertEquals("Alpha", strip(chat.get()));
	}

	@Test
	public void leavesARoom() throws Exception {
		roomOfOtherTeam("Alpha");
		ActivityController<Chat> chat = open(R.id.home_menu_chat, Chat.class);
		chat.get().findViewById(R.id.edit_chat).performClick();
		ChatEditRoom edit = started(chat.get(), ChatEditRoom.class);
		edit.findViewById(R.id.leave_chatroom).performClick();
		// Confirms the leave dialog with its positive button.
		Screens.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		returnResult(chat, edit);

		// the other team stays alone in the room, which is closed
		JsonObject left = other.next("chat_update").getAsJsonObject();
		assertEquals(json("[0," + other.id + "]"), left.get("member"));
		// With one team left, the update marks the room as not online.
		assertFalse(left.get("online").getAsBoolean());
		// With no room left, the pager shows a single page titled with the chat_empty string.
		await(() -> rooms(chat.get()).equals(List.of(chat.get().getString(R.string.chat_empty))));
	}

	@Test
	public void anOrganiserBroadcastPopsUpAndIsCountedOnPlayer() throws Exception {
		// A broadcast has no teamid, unlike the calls addressed to this team below.
		organiser.send("opcall", json("[{'text':'Bitte zum Marktplatz kommen','checksum':'c1'}]"));
		await(() -> ShadowDialog.getLatestDialog() instanceof OpcallDialog
				&& player.get().findViewById(R.id.rl_home_menu_opcall_notification).getVisibility() == View.VISIBLE);
		OpcallDialog dialog = (OpcallDialog) ShadowDialog.getLatestDialog();
		assertEquals("Bitte zum Marktplatz kommen", dialog.getText());
		// Player's badge counts one unread call.
		assertEquals("1", ((TextView) player.get().findViewById(R.id.home_menu_opcall_notification_text)).getText().toString());

		dialog.getButton().performClick();
		// Pressing the dialog's button acknowledges the call with the team id and the call's
		// checksum.
		assertEquals(json("{'teamid':" + myTeam() + ",'checksum':'c1'}"), organiser.next("opcall_received"));
	}

	@Test
	public void anOperatorCallIsAcknowledgedAndAnswered() throws Exception {
		OperatorCall screen = open(R.id.home_menu_opcall, OperatorCall.class).get();
		organiser.send("opcall", json("[{'text':'Wo seid ihr?','checksum':'c2','teamid':" + myTeam() + "}]"));
		// A call addressed to the team is acknowledged on arrival while its screen is open, with
		// no button pressed.
		assertEquals("c2", organiser.next("opcall_received").getAsJsonObject().get("checksum").getAsString());

		write(screen, "Am Brunnen", R.id.opcall_send_btn);
		// The answer goes into the operator chat as a chat frame.
		JsonObject answer = organiser.next("chat").getAsJsonArray().get(0).getAsJsonObject();
		String operatorChat = SettingsPreference.getOperatorChatToken();
		assertEquals(operatorChat, answer.get("chattoken").getAsString());
		assertEquals("Am Brunnen", answer.get("text").getAsString());
		// Organiser chat frames are a bare array, unlike the other team's frames wrapped in a
		// message field.
		organiser.send("chat", json("[{'chattoken':'" + operatorChat + "','text':'Bleibt dort'}]"));
		// The call, the answer and the reply appear in arrival order in one list.
		await(() -> rows((ListView) screen.findViewById(R.id.opcall_messages_lv))
				.equals(List.of("Operator: Wo seid ihr?", "Me: Am Brunnen", "Operator: Bleibt dort")));
	}

	@Test
	public void chatStaysOpenWhileTheOrganisersWriteInTheOperatorChat() throws Exception {
		roomOfOtherTeam("Alpha");
		open(R.id.home_menu_chat, Chat.class);
		// A message for the operator chat, which has no page on this screen, arrives while the
		// chat screen is open.
		organiser.send("chat", json("[{'chattoken':'" + SettingsPreference.getOperatorChatToken() + "','text':'Alles klar?'}]"));
		// the organisers' next frame comes after it
		organiser.send("opcall", json("[{'text':'Weiter','checksum':'c3','teamid':" + myTeam() + "}]"));
		// The dialog shows that the operator chat message did not stop the app from handling the
		// organisers' next frame.
		await(() -> ShadowDialog.getLatestDialog() instanceof OpcallDialog);
	}

	@Test
	public void aMessageWrittenWithoutConnectionIsSentOnReconnect() throws Exception {
		String room = roomOfOtherTeam("Alpha");
		Chat chat = open(R.id.home_menu_chat, Chat.class).get();
		AbstractSocketClient socket = socket();
		// Stopping the server drops the connection, and await waits until the client notices.
		server.stopSocket();
		await(() -> !socket.isConnected.get());

		write(chat, "Funkloch", R.id.chat_send_btn);
		// A message written offline is shown as pending and counted in the queue.
		assertEquals(List.of("Me: Funkloch (Will be sent)"), rows(chat, room));
		assertEquals(1, WebSocketMaster.getInstance().getTotalMessageCountInQueue());

		server.startSocket();
		// the network is back
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After reconnecting, the queued message is sent, its row loses the pending marker, and
		// the queue is empty again.
		await(() -> rows(chat, room).equals(List.of("Me: Funkloch")));
		assertEquals(0, WebSocketMaster.getInstance().getTotalMessageCountInQueue());
	}
}
