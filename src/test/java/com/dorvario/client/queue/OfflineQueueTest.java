/*
 * Queues two solve requests, starts the queue, answers the first send with an OfflineException,
 * adds a third request while the queue stands, and then restarts the queue to see which request is
 * sent next.
 */
package com.dorvario.client.queue;

import static org.junit.Assert.assertEquals;

import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.Response;
import com.dorvario.client.interfaces.ResponseHandler;
import com.dorvario.client.interfaces.UseCaseInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.objectbox.Box;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A queued request that finds no connection stays first, and the queue stops until it is started again. */
@RunWith(RobolectricTestRunner.class)
public class OfflineQueueTest {

	private final Box<OfflineRequestObject> box = MyObjectBox.builder().build().boxFor(OfflineRequestObject.class);
	private final List<String> sent = new ArrayList<>();
	private final List<ResponseHandler<?>> handlers = new ArrayList<>();

	/**
	 * The listener sends nothing: it records url, waypoint id and tag as one string and keeps the
	 * handler, so a test answers a request later by calling that handler.
	 */
	private OfflineQueue newQueue() {
		return new OfflineQueue(box, new OfflineQueue.QueueListener() {
			@Override
			public <R extends Response> void sendOfflineRequest(UseCaseInterface useCase, HashMap<String, String> parameters,
					String requestTag, ResponseHandler<R> handler) {
				sent.add(useCase.getUrl() + " " + parameters.get("waypointID") + " " + requestTag);
				handlers.add(handler);
			}
		});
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
		// The handler given here is null, yet the listener's handler is called below, so the queue
		// hands the listener a handler of its own.
		queue.addToQueue(solve(), parameters, tag, null);
	}

	@Test
	public void offlineKeepsTheRequestFirstAndStopsUntilStartedAgain() {
		OfflineQueue queue = newQueue();
		add(queue, "5", "a");
		add(queue, "7", "b");
		queue.startQueue();
		handlers.get(0).onOfflineException(new OfflineException("no connection", null));
		add(queue, "9", "c");
		// Only the first request went out; adding c while the queue is stopped sends nothing.
		assertEquals(1, sent.size());
		// All three remain, a, b and c; the offline answer did not remove a.
		assertEquals(3, queue.queueGetSize());

		queue.startQueue();
		// The second send is a again, not b.
		assertEquals("http://127.0.0.1:8080/solve 5 a", sent.get(1));
		assertEquals("a", queue.getFirstRequest().getRequestTag());
	}
}
