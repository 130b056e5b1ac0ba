/*
 * Supplies the news tab's list fragment with the four pieces its paged base class asks for: a row
 * view for one News item, a request for a page anchored on the last shown article, a wipe of
 * stored news, and the parsing and local storage of each received item.
 */
package com.ixmevel.controllers.tabs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.datasources.NewsDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.TextUtil;
import com.ixmevel.models.News;

import org.json.JSONException;
import org.json.JSONObject;

public class TabNews {

	/**
	 * Fragment to handle the list view of news, paged as PagedContentListFragment tells
	 */
	public static class NewsListFragment extends PagedContentListFragment<News> {

		public NewsListFragment() {
			super("No news", News.QUERY_LIMIT);
		}

		// The announcement row without its company line.
		@Override
		View rowView(LayoutInflater inflater, News news, ViewGroup parent) {
			View view = inflater.inflate(R.layout.list_item_announcement, parent, false);
			view.findViewById(R.id.companyName).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.titleAnnouncement)).setText(news.title);
			((TextView) view.findViewById(R.id.lookingForValue)).setText(TextUtil.html2text(news.introText).trim());
			((TextView) view.findViewById(R.id.dateAnnouncement)).setText(DateUtil.parseToReadableDate(news.created));
			return view;
		}

		@Override
		void requestPage(News last) {
			// A null last row sends no anchor id; otherwise the articleId of the last shown row
			// anchors the request.
			News.getNewsList(pageHandler, mPullToRefreshMode, last == null ? null : last.articleId, null);
		}

		@Override
		void deleteStored() {
			new NewsDataSource(getActivity().getBaseContext()).deleteAll(0);
		}

		@Override
		News store(JSONObject newsJSONObj) throws JSONException {
			News news = new News(newsJSONObj);
			// Each parsed item goes into the local news table before it is returned to the list.
			// getActivity() must be non-null here, so the fragment has to be attached.
			new NewsDataSource(getActivity().getBaseContext()).insert(news);
			return news;
		}
	}
}
