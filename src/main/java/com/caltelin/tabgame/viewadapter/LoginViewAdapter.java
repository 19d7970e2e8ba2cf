package com.caltelin.tabgame.viewadapter;

import com.caltelin.tabgame.EasyLogin;
import com.caltelin.tabgame.R;

import java.util.HashMap;

/**
 * Login form: e-mail and password. The password is hashed with the e-mail as salt.
 */
public class LoginViewAdapter extends AbstractPersonViewAdapter<EasyLogin> {

	public LoginViewAdapter(EasyLogin activity) {
		super(activity);
		viewParamMap = new HashMap<>();
		viewParamMap.put(R.id.login_email, "email");
		viewParamMap.put(R.id.login_pw, "password");
	}

	@Override
	protected String getResourceNamePrefix() {
		// Must match the ids above, e.g. login_email.
		return "login_";
	}

	@Override
	public Integer getSaltViewId() {
		// The e-mail view is the salt source, so a changed e-mail gives a different hash.
		return R.id.login_email;
	}
}
