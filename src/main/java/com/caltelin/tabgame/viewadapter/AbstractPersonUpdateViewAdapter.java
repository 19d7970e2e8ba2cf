package com.caltelin.tabgame.viewadapter;

import android.app.Activity;
import android.view.View;

import com.caltelin.tabgame.response.PersonResponse;

import java.util.HashMap;

/**
 * Base of the profile form: user name, e-mail and member number, found by the subclass's resource prefix and sent
 * under the person's keys.
 */
public abstract class AbstractPersonUpdateViewAdapter<A extends Activity> extends AbstractPersonViewAdapter<A> {

	public AbstractPersonUpdateViewAdapter(A activity) {
		super(activity);
		viewParamMap = new HashMap<>();
		// Resource names get the subclass's prefix; values are the server's keys, e.g. username is
		// sent as nickname.
		viewParamMap.put(resourceNameToViewId("username"), "nickname");
		viewParamMap.put(resourceNameToViewId("email"), "mail");
		viewParamMap.put(resourceNameToViewId("memberNumber"), "member_number");
	}

	/**
	 * Fills the form from the person; a null person leaves it as it is. Field errors stay: Profile refills the form
	 * with the stored person right after it has put the server's errors on their fields.
	 */
	@Override
	public void pushSuccessResponse(PersonResponse response) {
		if (response != null) {
			setValueToView("username", response.getUsername());
			setValueToView("email", response.getEmail());
		}
	}

	public View getMemberNumberView() {
		// Found by resource name with the prefix, like the entries above.
		return getView("memberNumber");
	}
}
