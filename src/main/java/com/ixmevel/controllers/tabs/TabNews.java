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
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.datasources.NewsDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.TextUtil;
import com.ixmevel.models.News;
import com.ixmevel.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabNews {

	/**
	 * Array adapter to map the news; a null item is the row shown while the next page loads.
	 */
	public static class NewsListAdapter extends ArrayAdapter<News> {

		private final LayoutInflater mInflater;

		public NewsListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			News news = getItem(position);
			if (news == null) {
				return mInflater.inflate(R.layout.list_item_next_results, parent, false);
			}
			// The announcement row without its company line.
			View view = mInflater.inflate(R.layout.list_item_announcement, parent, false);
			view.findViewById(R.id.companyName).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.titleAnnouncement)).setText(news.title);
			((TextView) view.findViewById(R.id.lookingForValue)).setText(TextUtil.html2text(news.introText).trim());
			((TextView) view.findViewById(R.id.dateAnnouncement)).setText(DateUtil.parseToReadableDate(news.created));
			return view;
		}
	}

	/**
	 * Fragment to handle the list view of news, paged like the announcements
	 */
	public static class NewsListFragment extends SherlockListFragment {
		NewsListAdapter mAdapter;
		String mPullToRefreshMode;
		boolean isScrollable = false;
		boolean loading = false;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setRetainInstance(true);

			if (mAdapter == null) {
				setEmptyText("No news");
				mAdapter = new NewsListAdapter(getActivity());
				setListAdapter(mAdapter);
				setListShown(false);
				// The first request has no mode and no last article id.
				News.getNewsList(newsHandler, mPullToRefreshMode, null, null);
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			((ListView) view.findViewById(android.R.id.list)).setOnScrollListener(new EndlessScrollListener());
		}

		/* Handles the first page (mode null) and the older pages */
		Handler newsHandler = new Handler() {

			public void handleMessage(Message message) {
				switch (message.what) {
				case 2: {
					try {
						JSONObject dataJSONObj = new JSONObject((String) message.obj);

						if (dataJSONObj.optInt("status") == 1) {
							JSONArray newsJSONArray = new JSONArray(dataJSONObj.optString("data"));
							NewsDataSource newsDataSource = new NewsDataSource(getActivity().getBaseContext());
							// The first page replaces the stored news; older pages replace the
							// loading row.
							if (mPullToRefreshMode == null) {
								newsDataSource.deleteAll(0);
							} else if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount() - 1) == null) {
								mAdapter.remove(null);
							}
							// A full page lets the scroll listener ask for older news.
							isScrollable = newsJSONArray.length() >= News.QUERY_LIMIT;
							for (int i = 0; i < newsJSONArray.length(); i++) {
								News news = new News(newsJSONArray.getJSONObject(i));
								newsDataSource.insert(news);
								mAdapter.add(news);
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
				// Asks for the news after the last article once the end of the list shows, while
				// the last page was full and no request is pending.
				if (isScrollable && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					News last = mAdapter.getItem(mAdapter.getCount() - 1);
					loading = true;
					mAdapter.add(null);
					mPullToRefreshMode = Constants.OLDER_DATA;
					News.getNewsList(newsHandler, mPullToRefreshMode, last.articleId, null);
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		}
	}
}
