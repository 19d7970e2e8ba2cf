/*
 * Stand-in for the organiser's side of the game server: a second WebSocket client of the stand-in
 * (GameServer/SocketRelay) that a run or a test drives to talk with the app's team in one event,
 * e.g. send("opcall", [{"text":...,"checksum":...}]) or read the frames the app sent.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class OrganiserClient extends WebSocketClient {

	private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

	public OrganiserClient(GameServer server, int eventId) {
		super(URI.create("ws://127.0.0.1:" + server.getSocketPort() + "/organiser?event=" + eventId));
	}

	/** Sends {"type": type, "message": message} to the event's app clients. */
	public void send(String type, JsonElement message) {
		JsonObject frame = new JsonObject();
		frame.addProperty("type", type);
		frame.add("message", message);
		send(frame.toString());
	}

	/** The next frame from the event's app clients, or null after the given seconds. */
	public JsonObject next(long seconds) throws InterruptedException {
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	@Override
	public void onMessage(String message) {
		received.add(JsonParser.parseString(message).getAsJsonObject());
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
	}

	@Override
	public void onError(Exception ex) {
		ex.printStackTrace();
	}
}
