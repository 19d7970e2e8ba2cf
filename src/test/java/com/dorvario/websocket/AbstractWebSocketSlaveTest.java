/*
 * Checks that addGeneralDataNeededForEachRequest fills a request's event and token from the
 * one-shot fields when they are set, and otherwise falls back to getEventId and getToken, using a
 * subclass with fixed values and empty hooks.
 */
package com.dorvario.websocket;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request carries the one-shot event and token where they are set, else the slave's own. */
@RunWith(RobolectricTestRunner.class)
public class AbstractWebSocketSlaveTest {

	@Test
	public void aOneShotEventOrTokenIsUsedAlone() throws JSONException {
		Slave slave = new Slave();
		slave.EVENT_ID_TO_USE_ONCE = 7;
		JSONObject request = slave.addGeneralDataNeededForEachRequest(new JSONObject());
		assertEquals(7, request.getInt("event"));
		// The token still comes from getToken, because only the event was overridden.
		assertEquals("account", request.getString("token"));

		slave.TOKEN_TO_USE_ONCE = "code";
		request = slave.addGeneralDataNeededForEachRequest(new JSONObject());
		// The expected event is 3, not 7, so the one-shot event must have been used up by the
		// first request and only the token override applies now.
		assertEquals(3, request.getInt("event"));
		assertEquals("code", request.getString("token"));
	}

	/** Event 3 of the account's token. */
	private static class Slave extends AbstractWebSocketSlave {
		@Override
		protected void doLogin(String userToken, int id) {
		}

		@Override
		protected void doLogout(String userToken, int id) {
		}

		@Override
		public String getToken() {
			return "account";
		}

		@Override
		public int getEventId() {
			return 3;
		}

		@Override
		public boolean allowReconnect() {
			return false;
		}

		@Override
		protected void shouldDoOnOpen() {
		}

		@Override
		public void onTextMessage(JSONObject json) {
		}

		@Override
		public void onRestartSocketConnection(String uri) {
		}
	}
}
