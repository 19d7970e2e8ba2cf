package com.dorvario.client.requests;

import static org.junit.Assert.assertEquals;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.dorvario.client.controller.CoreRequestController;
import com.dorvario.client.exceptions.AuthFailedException;
import com.dorvario.client.exceptions.OfflineException;
import com.dorvario.client.interfaces.UseCaseInterface;
import com.dorvario.client.responses.CoreResponse;
import com.dorvario.client.responses.ErrorResponse;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

/** Each kind of server answer reaches its own ResponseHandler method. */
@RunWith(RobolectricTestRunner.class)
public class MyJsonObjectRequestTest {

	private final List<String> heard = new ArrayList<>();

	private final CoreRequestController<CoreResponse> handler = new CoreRequestController<CoreResponse>() {
		public HashMap<String, String> getParams(HashMap<String, String> parameters) { return parameters; }
		public UseCaseInterface getUseCase() { return null; }
		public CoreResponse createResponse(JsonObject json) { return new CoreResponse(json); }
		@Override public void onWorkerSuccess(CoreResponse response) { heard.add("worker " + response.getJson().get("data")); }
		@Override public void onSuccess(CoreResponse response) { heard.add("success"); }
		@Override public void onErrorResponse(ErrorResponse errorResponse) { heard.add("errors " + errorResponse.getErrors()); }
		@Override public void onAuthException(AuthFailedException exception, ErrorResponse errorResponse) {
			heard.add("auth " + (errorResponse == null ? null : errorResponse.getErrors()));
		}
		@Override public boolean onOfflineException(OfflineException offlineException) { heard.add("offline"); return false; }
	};

	private final MyJsonObjectRequest<CoreResponse> request = new MyJsonObjectRequest<>(Request.Method.POST,
			new UseCaseInterface() {
				public String getRequestName() { return "register"; }
				public String getUrl() { return "http://127.0.0.1:8080/register"; }
				public int getLoadingMessage() { return 0; }
				public boolean getShowOfflineMessage() { return false; }
				public boolean getNeedsAuthentication() { return false; }
				public boolean getLazySending() { return false; }
			}, new HashMap<>(), handler, () -> { heard.add("finished"); return Unit.INSTANCE; });

	private void answer(String body) {
		com.android.volley.Response<CoreResponse> response = request.parseNetworkResponse(
				new NetworkResponse(body.getBytes(StandardCharsets.UTF_8)));
		if (response.isSuccess()) {
			request.deliverResponse(response.result);
		} else {
			request.deliverError(response.error);
		}
	}

	@Test
	public void fieldErrorsReachOnErrorResponse() {
		answer("{\"success\":0,\"errors\":{\"email\":\"email_taken\",\"username\":\"username_short\"}}");
		assertEquals(List.of("errors {email=email_taken, username=username_short}", "finished"), heard);
	}

	@Test
	public void successReachesWorkerThenSuccess() {
		answer("{\"success\":1,\"data\":{\"id\":3}}");
		assertEquals(List.of("worker {\"id\":3}", "success", "finished"), heard);
	}

	@Test
	public void status401IsAnAuthFailureAndNoConnectionIsOffline() {
		byte[] body = "{\"success\":0,\"errors\":{\"permissing\":\"token_invalid\"}}".getBytes(StandardCharsets.UTF_8);
		request.deliverError(new AuthFailureError(new NetworkResponse(401, body, false, 0, Collections.emptyList())));
		request.deliverError(new NoConnectionError());
		assertEquals(List.of("auth {permissing=token_invalid}", "finished", "offline", "finished"), heard);
	}
}
