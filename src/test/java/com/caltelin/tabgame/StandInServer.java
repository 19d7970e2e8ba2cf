package com.caltelin.tabgame;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import standin.server.GameServer;

/**
 * The stand-in game server (stubs/server) for tests and the start command: started once, on this machine at the
 * port of the app's server address (resource server_url), so the app reaches it without further setting; its
 * socket relay listens on the next port, where the app's websocket_url points.
 */
public class StandInServer {

	private static StandInServer running;

	public final GameServer server;

	private StandInServer(GameServer server) {
		this.server = server;
	}

	public static synchronized StandInServer start() throws Exception {
		if (running == null) {
			GameServer server = new GameServer();
			server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
			running = new StandInServer(server);
		}
		return running;
	}
}
