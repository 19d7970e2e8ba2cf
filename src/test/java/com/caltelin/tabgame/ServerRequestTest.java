/*
 * Sends the app's use cases through RequestClient to the game server and checks what comes back
 * through the response classes. send builds an anonymous CoreRequestController whose callbacks all
 * record into heard. It then idles the main looper until something arrives and returns the first
 * entry, so each test runs its requests one at a time. The App application class lets the test run
 * without the app's own start-up. newPlayer registers and logs in a fresh user for tests that need
 * a token. The last test stops and restarts the shared RequestClient queue.
 */
package com.caltelin.tabgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.response.PlayerInfoResponse;
import com.caltelin.tabgame.response.QuestListResponse;
import com.caltelin.tabgame.response.SolveQuestResponse;
import com.caltelin.tabgame.system.UseCase;
import com.dorvario.client.RequestClient;
import com.dorvario.client.controller.CoreRequestController;
import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.Response;
import com.dorvario.client.interfaces.UseCaseInterface;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.DorvarioCoreApplication;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's use cases go through RequestClient to the game server (the stand-in, at the app's server address) and
 * come back through the app's response classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerRequestTest.App.class)
public class ServerRequestTest {

	/** The app's base application, without the app's own start-up. */
	public static class App extends DorvarioCoreApplication {
	}

	/**
	 * Filled by the controller callbacks and cleared at the start of each send, so it only holds
	 * the current request's outcome.
	 */
	private final List<Object> heard = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Runs before each test. The first test also calls start() later to read the server's URL.
		StandInServer.start();
	}

	/** Runs the main looper until the condition holds, at most ten seconds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms make about ten seconds. Unlike Screens.waitFor, it does not assert
		// at the end. If nothing arrived, send's heard.get(0) throws IndexOutOfBoundsException.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Sends the use case and returns what the handler heard first: a response, an ErrorResponse or an exception. */
	private <R extends Response> Object send(UseCase useCase, Map<String, String> params, Function<JsonObject, R> parse)
			throws InterruptedException {
		heard.clear();
		// The controller adds the test's params to the map it is given, and it builds the response
		// with the given parse function. Each outcome callback records what it received instead of
		// acting on it.
		new CoreRequestController<R>() {
			public HashMap<String, String> getParams(HashMap<String, String> parameters) {
				parameters.putAll(params);
				return parameters;
			}

			public UseCaseInterface getUseCase() {
				return useCase;
			}

			public R createResponse(JsonObject json) {
				return parse.apply(json);
			}

			@Override
			public void onSuccess(R response) {
				heard.add(response);
			}

			@Override
			public void onErrorResponse(ErrorResponse errorResponse) {
				heard.add(errorResponse);
			}

			@Override
			public void onAuthException(AuthFailedException exception, ErrorResponse errorResponse) {
				heard.add(exception);
			}

			@Override
			public void onException(ClientException exception) {
				heard.add(exception);
			}

			@Override
			public boolean onOfflineException(OfflineException offlineException) {
				heard.add(offlineException);
				// The offline exception is recorded. The queue test then checks that the request
				// is still queued.
				return false;
			}
		}.sendRequest();
		await(() -> !heard.isEmpty());
		return heard.get(0);
	}

	/** Registers a new player (the password as the app would have hashed it) and logs in; returns the token. */
	private String newPlayer(String mail) throws InterruptedException {
		// The password is sent as a fixed already-hashed string, so no hashing happens in the
		// test.
		PersonResponse registered = (PersonResponse) send(UseCase.REGISTER,
				Map.of("email", mail, "username", "Fox", "password", "5f2b", "confirm_password", "5f2b"), PersonResponse::new);
		assertEquals(mail, registered.getEmail());
		PersonResponse login = (PersonResponse) send(UseCase.LOGIN, Map.of("email", mail, "password", "5f2b"), PersonResponse::new);
		assertEquals("Fox", login.getUsername());
		return login.getToken();
	}

	@Test
	public void aRegisteredPlayerLogsInAndGetsTheWaypoints() throws Exception {
		// System.nanoTime keeps the address unique per run, so registration does not fail with the
		// email_exists error shown in aTakenEmailIsAFieldError.
		String token = newPlayer("fox" + System.nanoTime() + "@example.org");
		assertFalse(token.isEmpty());

		QuestListResponse list = (QuestListResponse) send(UseCase.GET_ALL_WP, Map.of("token", token, "eventId", "2"),
				QuestListResponse::new);
		// Media of event 2 is expected under the server's own URL, at "/media/event_2".
		assertEquals(StandInServer.start().server.getUrl() + "/media/event_2", list.getBaseUrl());
		// Adds up the waypoints of all groups. Event 2 has six waypoints in total.
		assertEquals(6, list.getGroupList().values().stream().mapToInt(group -> group.getWaypoints().size()).sum());
	}

	@Test
	public void aTakenEmailIsAFieldError() throws Exception {
		ErrorResponse error = (ErrorResponse) send(UseCase.REGISTER,
				Map.of("email", "player@example.org", "username", "Other", "password", "a1", "confirm_password", "a1"),
				PersonResponse::new);
		assertEquals(Map.of("email", "email_exists"), error.getErrors());
	}

	@Test
	public void anUnknownTokenFailsAuthentication() throws Exception {
		// An unknown token reaches onAuthException and does not come back as an ErrorResponse.
		assertTrue(send(UseCase.TEAM_INFO, Map.of("token", "unknown", "eventId", "2"), PlayerInfoResponse::new)
				instanceof AuthFailedException);
	}

	@Test
	public void aLazySolutionWaitsInTheQueueUntilTheQueueStarts() throws Exception {
		String token = newPlayer("owl" + System.nanoTime() + "@example.org");
		// With the queue stopped, the solve request cannot go out. Its callback gets an
		// OfflineException while the request stays queued.
		RequestClient.INSTANCE.stopQueue();

		Object answer = send(UseCase.SOLVE_WP, Map.of("token", token, "eventId", "2", "waypointID", "201",
				"lsgwortCount", "1", "lsgwort", "1158"), SolveQuestResponse::new);
		assertTrue(answer instanceof OfflineException);
		assertTrue(RequestClient.INSTANCE.queueContains(UseCase.SOLVE_WP));
		Map<String, String> teamInfo = Map.of("token", token, "eventId", "2");
		// TEAM_INFO still gets an answer while the queue is stopped. Zero points shows that the
		// queued solve has not reached the server.
		assertEquals(0, ((PlayerInfoResponse) send(UseCase.TEAM_INFO, teamInfo, PlayerInfoResponse::new)).getPoints());

		RequestClient.INSTANCE.startQueue();
		// Once the queue is empty, the solve of waypoint 201 with answer 1158 has been sent. It
		// brings the team to 10 points.
		await(() -> RequestClient.INSTANCE.queueIsEmpty());
		assertEquals(10, ((PlayerInfoResponse) send(UseCase.TEAM_INFO, teamInfo, PlayerInfoResponse::new)).getPoints());
	}
}
