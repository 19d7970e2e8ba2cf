/*
 * Connects screen fields to request parameters through a subclass-supplied map from view id to
 * parameter name. pullParams reads each mapped TextView's text into a name-to-value map and hashes
 * password fields with SHA-1 over the value followed by a salt read from another view. Server
 * errors go the other way: each parameter name is mapped back to its view id, and the view shows a
 * message found as the string resource "error_code_" plus the code, or the raw code if none is
 * found. Only TextView and its subclasses are supported; any other view type, or a missing view,
 * throws IllegalArgumentException.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorvario.client.responses.ErrorResponse;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.system.Security;
import com.caltelin.tabgame.system.Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A view adapter handles the adapting parameters to fields on the screen.
 */
public abstract class AbstractViewAdapter<A extends Activity> extends ParamsHolder<A> implements ViewAdapter<A> {
	private static String LOG_TAG = "com.caltelin.tabgame.viewadapter.AbstractViewAdapter";
	private static final String ERROR_CODE_RESOURCE_PREFIX = "error_code_";

	protected AbstractViewAdapter(A activity) {
		super(activity);
	}

	/**
	 * Returning null means no salt, and an empty string is appended to passwords.
	 */
	public abstract Integer getSaltViewId();

	private String getSalt(Map<Integer, String> viewParamMap) {
		Integer saltViewId = getSaltViewId();
		if (saltViewId == null) {
			return "";
		}

		// The salt is read from the text of the view with this id.
		View saltEditText = getView(saltViewId);
		return getValueFromView(saltEditText);
	}

	@Override
	public HashMap<String, String> pullParams() {
		HashMap<String, String> params = getParamsValues(getViewParameterMap());
		return params;
	}

	protected HashMap<String, String> getParamsValues(Map<Integer, String> viewParamMap) {
		// Both "password" and "confirm_password" are matched ignoring case, and each is hashed
		// with the salt appended: a value "abc" with salt "x" becomes the SHA-1 of "abcx". A
		// mapped id with no view on screen throws from getValueFromView.
		HashMap<String, String> params = new HashMap<>(viewParamMap.size());
		for (Integer vid : viewParamMap.keySet()) {
			String name = viewParamMap.get(vid);

			String value = getValueFromView(getView(vid));
			// hash password and confirm_password fields
			if (name.equalsIgnoreCase("password") || name.equalsIgnoreCase("confirm_password")) {
				try {
					value = Security.hash(value + getSalt(viewParamMap), "SHA-1");
				} catch (NoSuchAlgorithmException e) {
					Log.wtf(getActivity().getClass().getName(), e.getMessage(), e);
				}
			}
			params.put(name, value);
		}

		return params;
	}

	@Override
	public String getParameter(int viewId) {
		return getViewParameterMap().get(viewId);
	}

	@Override
	public int getViewId(String parameterName) {
		// Linear scan over the map values; the first matching entry wins, and -1 means no view
		// carries that parameter.
		for (Map.Entry<Integer, String> entry : getViewParameterMap().entrySet()) {
			if (entry.getValue().equals(parameterName)) {
				return entry.getKey();
			}
		}
		return -1;
	}

	@Override
	public void removeErrors() {
		// Every mapped view must be a TextView, or removeErrorFromView throws.
		for (int viewId : getViewParameterMap().keySet()) {
			removeErrorFromView(getView(viewId));
		}
	}

	@Override
	public void processErrorResponse(ErrorResponse errorResponse) {
		// Errors are keyed by parameter name; a parameter with no matching view on screen is
		// skipped by the null check below.
		for (String parameter : errorResponse.getErrors().keySet()) {
			int viewId = getViewId(parameter);
			View parameterView = getView(viewId);
			if (parameterView != null) {
				setErrorOnView(parameterView, errorResponse.getErrors().get(parameter));
			}
		}
	}

	protected String getValueFromView(View view) {
		// EditText extends TextView, so input fields pass this check.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		} else {
			throw new IllegalArgumentException("view type " + (view != null ? view.getClass().getName() : "<null>") + " unsupported");
		}
	}

	private void setValueToView(View view, String value) {
		if (view instanceof TextView) {
			((TextView) view).setText(value);
		} else {
			throw new IllegalArgumentException("view type " + (view != null ? (view.getClass().getName() + "(id=" + Integer.toHexString(view.getId()) + ")") : "<null>") + " unsupported");
		}
	}

	private void setErrorOnView(View view, String error) {
		String errorMessage = getErrorMessage(error);
		if (view instanceof TextView) {
			((TextView) view).setError(errorMessage);
		} else {
			throw new IllegalArgumentException("view type " + (view != null ? (view.getClass().getName() + "(id=" + Integer.toHexString(view.getId()) + ")") : "<null>") + " unsupported");
		}
	}

	private void removeErrorFromView(View view) {
		if (view instanceof TextView) {
			((TextView) view).setError(null);
		} else {
			throw new IllegalArgumentException("view type " + (view != null ? (view.getClass().getName() + "(id=" + Integer.toHexString(view.getId()) + ")") : "<null>") + " unsupported");
		}
	}

	void setValueToView(int viewId, String value) {
		setValueToView(getView(viewId), value);
	}

	<V extends View> V getView(int viewId) {
		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller's assignment, not here.
		return (V) getActivity().findViewById(viewId);
	}

	private String getErrorMessage(String errorCode) {
		Integer messageId = null;
		// For example, the code "invalid" looks up R.string.error_code_invalid; if the lookup
		// throws or yields null, the raw code is shown instead.
		String resourceId = ERROR_CODE_RESOURCE_PREFIX + errorCode;
		try {
			messageId = Util.getResourceIdByName(resourceId, R.string.class);
		} catch (Exception e) {
			Log.w(LOG_TAG, "errorCode not found: " + errorCode, e);
		}
		return messageId == null ? errorCode : getActivity().getString(messageId);
	}
}
