/*
 * Shows the event's waypoints in a RecyclerView and redraws the whole list whenever the list
 * arrives, the location changes or a group-action countdown ticks. On resume it asks for the
 * waypoint list, loading it only if empty, and shows the cached list at once. Three buttons choose
 * a waypoint by QR code, AR target or password through use-case controllers. The AR and password
 * buttons show only when the event has waypoints of that kind.
 */
package com.caltelin.tabgame;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvario.client.responses.ErrorResponse;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.exceptions.UseCaseControllerException;
import com.caltelin.tabgame.listadapter.QuestListItemAdapter;
import com.caltelin.tabgame.model.lists.LoadingBehavior;
import com.caltelin.tabgame.model.lists.interfaces.IWaypointResponseCallback;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.preferences.QuestListPreference;
import com.caltelin.tabgame.system.Util;
import com.caltelin.tabgame.usecasecontroller.DisplayQRCodeController;
import com.caltelin.tabgame.usecasecontroller.IUseCaseController;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointByAR;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointByPassword;
import com.caltelin.tabgame.usecasecontroller.selectwpcontroller.SelectWaypointByQRCodeController;

/**
 * The event's waypoints in the order of the list preference. A row opens the waypoint, its coin the map at the
 * waypoint. Waypoints that are checked in by a QR code, an AR target or a password can also be opened by their code.
 */
public class QuestList extends DefaultBackgroundActivity implements IWaypointResponseCallback, View.OnClickListener {

	/**
	 * One adapter lives as long as the screen; showList swaps its list and redraws it.
	 */
	private final QuestListItemAdapter adapter = new QuestListItemAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questlist);
		RecyclerView recycler = findViewById(R.id.questlist_recycler);
		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.setAdapter(adapter);
		// GPS is asked for once when the screen is created; the adapter uses location updates to
		// show distances.
		askForGps();
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.questlist_scan_qr).setOnClickListener(this);
		findViewById(R.id.questlist_scan_ar).setOnClickListener(this);
		findViewById(R.id.questlist_password).setOnClickListener(this);
		setWaypointListResponseClb(this);
		// Loads only when the list is empty and calls back to this screen. Meanwhile showList
		// shows whatever list is already held.
		QuestListPreference.INSTANCE.retrieveWaypointList(this, LoadingBehavior.LoadListIfEmpty, this);
		showList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		findViewById(R.id.questlist_scan_qr).setOnClickListener(null);
		findViewById(R.id.questlist_scan_ar).setOnClickListener(null);
		findViewById(R.id.questlist_password).setOnClickListener(null);
	}

	private void showList() {
		adapter.setWaypointList(QuestListPreference.INSTANCE.getWaypointList());
		// The whole list is redrawn, because each call can change any row.
		adapter.notifyDataSetChanged();
		findViewById(R.id.questlist_scan_ar).setVisibility(QuestListPreference.INSTANCE.getHavingAr(this) ? View.VISIBLE : View.GONE);
		findViewById(R.id.questlist_password).setVisibility(QuestListPreference.INSTANCE.getHavingPw(this) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Util.singleButtonVibration(this);
		IUseCaseController controller;
		// Any click other than the AR and password buttons, which in practice is the QR button,
		// falls through to the QR branch.
		if (v.getId() == R.id.questlist_scan_ar) {
			controller = new SelectWaypointByAR(this, QuestListPreference.INSTANCE.getAvailableARCheckInIds());
		} else if (v.getId() == R.id.questlist_password) {
			controller = new SelectWaypointByPassword(this);
		} else if (QuestListPreference.INSTANCE.getHavingQr(this)) {
			controller = new SelectWaypointByQRCodeController(this);
		} else {
			// without QR waypoints any code is shown
			controller = new DisplayQRCodeController(this);
		}
		try {
			// Both selection and display run through the same execute call, and a failure is shown
			// as an error alert.
			controller.execute();
		} catch (UseCaseControllerException e) {
			Util.showErrorAlert(e, this);
		}
	}

	@Override
	public void onUpdateDistance(Location location) {
		super.onUpdateDistance(location);
		// The adapter gets the new position before the redraw, so the distances shown are
		// recomputed.
		adapter.setCurrentLocation(location);
		showList();
	}

	@Override
	public void onGroupActionCountDown() {
		super.onGroupActionCountDown();
		// Redraws so countdowns shown in the rows stay current.
		showList();
	}

	@Override
	public void onWaypointListRetrieved() {
		showList();
	}

	@Override
	public void errorRetrievingWaypointList(ErrorResponse errorResponse) {
	}

	@Override
	protected String getActivityTitle() {
		// The title is the event's own name for its tasks.
		return EventPreference.getInstance().getCustomTasks(this, EventPreference.getInstance().getEventResponse(this));
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}
}
