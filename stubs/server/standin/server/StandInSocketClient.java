/*
 * Part of the game server stand-in (GameServer/SocketRelay): a WebSocket client of the stand-in that keeps
 * the frames it gets, for the organisers (OrganiserClient) or another team's app in a test.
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

public class StandInSocketClient extends WebSocketClient {

	private final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();

	/** A client of the server's socket at this path, e.g. "/socket". */
	public StandInSocketClient(GameServer server, String path) {
		super(URI.create("ws://127.0.0.1:" + server.getSocketPort() + path));
	}

	/** The message of the next frame of this type, ten seconds at most. */
	public JsonElement next(String type) throws InterruptedException {
		for (JsonObject frame = received.poll(10, TimeUnit.SECONDS); frame != null; frame = received.poll(10, TimeUnit.SECONDS)) {
			if (type.equals(frame.get("type").getAsString())) {
				return frame.get("message");
			}
		}
		throw new AssertionError("no " + type + " frame");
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
