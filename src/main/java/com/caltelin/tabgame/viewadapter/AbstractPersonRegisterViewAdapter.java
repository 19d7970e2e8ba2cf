package com.caltelin.tabgame.viewadapter;

import android.app.Activity;

import java.util.HashMap;

/**
 * Base of registration forms; subclasses fill the view to parameter map.
 */
public abstract class AbstractPersonRegisterViewAdapter<A extends Activity> extends AbstractPersonViewAdapter<A> {

	public AbstractPersonRegisterViewAdapter(A activity) {
		super(activity);
		// Starts empty; each subclass puts its own view-to-parameter pairs here.
		viewParamMap = new HashMap<>();
	}
}
