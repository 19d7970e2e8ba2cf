/*
 * Stand-in for the game server's WebSocket side (part of GameServer). An app client names its event and token in
 * every frame; an organiser client (OrganiserClient) names its event in the URI (?event=<id>) and counts as team 0.
 * It answers the apps from GameServer's teams and chat rooms and what the frames carry:
 * - login: the event's teams to the event's clients ({"type":"team","message":[{"teamid","name","online"}]}), then
 *   {"type":"login","message":{"teamid","chattoken"}} (the team's chat with the organisers) and the team's chat rooms;
 * - online, logout and a closed connection: {"type":"online","message":{"teamid","online"}} to the event's clients;
 * - chat_create, chat_update, chat_leave: the room ({"chattoken","name","online","member"}; online while two teams
 *   are in it) as chat_create or chat_update to its teams, and chat_delete to a team that leaves;
 * - chat: each message with its sender ("teamid", 0: organisers), "messagetoken" and the server "time" to the room's
 *   teams, the sender included (team 0: the organisers);
 * - position: {"teamid","lat","lng"} to the organisers, and to the other teams where the event shows players;
 * - opcall_all: the team's operator calls since "since"; opcall_received marks one seen and goes to the organisers.
 * Organisers send chat messages and operator calls ({"type":"opcall","message":[{"text","checksum"}]}, each to its
 * "teamid" or, without one, to all teams of the event), which get the server "time".
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class SocketRelay extends WebSocketServer {

	private final GameServer server;
	private final CountDownLatch started = new CountDownLatch(1);

	/** Who is on a connection: the event, and the team (0 for an organiser, null until logged in). */
	private static class Client {
		int event;
		Integer teamId;
	}

	private volatile Exception failure;

	SocketRelay(GameServer server, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.server = server;
		setReuseAddr(true);
	}

	void startAndWait() throws InterruptedException, IOException {
		start();
		started.await(10, TimeUnit.SECONDS);
		if (failure != null) throw new IOException(failure);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		Client client = new Client();
		String resource = handshake.getResourceDescriptor();
		if (resource.contains("event=")) {
			client.event = Integer.parseInt(resource.replaceAll(".*event=(\\d+).*", "$1"));
			client.teamId = 0;
		}
		conn.setAttachment(client);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		JsonObject frame;
		try {
			frame = JsonParser.parseString(message).getAsJsonObject();
		} catch (RuntimeException notAnObject) {
			return;
		}
		Client client = conn.getAttachment();
		synchronized (server) {
			if (Integer.valueOf(0).equals(client.teamId)) {
				fromOrganiser(client, frame);
			} else if (frame.has("token") && frame.has("event")) {
				GameServer.Team team = server.team(frame.get("token").getAsString(), frame.get("event").getAsInt());
				if (team != null) fromApp(conn, client, team, frame);
			}
		}
	}

	private void fromApp(WebSocket conn, Client client, GameServer.Team team, JsonObject frame) {
		int event = team.eventId, id = team.user.id;
		switch (frame.get("type").getAsString()) {
			case "login":
				client.event = event;
				client.teamId = id;
				JsonArray teams = new JsonArray();
				for (GameServer.Team other : server.teamsOf(event)) {
					JsonObject entry = new JsonObject();
					entry.addProperty("teamid", other.user.id);
					entry.addProperty("name", other.name);
					entry.addProperty("online", !clients(event, other.user.id).isEmpty());
					teams.add(entry);
				}
				send(event, null, "team", teams);
				JsonObject login = new JsonObject();
				login.addProperty("teamid", id);
				login.addProperty("chattoken", team.operatorChat);
				conn.send(frame("login", login));
				server.chatRooms.values().stream().filter(room -> room.get("event").getAsInt() == event && members(room).contains(new JsonPrimitive(id)))
						.forEach(room -> conn.send(frame("chat_create", room)));
				break;
			case "logout":
				client.teamId = null;
				sendOnline(event, id, false);
				break;
			case "online":
				sendOnline(event, id, frame.get("online").getAsBoolean());
				break;
			case "chat_create":
				JsonObject room = new JsonObject();
				room.addProperty("chattoken", UUID.randomUUID().toString());
				room.add("name", frame.get("name"));
				room.add("member", frame.get("member"));
				room.addProperty("event", event);
				server.chatRooms.put(room.get("chattoken").getAsString(), room);
				changeRoom(room, "chat_create");
				break;
			case "chat_update":
			case "chat_leave":
				JsonObject changed = server.chatRooms.get(frame.get("chattoken").getAsString());
				if (changed == null || !members(changed).contains(new JsonPrimitive(id))) break;
				JsonArray member = changed.getAsJsonArray("member");
				if (frame.get("type").getAsString().equals("chat_leave")) {
					member.remove(new JsonPrimitive(id));
					send(event, id, "chat_delete", changed);
				} else {
					frame.getAsJsonArray("member").forEach(add -> {
						if (!member.contains(add)) member.add(add);
					});
				}
				changeRoom(changed, "chat_update");
				break;
			case "chat":
				chat(event, id, frame);
				break;
			case "position":
				JsonObject position = new JsonObject();
				position.addProperty("teamid", id);
				position.add("lat", frame.get("lat"));
				position.add("lng", frame.get("lng"));
				JsonArray positions = new JsonArray();
				positions.add(position);
				String text = frame("position", positions);
				clients(event, server.showsPlayers(event) ? null : 0).stream()
						.filter(other -> !Integer.valueOf(id).equals(((Client) other.getAttachment()).teamId)).forEach(other -> other.send(text));
				break;
			case "opcall_received":
				team.opcalls.stream().filter(call -> call.get("checksum").equals(frame.get("checksum"))).forEach(call -> call.addProperty("seen", 1));
				JsonObject received = new JsonObject();
				received.addProperty("teamid", id);
				received.add("checksum", frame.get("checksum"));
				send(event, 0, "opcall_received", received);
				break;
			case "opcall_all":
				JsonArray calls = new JsonArray();
				team.opcalls.stream().filter(call -> call.get("time").getAsLong() >= frame.get("since").getAsLong()).forEach(calls::add);
				if (calls.size() > 0) conn.send(frame("opcall", calls));
				break;
			default:
		}
	}

	private void fromOrganiser(Client client, JsonObject frame) {
		switch (frame.get("type").getAsString()) {
			case "chat":
				chat(client.event, 0, frame);
				break;
			case "opcall":
				long time = System.currentTimeMillis();
				for (GameServer.Team team : server.teamsOf(client.event)) {
					JsonArray calls = new JsonArray();
					for (JsonElement element : frame.getAsJsonArray("message")) {
						JsonObject call = element.getAsJsonObject().deepCopy();
						if (call.has("teamid") && call.get("teamid").getAsInt() != team.user.id) continue;
						call.addProperty("time", time);
						team.opcalls.add(call);
						calls.add(call);
					}
					if (calls.size() > 0) send(client.event, team.user.id, "opcall", calls);
				}
				break;
			default:
		}
	}

	/** Delivers each message of a chat frame to the teams of its room, when the sender is one of them. */
	private void chat(int event, int sender, JsonObject frame) {
		for (JsonElement element : frame.getAsJsonArray("message")) {
			JsonObject message = element.getAsJsonObject();
			String chatToken = message.get("chattoken").getAsString();
			JsonArray members = new JsonArray();
			if (server.chatRooms.containsKey(chatToken)) {
				members = members(server.chatRooms.get(chatToken));
			} else {
				for (GameServer.Team team : server.teamsOf(event)) {
					if (team.operatorChat.equals(chatToken)) {
						members.add(0);
						members.add(team.user.id);
					}
				}
			}
			if (!members.contains(new JsonPrimitive(sender))) continue;
			JsonObject delivered = new JsonObject();
			delivered.addProperty("chattoken", chatToken);
			delivered.add("text", message.get("text"));
			delivered.addProperty("messagetoken", message.has("messagetoken") ? message.get("messagetoken").getAsString() : UUID.randomUUID().toString());
			delivered.addProperty("teamid", sender);
			delivered.addProperty("time", System.currentTimeMillis());
			JsonArray list = new JsonArray();
			list.add(delivered);
			members.forEach(member -> send(event, member.getAsInt(), "chat", list));
		}
	}

	/** A changed room is online while two teams are in it, and goes to them. */
	private void changeRoom(JsonObject room, String type) {
		room.addProperty("online", members(room).asList().stream().filter(member -> member.getAsInt() != 0).count() >= 2);
		members(room).forEach(member -> send(room.get("event").getAsInt(), member.getAsInt(), type, room));
	}

	private static JsonArray members(JsonObject room) {
		return room.getAsJsonArray("member");
	}

	private void sendOnline(int event, int teamId, boolean online) {
		JsonObject state = new JsonObject();
		state.addProperty("teamid", teamId);
		state.addProperty("online", online);
		send(event, null, "online", state);
	}

	/** The event's logged-in clients of the team (null: of every team, and the organisers). */
	private List<WebSocket> clients(int event, Integer teamId) {
		List<WebSocket> found = new ArrayList<>();
		for (WebSocket conn : getConnections()) {
			Client client = conn.getAttachment();
			if (conn.isOpen() && client != null && client.event == event && client.teamId != null && (teamId == null || teamId.equals(client.teamId))) {
				found.add(conn);
			}
		}
		return found;
	}

	/** Sends {"type": type, "message": message} to the event's clients of the team (null: all). */
	private void send(int event, Integer teamId, String type, JsonElement message) {
		String text = frame(type, message);
		clients(event, teamId).forEach(conn -> conn.send(text));
	}

	private static String frame(String type, JsonElement message) {
		JsonObject frame = new JsonObject();
		frame.addProperty("type", type);
		frame.add("message", message);
		return frame.toString();
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Client client = conn.getAttachment();
		synchronized (server) {
			if (client != null && client.teamId != null && client.teamId != 0) sendOnline(client.event, client.teamId, false);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			// the server itself failed, e.g. its port is taken
			failure = ex;
			started.countDown();
		} else {
			ex.printStackTrace();
		}
	}
}
