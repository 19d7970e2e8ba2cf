/*
 * Stand-in for the organisers' side of the game server: a WebSocket client of the stand-in
 * (GameServer/SocketRelay) in one event, which a run or a test drives to do what organisers start,
 * e.g. send("opcall", [{"text":...,"checksum":...}]) to all teams or a message in a team's operator
 * chat, and to read what the stand-in tells organisers (chat messages, positions, acknowledgements).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class OrganiserClient extends StandInSocketClient {

	public OrganiserClient(GameServer server, int eventId) {
		super(server, "/organiser?event=" + eventId);
	}

	/** Sends {"type": type, "message": message} to the stand-in. */
	public void send(String type, JsonElement message) {
		JsonObject frame = new JsonObject();
		frame.addProperty("type", type);
		frame.add("message", message);
		send(frame.toString());
	}
}
