package com.caltelin.tabgame;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.model.WaypointDB;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;

/**
 * Screen of one waypoint and its task.
 */
public class Quest extends DefaultBackgroundActivity {

	public static final String KEY_WAYPOINT_ID = "waypoint_id";

	private int waypointId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quest);
		waypointId = getIntent().getIntExtra(KEY_WAYPOINT_ID, 0);
		updateView();
	}

	/**
	 * Shows the new state of the waypoint once it was solved.
	 */
	public void updateViewAfterSolving(int solvedWaypointId) {
		if (solvedWaypointId == waypointId) {
			updateView();
		}
	}

	private void updateView() {
		WaypointDB waypoint = QuestListPreference.INSTANCE.getWaypoint(waypointId);
		if (waypoint != null) {
			((TextView) findViewById(R.id.quest_title)).setText(waypoint.getTitle());
			((TextView) findViewById(R.id.quest_text)).setText(Util.removeHtmlTags(waypoint.getText()));
		}
	}

	@Override
	protected String getActivityTitle() {
		return "";
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}
}
