package com.caltelin.tabgame.viewadapter;

import android.app.Activity;

import com.dorvario.client.responses.ErrorResponse;

import java.util.HashMap;

/**
 * Maps the views of a form to the parameters sent to the server and back.
 */
public interface ViewAdapter<A extends Activity> extends IParamsHolder {

	/**
	 * Parameter name to value, as read from the views.
	 */
	HashMap<String, String> pullParams();

	String getParameter(int viewId);

	int getViewId(String parameterName);

	void removeErrors();

	/**
	 * Puts the server's field errors on the views of their parameters.
	 */
	void processErrorResponse(ErrorResponse errorResponse);

	/**
	 * @return view id to parameter name
	 */
	HashMap<Integer, String> getViewParameterMap();
}
