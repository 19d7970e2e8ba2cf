package com.caltelin.tabgame.usecasecontroller.selectwpcontroller;

import android.app.Activity;
import android.content.Intent;

import com.caltelin.tabgame.Quest;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.usecasecontroller.AbstractUseCaseController;

/**
 * Opens the quest screen of the selected waypoint.
 */
public class SelectWaypointController extends AbstractUseCaseController {

	private final int waypointId;
	private final boolean isHidden;

	public SelectWaypointController(Activity activity, int waypointId) {
		// A waypoint picked normally is not hidden, so it opens only when the visibility check
		// allows it.
		this(activity, waypointId, false);
	}

	/**
	 * @param isHidden a hidden waypoint was found by its code, so it opens without the visibility check
	 */
	public SelectWaypointController(Activity activity, int waypointId, boolean isHidden) {
		super(activity);
		this.waypointId = waypointId;
		this.isHidden = isHidden;
	}

	@Override
	protected void doWork() {
		// a waypoint that is checked in automatically in range is not opened by hand; the check tells the user why
		if (isHidden || QuestListPreference.INSTANCE.isWaypointVisible(waypointId)) {
			// When the check fails nothing opens here; the extra tells Quest which waypoint to
			// show.
			getActivity().startActivity(new Intent(getActivity(), Quest.class).putExtra(Quest.KEY_WAYPOINT_ID, waypointId));
		}
	}
}
