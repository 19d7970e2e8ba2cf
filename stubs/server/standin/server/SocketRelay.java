/*
 * Stand-in for the game server's WebSocket side (part of GameServer): relays JSON frames among the
 * clients of one event, the app and the organiser (OrganiserClient). An app client's event and
 * team come from the "event" and "token" every frame of it carries; an organiser names its event in
 * the URI (?event=<id>). Relayed frames lose the token and gain the sender's "teamid" (0: organiser);
 * when a team is first seen, the others get {"type":"online","message":{"teamid":<id>}}.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class SocketRelay extends WebSocketServer {

	private final GameServer server;
	private final CountDownLatch started = new CountDownLatch(1);

	/** Who is on a connection: the event, and the team (0 for the organiser, null until known). */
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
		if (frame.has("event")) client.event = frame.get("event").getAsInt();
		if (frame.has("token")) {
			Integer teamId = server.teamIdOf(frame.remove("token").getAsString());
			if (teamId != null && !teamId.equals(client.teamId)) {
				client.teamId = teamId;
				JsonObject online = new JsonObject();
				online.addProperty("teamid", teamId);
				JsonObject frameOnline = new JsonObject();
				frameOnline.addProperty("type", "online");
				frameOnline.add("message", online);
				relay(conn, client, frameOnline);
			}
		}
		if (client.teamId == null) return;
		frame.addProperty("teamid", client.teamId);
		relay(conn, client, frame);
	}

	private void relay(WebSocket sender, Client client, JsonObject frame) {
		for (WebSocket other : getConnections()) {
			Client receiver = other.getAttachment();
			if (other != sender && other.isOpen() && receiver != null && receiver.event == client.event) {
				other.send(frame.toString());
			}
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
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
