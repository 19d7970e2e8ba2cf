/*
 * Checks that the weather tile provider returns no tile when the server answers with a body that
 * is not an image. Its request is routed through a one-connection loopback socket that sends a
 * fixed reply.
 */
package com.caltelin.tabgame.map;

import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Weather tiles, fetched through a proxy on this machine that stands in for the tile server; native graphics decode as a device does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomOpenWeatherMapUrlTileProviderTest {

	@Test
	public void aTileThatIsNoImageGivesNoTile() throws Exception {
		ProxySelector before = ProxySelector.getDefault();
		// Port 0 picks a free port, and a backlog of 1 is enough for the single connection
		// expected.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					// The request is read once only to consume it; the reply is the same whatever
					// was asked.
					client.getInputStream().read(new byte[4096]);
					// Content-Length 8 matches the eight characters of "no image".
					client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 8\r\n\r\nno image".getBytes());
				} catch (IOException ignored) {
				}
			}).start();
			// URL connections that consult the default selector now reach the loopback socket; the
			// finally block puts the old selector back for later tests.
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort())));
			assertNull(new CustomOpenWeatherMapUrlTileProvider().getTile(1, 2, 3));
		} finally {
			ProxySelector.setDefault(before);
		}
	}
}
