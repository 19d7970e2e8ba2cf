/*
 * Runs a real WebSocket server on the loopback address and connects a small AbstractSocketClient
 * subclass to it; a semaphore counts the client's openings through a connection listener, and a
 * blocking queue collects the JSON passed to message listeners. The receiver test needs no server
 * and instead counts broadcast receivers in Robolectric's shadow application.
 */
package com.dorvario.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvario.websocket.interfaces.IOnSocketMessage;
import com.dorvario.websocket.interfaces.ISocketConnectionHandler;
import com.dorvario.websocket.model.SocketMessage;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** The socket client connects, tells its connection listeners, and hands on each JSON frame; other frames are dropped. It
 * reopens a dropped connection, and holds its network receiver only while it is not disconnected. */
@RunWith(RobolectricTestRunner.class)
public class AbstractSocketClientTest {

	/**
	 * One server per test, stopped after each test so that it does not outlive it.
	 */
	private WebSocketServer server;

	@After
	public void stopServer() throws InterruptedException {
		if (server != null) {
			// Null when the test started no server.
			server.stop();
		}
	}

	/** Starts a server on a free port that does this with each connection. */
	private void start(final Consumer<WebSocket> onOpen) throws InterruptedException {
		// The latch waits for onStart, since the chosen port can be read only once the server is
		// bound.
		final CountDownLatch started = new CountDownLatch(1);
		// Port 0 lets the system pick a free port.
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				onOpen.accept(conn);
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		server.start();
		assertTrue(started.await(5, TimeUnit.SECONDS));
	}

	/** Counts the client's openings. */
	private static Semaphore openings(Client client) {
		// The semaphore starts with no permits and each opening adds one, so each tryAcquire below
		// waits for one more opening.
		final Semaphore opened = new Semaphore(0);
		client.registerSocketConnectionListener(new ISocketConnectionHandler() {
			@Override
			public void onOpen() {
				opened.release();
			}

			@Override
			public void onClose() {
			}
		});
		return opened;
	}

	@Test
	public void jsonFramesReachTheListeners() throws Exception {
		start(conn -> {
			// The non-JSON frame goes first; since the first object received is the JSON one, the
			// other frame was dropped.
			conn.send("not json");
			conn.send("{\"type\":\"chat\",\"text\":\"hello\"}");
		});

		Client client = new Client("ws://127.0.0.1:" + server.getPort());
		Semaphore opened = openings(client);
		final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
		// Collects each JSON object in the order it arrives; poll waits up to 5 seconds for one.
		client.registerSocketMessageListener(received::add);
		client.open();

		assertTrue(opened.tryAcquire(5, TimeUnit.SECONDS));
		assertEquals("hello", received.poll(5, TimeUnit.SECONDS).getString("text"));
		// Disconnecting leaves the client holding no network receiver after the test.
		client.disconnect();
	}

	@Test
	public void aDroppedConnectionIsReopened() throws Exception {
		final LinkedBlockingQueue<WebSocket> connections = new LinkedBlockingQueue<>();
		start(connections::add);
		Client client = new Client("ws://127.0.0.1:" + server.getPort());
		Semaphore opened = openings(client);
		client.open();
		assertTrue(opened.tryAcquire(5, TimeUnit.SECONDS));

		// resets the connection, as a lost network does
		WebSocketImpl connection = (WebSocketImpl) connections.take();
		((SocketChannel) connection.getChannel()).socket().setSoLinger(true, 0);
		// 1006 is the WebSocket code for an abnormal closure; with linger 0 set above, closing the
		// channel resets it without a close handshake.
		connection.closeConnection(1006, "reset");
		// A second permit needs a new opening, and the longer wait leaves the client time to
		// reconnect.
		assertTrue(opened.tryAcquire(10, TimeUnit.SECONDS));
		client.disconnect();
	}

	@Test
	public void disconnectReleasesTheNetworkReceiverAndOpenTakesItAgain() {
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Other receivers may already be registered, so the counts are taken relative to this
		// number.
		int receivers = app.getRegisteredReceivers().size();
		// No server is needed, since the test only counts receivers.
		Client client = new Client("ws://127.0.0.1:1");
		// Disconnecting a client that was never opened leaves the count where it started.
		client.disconnect();
		assertEquals(receivers, app.getRegisteredReceivers().size());
		client.open();
		assertEquals(receivers + 1, app.getRegisteredReceivers().size());
		client.disconnect();
	}

	/** Hands every frame to every listener, as the app's socket clients do. */
	private static class Client extends AbstractSocketClient {
		Client(String uri) {
			super(uri);
		}

		@Override
		protected void onTextMessageLoopThrough(JSONObject json) {
			// wsMessageListener is the list that registerSocketMessageListener fills, since a
			// listener registered there receives the frames passed on here.
			for (IOnSocketMessage listener : wsMessageListener) {
				listener.onTextMessage(json);
			}
		}

		/**
		 * The queue and sending members do nothing; these tests use only opening, closing and
		 * incoming frames.
		 */
		@Override
		public void run() {
		}

		@Override
		public int count() {
			return 0;
		}

		@Override
		public void addMessageToQueueIfNotDouble(SocketMessage pMessage) {
		}

		@Override
		protected boolean messageCriteria(SocketMessage pMessage) {
			return false;
		}

		@Override
		protected SocketMessage getAndRemoveMessage(SocketMessage pMessage) {
			return null;
		}

		@Override
		protected void sendMessage(SocketMessage pMessage) {
		}
	}
}
