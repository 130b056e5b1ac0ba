/*
 * Fills the shared paging list with events: requestPage asks Event for the first page or for the
 * events after the last one, and each returned item goes through store into the event table before
 * it is shown. deleteStored empties that table before a first page, so the table holds exactly the
 * pages loaded since then. Taps open EventDetail by event id.
 */
package com.ixmevel.controllers.tabs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.controllers.EventDetail;
import com.ixmevel.datasources.EventDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.TextUtil;
import com.ixmevel.models.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class TabEvent {

	/**
	 * Fragment to handle the list view of events, paged as PagedContentListFragment tells
	 */
	public static class EventListFragment extends PagedContentListFragment<Event> {

		public EventListFragment() {
			// Event.QUERY_LIMIT is the page size; a page shorter than it stops further scroll
			// requests.
			super("No events", Event.QUERY_LIMIT);
		}

		@Override
		View rowView(LayoutInflater inflater, Event event, ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_item_event, parent, false);
			// When both ends read the same, the date shows once; otherwise the row shows "from to
			// to".
			String dateFrom = DateUtil.parseToReadableDate(event.dateFrom);
			String dateTo = DateUtil.parseToReadableDate(event.dateTo);
			((TextView) view.findViewById(R.id.title)).setText(event.title);
			((TextView) view.findViewById(R.id.date)).setText(dateFrom.equals(dateTo) ? dateFrom : dateFrom + " to " + dateTo);
			((TextView) view.findViewById(R.id.place)).setText(event.place);
			((TextView) view.findViewById(R.id.intro)).setText(TextUtil.html2text(event.intro).trim());
			return view;
		}

		@Override
		void requestPage(Event last) {
			// mPullToRefreshMode is null for the first page and the last event's id is sent only
			// when there is a last event.
			Event.getEventList(pageHandler, mPullToRefreshMode, null, last == null ? null : last.eventId);
		}

		@Override
		void deleteStored() {
			// Runs only before a first page, so stale events from an earlier session are cleared.
			new EventDataSource(getActivity().getBaseContext()).deleteAll();
		}

		@Override
		Event store(JSONObject eventJSONObj) throws JSONException {
			Event event = new Event(eventJSONObj);
			// Each item is stored as it is read, so EventDetail can find it by id.
			new EventDataSource(getActivity().getBaseContext()).insert(event);
			return event;
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Event event = mAdapter.getItem(position);
			// A null item is the loading row, and tapping it does nothing.
			if (event == null) return;
			// EventDetail reads the event from the local table, filled by store.
			Intent eventIntent = new Intent(getActivity().getBaseContext(), EventDetail.class);
			eventIntent.putExtra("selected_id", event.eventId);
			startActivity(eventIntent);
			getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
		}
	}
}
