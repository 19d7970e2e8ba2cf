package com.dorvario.client.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.ClientException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.OfflineQueueHandlerInterface;
import com.dorvario.client.interfaces.OfflineRequestObjectInterface;
import com.dorvario.client.interfaces.Response;
import com.dorvario.client.interfaces.ResponseHandler;
import com.dorvario.client.interfaces.UseCaseInterface;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.callbacks.CallbackAny;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline queue keeps unsent requests in its store and sends them one by one in order. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {

	private final Box<OfflineRequestObject> box = MyObjectBox.builder().build().boxFor(OfflineRequestObject.class);
	private final List<String> sent = new ArrayList<>();
	private final List<ResponseHandler<?>> handlers = new ArrayList<>();
	private final List<String> answers = new ArrayList<>();

	private OfflineQueue newQueue() {
		OfflineQueue queue = new OfflineQueue(box, new OfflineQueue.QueueListener() {
			@Override
			public <R extends Response> void sendOfflineRequest(UseCaseInterface useCase, HashMap<String, String> parameters,
					String requestTag, ResponseHandler<R> handler) {
				sent.add(useCase.getUrl() + " " + parameters.get("waypointID") + " " + requestTag);
				handlers.add(handler);
			}
		});
		queue.setQueueHandler(new OfflineQueueHandlerInterface<CoreResponse>() {
			public DorvarioCoreActivity getCurrentActivity() { return null; }
			public <A extends DorvarioCoreActivity> void runOnMainThread(A activity, CallbackAny<A> callback) { }
			public void onErrorResponse(OfflineRequestObjectInterface request, ErrorResponse errorResponse) {
				answers.add(request.getRequestTag() + " " + errorResponse.getErrors());
			}
			public void onException(OfflineRequestObjectInterface request, ClientException exception) { }
			public void onAuthException(OfflineRequestObjectInterface request, AuthFailedException exception, ErrorResponse errorResponse) { }
			public void onWorkerSuccess(OfflineRequestObjectInterface request, CoreResponse response) {
				answers.add(request.getRequestTag() + " ok");
			}
		});
		return queue;
	}

	private static UseCaseInterface solve() {
		return new UseCaseInterface() {
			public String getRequestName() { return "solve"; }
			public String getUrl() { return "http://127.0.0.1:8080/solve"; }
			public int getLoadingMessage() { return 0; }
			public boolean getShowOfflineMessage() { return false; }
			public boolean getNeedsAuthentication() { return true; }
			public boolean getLazySending() { return true; }
		};
	}

	private void add(OfflineQueue queue, String waypointId, String tag) {
		HashMap<String, String> parameters = new HashMap<>();
		parameters.put("waypointID", waypointId);
		queue.addToQueue(solve(), parameters, tag, null);
	}

	@SuppressWarnings("unchecked")
	private void answerSuccess(int index) {
		ResponseHandler<CoreResponse> handler = (ResponseHandler<CoreResponse>) handlers.get(index);
		CoreResponse response = handler.createResponse(new JsonObject());
		handler.onWorkerSuccess(response);
		handler.onSuccess(response);
	}

	@Test
	public void rebuiltQueueSendsKeptRequestsInOrderOneAfterTheOther() {
		OfflineQueue first = newQueue();
		add(first, "5", "a");
		add(first, "7", "b");
		add(first, "9", "c");
		assertTrue(sent.isEmpty());

		OfflineQueue queue = newQueue();
		assertEquals(3, queue.queueGetSize());
		assertTrue(queue.queueContains(solve(), "7"));
		queue.startQueue();
		assertEquals(Arrays.asList("http://127.0.0.1:8080/solve 5 a"), sent);

		answerSuccess(0);
		JsonObject refused = new JsonObject();
		JsonObject errors = new JsonObject();
		errors.addProperty("waypointID", "max_points_reached");
		refused.add("errors", errors);
		handlers.get(1).onErrorResponse(new ErrorResponse(refused));
		answerSuccess(2);

		assertEquals(Arrays.asList("http://127.0.0.1:8080/solve 5 a", "http://127.0.0.1:8080/solve 7 b",
				"http://127.0.0.1:8080/solve 9 c"), sent);
		assertEquals(Arrays.asList("a ok", "b {waypointID=max_points_reached}", "c ok"), answers);
		assertTrue(queue.queueIsEmpty());
	}

	@Test
	public void offlineKeepsTheRequestFirstAndStopsUntilStartedAgain() {
		OfflineQueue queue = newQueue();
		add(queue, "5", "a");
		add(queue, "7", "b");
		queue.startQueue();
		handlers.get(0).onOfflineException(new OfflineException("no connection", null));
		add(queue, "9", "c");
		assertEquals(1, sent.size());
		assertEquals(3, queue.queueGetSize());

		queue.startQueue();
		assertEquals("http://127.0.0.1:8080/solve 5 a", sent.get(1));
		assertEquals("a", queue.getFirstRequest().getRequestTag());
	}
}
