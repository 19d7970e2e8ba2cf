/*
 * Lists the player's events, leaving out the main event when the screen was opened from
 * EasyEventSelection. The list is loaded again on each resume. Choosing a row returns to the
 * Player screen, which is already on the back stack, and closes this one.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorvario.client.callbacks.CallbackResponse;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;
import com.caltelin.tabgame.listadapter.EventsAdapter;
import com.caltelin.tabgame.model.Event;
import com.caltelin.tabgame.response.EventListResponse;
import com.caltelin.tabgame.response.EventResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's events. Choosing one selects it and returns to Player. Opened from EasyEventSelection, the list
 * leaves out the main event, which has its own button there.
 */
public class Events extends DefaultBackgroundActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events);
	}

	/**
	 * Loaded on every resume, so the list also comes after a login the loading asked for.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing on a null response, so a failed load leaves whatever list was already
		// shown.
		loadEvents(new CallbackResponse<EventListResponse>() {
			@Override
			public void call(EventListResponse eventListResponse) {
				if (eventListResponse != null) {
					showEvents(eventListResponse.getEvents());
				}
			}
		});
	}

	private void showEvents(List<EventResponse> eventResponses) {
		// The main event id arrives as an int extra and is turned into a string to compare with
		// getEventId. For example, extra 42 gives "42", and the event with id "42" is skipped; a
		// missing extra gives "0".
		String mainEventId = "";
		if (getIntent().getBooleanExtra("KEY_COMING_FROM_EASY_EVENT_SELECTION", false)) {
			mainEventId = String.valueOf(getIntent().getIntExtra("KEY_MAIN_EVENT_ID", 0));
		}
		// Both lists are filled together, so the same index in each refers to the same event,
		// which is what the adapter receives.
		ArrayList<Event> events = new ArrayList<>();
		List<EventResponse> shown = new ArrayList<>();
		for (EventResponse r : eventResponses) {
			if (!r.getEventId().equals(mainEventId)) {
				events.add(new Event(r.getName(), getString(R.string.events_listitem_start) + r.getEvdatum() + " " + r.getEvstart(),
						getString(R.string.events_listitem_end) + r.getEvenddatum() + " " + r.getEvende(), r.getEvcommentdt()));
				shown.add(r);
			}
		}
		ListView list = findViewById(R.id.events_list);
		list.setAdapter(new EventsAdapter(this, R.layout.listitem_event, events, shown, new CallbackResponse<EventResponse>() {
			@Override
			public void call(EventResponse eventResponse) {
				Intent intent = new Intent(Events.this, Player.class);
				// CLEAR_TOP brings back the Player instance below on the stack rather than
				// stacking a new one on top. finish then also removes this screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}));
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_events);
	}

	@Override
	public int getVisibilityOfFooterForDefaultBranding() {
		return View.VISIBLE;
	}
}
