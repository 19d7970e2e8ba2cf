package com.caltelin.tabgame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import standin.server.GameServer;
import standin.server.StandInSocketClient;

/**
 * Another team's app, as the stand-in sees it: a new demo player joins the event by its QR code and logs in to the
 * event's socket, then sends frames as an app does and reads those it gets (next).
 */
class OtherTeam extends StandInSocketClient {

	/**
	 * The suffix runs from 0 to 99999, so players made in one run usually get different names.
	 */
	final String name = "Sieben " + System.nanoTime() % 100000;
	final int id;
	private final String token;
	private final int event;

	/**
	 * The order matters: register, log in, join the event by its QR code, and only then open the
	 * socket. Every frame carries the token and the event, so both must be known first.
	 */
	OtherTeam(GameServer server, String eventQR) throws Exception {
		super(server, "/socket");
		JsonObject player = post(server, "anonymous_register", "name=" + name);
		token = post(server, "login", "email=" + player.get("email").getAsString() + "&password=" + player.get("password").getAsString())
				.get("token").getAsString();
		event = post(server, "read_new_event", "token=" + token + "&qr=" + eventQR).get("id").getAsInt();
		connectBlocking(5, TimeUnit.SECONDS);
		send("login", new JsonObject());
		// The socket's login reply gives this player's team id.
		id = next("login").getAsJsonObject().get("teamid").getAsInt();
	}

	private static JsonObject post(GameServer server, String useCase, String form) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(server.getUrl() + "/" + useCase))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.replace(' ', '+'))).build();
		String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		// Returns only the "data" member of the reply.
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
	}

	/** Sends a frame of this type with these fields, and the event and token, as the app does. */
	void send(String type, JsonObject fields) {
		// This writes into the given object, and it replaces any "type", "event" or "token"
		// already in it.
		fields.addProperty("type", type);
		fields.addProperty("event", event);
		fields.addProperty("token", token);
		send(fields.toString());
	}
}
