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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixmevel.R;
import com.ixmevel.config.Constants;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to handle the list view of events or news, paged like the announcements. A subclass
 * shows an item's row, asks for a page and reads and stores its items.
 */
abstract class PagedContentListFragment<T> extends SherlockListFragment {
	PageAdapter mAdapter;
	String mPullToRefreshMode;
	boolean isScrollable = false;
	boolean loading = false;
	// Set when a next page failed; the list asks again once the user scrolls.
	boolean pageFailed = false;
	private final String mEmptyText;
	private final int mQueryLimit;

	PagedContentListFragment(String emptyText, int queryLimit) {
		mEmptyText = emptyText;
		mQueryLimit = queryLimit;
	}

	/* Makes the row of an item. */
	abstract View rowView(LayoutInflater inflater, T item, ViewGroup parent);

	/* Asks pageHandler, in mPullToRefreshMode, for the first page (last null) or the items after last. */
	abstract void requestPage(T last);

	/* Empties the local table before a first page. */
	abstract void deleteStored();

	/* Reads an item of a page and keeps it in the local table. */
	abstract T store(JSONObject itemJSONObj) throws JSONException;

	/**
	 * Array adapter to map the items; a null item is the row shown while the next page loads.
	 */
	class PageAdapter extends ArrayAdapter<T> {

		private final LayoutInflater mInflater;

		PageAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			T item = getItem(position);
			if (item == null) {
				return mInflater.inflate(R.layout.list_item_next_results, parent, false);
			}
			return rowView(mInflater, item, parent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);

		if (mAdapter == null) {
			setEmptyText(mEmptyText);
			mAdapter = new PageAdapter(getActivity());
			setListAdapter(mAdapter);
			setListShown(false);
			// The first request has no mode and no last item.
			requestPage(null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((ListView) view.findViewById(android.R.id.list)).setOnScrollListener(new EndlessScrollListener());
	}

	/* Handles the first page (mode null) and the older pages */
	Handler pageHandler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			case 2: {
				try {
					JSONObject dataJSONObj = new JSONObject((String) message.obj);

					if (dataJSONObj.optInt("status") == 1) {
						JSONArray pageJSONArray = new JSONArray(dataJSONObj.optString("data"));
						// The first page replaces the stored items; older pages replace the
						// loading row.
						if (mPullToRefreshMode == null) {
							deleteStored();
						} else if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount() - 1) == null) {
							mAdapter.remove(null);
						}
						// A full page lets the scroll listener ask for older items.
						isScrollable = pageJSONArray.length() >= mQueryLimit;
						for (int i = 0; i < pageJSONArray.length(); i++) {
							mAdapter.add(store(pageJSONArray.getJSONObject(i)));
						}
					} else {
						User.logout(getActivity().getApplicationContext());
						startActivity(new Intent(getActivity().getBaseContext(), LoginActivity.class));
						getActivity().finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dropLoadingRow(R.string.msg_parse_failed);
				}
				loading = false;
				// A list whose screen was left (the drawer detaches it) has no view to show now.
				if (getView() != null) setListShown(true);
				break;
			}

			case 1: {
				Exception e = (Exception) message.obj;
				e.printStackTrace();
				dropLoadingRow(R.string.msg_connection_failed);
				loading = false;
				if (getView() != null) setListShown(true);
				break;
			}

			}
		}
	};

	// A page that failed: the loading row of a next page goes, and the user is told why.
	void dropLoadingRow(int message) {
		if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount() - 1) == null) {
			mAdapter.remove(null);
			pageFailed = true;
		}
		Toast.makeText(getActivity(), getString(message), Toast.LENGTH_LONG).show();
	}

	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Asks for the items after the last one once the end of the list shows, while the
			// last page was full, no request is pending and no failed page waits for a scroll.
			if (isScrollable && !loading && !pageFailed && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				T last = mAdapter.getItem(mAdapter.getCount() - 1);
				loading = true;
				mAdapter.add(null);
				mPullToRefreshMode = Constants.OLDER_DATA;
				requestPage(last);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			pageFailed = false;
		}
	}
}
