package com.caltelin.tabgame;

import com.caltelin.tabgame.preferences.SettingsPreference;
import com.dorvario.client.RequestClient;

import java.lang.reflect.Field;

import standin.server.GameServer;

/**
 * The stand-in game server (stubs/server) for tests and the start command: started once, on a free port of this
 * machine; each start points the app's server and socket settings at it.
 */
public class StandInServer {

	private static StandInServer running;

	public final GameServer server;

	private StandInServer(GameServer server) {
		this.server = server;
	}

	public static synchronized StandInServer start() throws Exception {
		// Only the first start creates the server; later starts reuse it and only reset the
		// settings.
		if (running == null) {
			GameServer server = new GameServer();
			// Port 0 lets the system choose a free port; the URLs below read it back from the
			// server.
			server.start(0);
			running = new StandInServer(server);
		}
		// the settings are cached statically, and each test has new preferences
		Field pref = SettingsPreference.class.getDeclaredField("pref");
		pref.setAccessible(true);
		pref.set(null, null);
		SettingsPreference.setBaseUrl(running.server.getUrl());
		SettingsPreference.setSocketUrl("ws://127.0.0.1:" + running.server.getSocketPort() + "/socket");
		// the request client outlives a test, and an answer still on its way when the last test ended never arrives
		RequestClient.INSTANCE.clearQueue();
		return running;
	}
}
