package com.ixmevel.controllers.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixmevel.R;
import com.ixmevel.config.Constants;
import com.ixmevel.controllers.EventDetail;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.datasources.EventDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.TextUtil;
import com.ixmevel.models.Event;
import com.ixmevel.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabEvent {

	/**
	 * Array adapter to map the events; a null item is the row shown while the next page loads.
	 */
	public static class EventListAdapter extends ArrayAdapter<Event> {

		private final LayoutInflater mInflater;

		public EventListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Event event = getItem(position);
			if (event == null) {
				return mInflater.inflate(R.layout.list_item_next_results, parent, false);
			}
			View view = mInflater.inflate(R.layout.list_item_event, parent, false);
			String dateFrom = DateUtil.parseToReadableDate(event.dateFrom);
			String dateTo = DateUtil.parseToReadableDate(event.dateTo);
			((TextView) view.findViewById(R.id.title)).setText(event.title);
			((TextView) view.findViewById(R.id.date)).setText(dateFrom.equals(dateTo) ? dateFrom : dateFrom + " to " + dateTo);
			((TextView) view.findViewById(R.id.place)).setText(event.place);
			((TextView) view.findViewById(R.id.intro)).setText(TextUtil.html2text(event.intro).trim());
			return view;
		}
	}

	/**
	 * Fragment to handle the list view of events, paged like the announcements
	 */
	public static class EventListFragment extends SherlockListFragment {
		EventListAdapter mAdapter;
		String mPullToRefreshMode;
		boolean isScrollable = false;
		boolean loading = false;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setRetainInstance(true);

			if (mAdapter == null) {
				setEmptyText("No events");
				mAdapter = new EventListAdapter(getActivity());
				setListAdapter(mAdapter);
				setListShown(false);
				// The first request has no mode and no last event id.
				Event.getEventList(eventHandler, mPullToRefreshMode, null, null);
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			((ListView) view.findViewById(android.R.id.list)).setOnScrollListener(new EndlessScrollListener());
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Event event = mAdapter.getItem(position);
			if (event == null) return;
			// EventDetail reads the event from the local table, filled by eventHandler.
			Intent eventIntent = new Intent(getActivity().getBaseContext(), EventDetail.class);
			eventIntent.putExtra("selected_id", event.eventId);
			startActivity(eventIntent);
			getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
		}

		/* Handles the first page (mode null) and the older pages */
		Handler eventHandler = new Handler() {

			public void handleMessage(Message message) {
				switch (message.what) {
				case 2: {
					try {
						JSONObject dataJSONObj = new JSONObject((String) message.obj);

						if (dataJSONObj.optInt("status") == 1) {
							JSONArray eventsJSONArray = new JSONArray(dataJSONObj.optString("data"));
							EventDataSource eventDataSource = new EventDataSource(getActivity().getBaseContext());
							// The first page replaces the stored events; older pages replace the
							// loading row.
							if (mPullToRefreshMode == null) {
								eventDataSource.deleteAll();
							} else if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount() - 1) == null) {
								mAdapter.remove(null);
							}
							// A full page lets the scroll listener ask for older events.
							isScrollable = eventsJSONArray.length() >= Event.QUERY_LIMIT;
							for (int i = 0; i < eventsJSONArray.length(); i++) {
								Event event = new Event(eventsJSONArray.getJSONObject(i));
								eventDataSource.insert(event);
								mAdapter.add(event);
							}
						} else {
							User.logout(getActivity().getApplicationContext());
							startActivity(new Intent(getActivity().getBaseContext(), LoginActivity.class));
							getActivity().finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					loading = false;
					setListShown(true);
					break;
				}

				case 1: {
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					setListShown(true);
					break;
				}

				}
			}
		};

		public class EndlessScrollListener implements AbsListView.OnScrollListener {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Asks for the events after the last one once the end of the list shows, while the
				// last page was full and no request is pending.
				if (isScrollable && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					Event last = mAdapter.getItem(mAdapter.getCount() - 1);
					loading = true;
					mAdapter.add(null);
					mPullToRefreshMode = Constants.OLDER_DATA;
					Event.getEventList(eventHandler, mPullToRefreshMode, null, last.eventId);
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		}
	}
}
