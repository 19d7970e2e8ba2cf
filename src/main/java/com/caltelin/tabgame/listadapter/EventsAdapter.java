/*
 * Shows events in a list and lets the user pick one. Each position pairs the Event held by the
 * adapter with the EventResponse at the same index of a separate list, so the two lists must stay
 * in step. getView fills a recycled row through a ViewHolder, highlights the row whose event id
 * matches the one stored in EventPreference, and attaches a click handler. A click vibrates the
 * device. When online, it asks for confirmation if the RequestClient queue still holds requests.
 * It then hands the selection to EventsUtil and passes the EventResponse to the callback.
 */
package com.caltelin.tabgame.listadapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvario.client.RequestClient;
import com.dorvario.client.callbacks.CallbackResponse;
import com.dorvario.core.callbacks.Callback;
import com.caltelin.tabgame.R;
import com.caltelin.tabgame.model.Event;
import com.caltelin.tabgame.preferences.EventPreference;
import com.caltelin.tabgame.response.EventResponse;
import com.caltelin.tabgame.system.EventsUtil;
import com.caltelin.tabgame.system.Util;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends ArrayAdapter<Event> {
    private static final String LOG_TAG = EventsAdapter.class.getCanonicalName();
    private int viewResourceId;
    /**
     * Parallel to the adapter's Event list: index i in both refers to the same event.
     */
    private List<EventResponse> eventResponseList;
    /**
     * Read once from resources. When true, the time block of every newly inflated row is hidden.
     */
    private boolean hideEventTime;
    private Activity context;
    /**
     * Receives the chosen EventResponse after EventsUtil has processed it.
     */
    private CallbackResponse<EventResponse> mCallback;

    public EventsAdapter(Activity context, int textViewResourceId, ArrayList<Event> events,
                         List<EventResponse> eventResponseListParam, CallbackResponse<EventResponse> callback) {
        super(context, textViewResourceId, events);
        this.context = context;
        this.viewResourceId = textViewResourceId;
        this.eventResponseList = eventResponseListParam;
        this.mCallback = callback;
        hideEventTime = context.getResources().getBoolean(R.bool.hide_event_time_in_info);
    }

    /**
     * Cached in the row's tag so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        View background;
        TextView eventTitle;
        View eventTime;
        TextView eventStart;
        TextView eventEnd;
        TextView eventDescription;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Event event = getItem(position);
        // Indexed directly by position, so this throws if eventResponseList is shorter than the
        // adapter's items.
        final EventResponse eventResponse = eventResponseList.get(position);

        // If either half of the pair is null, the recycled view is returned as is, without
        // rebinding.
        if (event == null || eventResponse == null) {
            return convertView;
        }

        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(viewResourceId, null);

            holder.background = v.findViewById(R.id.eventlist_listitem);
            holder.eventTitle = (TextView) v.findViewById(R.id.eventlist_item_title);
            holder.eventTime = v.findViewById(R.id.eventlist_item_time);
            holder.eventStart = (TextView) v.findViewById(R.id.eventlist_item_start);
            holder.eventEnd = (TextView) v.findViewById(R.id.eventlist_item_end);
            holder.eventDescription = (TextView) v.findViewById(R.id.eventlist_item_description);

            v.setTag(holder);

            // Visibility is set only at inflation. Recycled rows keep it because the flag never
            // changes after construction.
            if (hideEventTime) {
                holder.eventTime.setVisibility(View.GONE);
            }
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.eventTitle.setText(event.getTitle());

        holder.eventStart.setText(event.getStart());

        holder.eventEnd.setText(event.getEnd());

        holder.eventDescription.setText(Util.removeHtmlTags(event.getDescription()));

        // Event ids are compared case-insensitively. When no event is stored, the background stays
        // as inflated or as last set on a recycled row.
        if (EventPreference.getInstance().getEventResponse() != null) {
            if (eventResponse.getEventId().equalsIgnoreCase(EventPreference.getInstance().getEventResponse().getEventId())) {
                holder.background.setBackgroundResource(R.drawable.tg_gradient_transparentgrey_grey);
            } else {
                holder.background.setBackgroundResource(R.drawable.tg_gradient_transparent_grey);
            }
        }

        // A fresh listener on each bind captures this position's pair, so a recycled row never
        // selects the item it showed before.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.singleButtonVibration(context);

                chooseEventDialog(event, eventResponse);
            }
        });
        return v;
    }

    @Override
    public void add(Event event) {
        super.add(event);
    }

            /**
             * When offline, a not-online dialog is shown and nothing is chosen. Otherwise, with 3
             * queued requests, the message template is filled with 3 and chooseEvent runs only
             * from the dialog's OK callback. With an empty queue it runs at once.
             */
            private void chooseEventDialog(final Event event, final EventResponse eventResponse) {
        if (!Util.isOnline(getContext())) {
            Util.showNotOnlineDialog(context, null);
        } else {
            int queue = RequestClient.INSTANCE.queueGetSize();
            if (queue>0) {
                Util.showAlertOkay(getContext(), String.format(getContext().getString(R.string.dialog_new_event_message), queue), getContext().getString(R.string.dialog_new_event_title), new Callback() {
                    @Override
                    public void call() {
                        chooseEvent(event, eventResponse);
                    }
                }, true);
            } else {
                chooseEvent(event, eventResponse);
            }

        }
    }

    /**
     * EventsUtil handles the selection before the callback is notified. The log entry uses the
     * Event's title.
     */
    private void chooseEvent(Event event, EventResponse eventResponse) {
        EventsUtil.Companion.chooseEvent(eventResponse);

        Log.d(LOG_TAG, "New event selected: " + event.getTitle());

        mCallback.call(eventResponse);
    }
}
