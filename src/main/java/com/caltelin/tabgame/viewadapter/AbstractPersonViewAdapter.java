/*
 * Base for person-related form adapters that find views by short resource names. A subclass
 * supplies a prefix, and each name is turned into an R.id value by looking up prefix plus name.
 * The view-to-parameter map is a protected field that is not assigned here, so subclasses must
 * fill it.
 */
package com.caltelin.tabgame.viewadapter;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.R;
import com.caltelin.tabgame.response.PersonResponse;
import com.caltelin.tabgame.system.Util;

import java.util.HashMap;

public abstract class AbstractPersonViewAdapter<A extends Activity> extends AbstractViewAdapter<A> {


    private static final String LOG_TAG = "com.caltelin.tabgame.viewadapter.AbstractPersonViewAdapter";

    /**
     * Must be set by a subclass before pullParams or removeErrors run, because the base class
     * iterates it without a null check.
     */
    protected HashMap<Integer, String> viewParamMap;

    public AbstractPersonViewAdapter(A activity) {
        super(activity);
    }

    @Override
    public HashMap<Integer, String> getViewParameterMap() {
        return viewParamMap;
    }

    /**
     * Prepended to every resource name; for example a prefix "profile_" with the name "email"
     * looks up R.id.profile_email.
     */
    protected abstract String getResourceNamePrefix();

    @Override
    public HashMap<String, String> pullParams() {
    	HashMap<String,String> params = super.pullParams();
    	return params;
    }

    /**
     * The response itself is not used here; only field errors are cleared.
     */
    public void pushSuccessResponse(PersonResponse response) {
        removeErrors();
    }

	protected void setValueToView(String resourceName, String value) {
		setValueToView(resourceNameToViewId(resourceName), value);
	}
    
    public <V extends View> V getView(String resourceName) {
        return getView(resourceNameToViewId(resourceName));
    }

	protected int resourceNameToViewId(String resourceName) {
		// The id is found by name through Util.getResourceIdByName in R.id.
		return Util.getResourceIdByName(getResourceNamePrefix() + resourceName, R.id.class);
	}
}
