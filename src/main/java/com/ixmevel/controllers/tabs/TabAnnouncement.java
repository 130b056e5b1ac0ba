/*
 * Shows a paged list of job announcements fetched from a server, with company logos and names
 * taken from a local employer store. The activity attaches one retained list fragment, which
 * requests the first page through Announcement.getAnnouncementList; announcementHandler parses the
 * reply, stores companies and announcements, and starts loader 0 with the parsed list. The loader
 * wraps the list into entries that onLoadFinished hands to the adapter. Scrolling to the end
 * appends a loading row and asks for an older page, which getPrevNextAnnouncementHandler appends.
 * The fields isScrollable and pageFailed are shared by both handlers and the scroll listener and
 * decide when another page may be requested.
 */
package com.ixmevel.controllers.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.ixmevel.R;
import com.ixmevel.config.Constants;
import com.ixmevel.controllers.AnnouncementActivity;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.datasources.AnnouncementsDataSource;
import com.ixmevel.datasources.EmployersDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.FileCache;
import com.ixmevel.helpers.ImageLoader;
import com.ixmevel.helpers.TextUtil;
import com.ixmevel.models.Announcement;
import com.ixmevel.models.Employer;
import com.ixmevel.models.User;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the announcement list fragment as the whole content area of the activity.
 */
public class TabAnnouncement extends SherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// After recreation the fragment manager already holds the retained fragment, so adding
		// unconditionally would stack a second list over the first.
		if (fm.findFragmentById(android.R.id.content) == null) {
			AnnouncementListFragment list = new AnnouncementListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}


	/**
	 * Contains and handle the data for the list of announcements
	 */
	public static class AnnouncementEntry {

		/**
		 * Gives getIcon a context, and is borrowed by the handlers when they build new entries.
		 */
		final AnnouncementListLoader mLoader;
		/**
		 * 1 marks the placeholder "loading" row appended at the end of the list, and 0 marks a
		 * real announcement; only the one-argument constructor sets 1.
		 */
		public int isLoader = 0;
		public Announcement announcement;

		public AnnouncementEntry(AnnouncementListLoader loader){
			isLoader = 1;
			mLoader = loader;
			this.announcement = null;
		}
		public AnnouncementEntry(AnnouncementListLoader loader, Announcement a) {
			mLoader = loader;
			this.announcement = a;
		}
		
		/**
		 * Copy constructor
		 * @param annE
		 */
		public AnnouncementEntry(AnnouncementEntry annE) {
			// isLoader is not copied, so a copy is always a normal row, even when its source is a
			// loading row; the newer-data branch relies on this when it copies item 0 and swaps in
			// a new announcement.
			mLoader = annE.mLoader;
			this.announcement = annE.announcement;
		}

		public Drawable getIcon() {
			// The same drawable is returned for every entry, whatever its announcement.
			return mLoader.getContext().getResources().getDrawable(R.drawable.itb_career_center_logo);
		}

	}

	/**
	 * Array adapter to map the data
	 *
	 */
	public static class AnnouncementListAdapter extends ArrayAdapter<AnnouncementEntry> {

		private final LayoutInflater mInflater;
		private ImageLoader imLoader;
		Context context;
		/**
		 * The layout passed to super is never used for rows, because getView inflates its own
		 * layouts without calling super.
		 */
		public AnnouncementListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			imLoader = new ImageLoader(this.context, null);
		}

		/**
		 * Replaces all rows; null leaves the adapter empty, which is how onLoaderReset clears the
		 * list.
		 */
		public void setData(List<AnnouncementEntry> data) {
			clear();
			if (data != null) {
				for (AnnouncementEntry announcementEntry : data) {
					this.add(announcementEntry);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, so the layout always follows the entry's type and
			// never depends on what convertView held before.
			View view; 
			AnnouncementEntry item = getItem(position);
			
			// Loading rows, and any entry without an announcement, get the "next results" layout
			// instead of an announcement row.
			if (item.isLoader == 1 || item.announcement == null) {
				view = mInflater.inflate(R.layout.list_item_next_results, parent, false);
			} else {
				view = mInflater.inflate(R.layout.list_item_announcement, parent, false);
				
				// The employer comes from the store that processCompaniesJSON fills; a
				// NullPointerException during lookup only skips the logo and company name, and the
				// title, text and date are still set.
				EmployersDataSource mEmployersDataSource = new EmployersDataSource(this.context);
				
				Employer em;
				try {
					em = mEmployersDataSource.get(item.announcement.employerId);
					// The logo address is built from the employer id; Ion shows the career center
					// logo while it loads and if loading fails.
					String logoUrl = "https://jobs-portal.example/assets/img/company/" + em.employerId + ".png";
					ImageView logoIV = (ImageView)view.findViewById(R.id.icon);
					Ion.with(logoIV)
					.placeholder(R.drawable.itb_career_center_logo)
					.error(R.drawable.itb_career_center_logo)
					.load(logoUrl);
					
					((TextView)view.findViewById(R.id.companyName)).setText(em.employerName);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
									
				// The intro is stored as HTML, so it is turned into plain text and trimmed before
				// display.
				String introText = TextUtil.html2text(item.announcement.introText).trim();
								
				
				((TextView)view.findViewById(R.id.titleAnnouncement)).setText(item.announcement.title.toUpperCase());
				((TextView)view.findViewById(R.id.lookingForValue)).setText(introText);
				((TextView)view.findViewById(R.id.dateAnnouncement)).setText(DateUtil.parseToReadableDate(item.announcement.created));
				

			}

			return view;
		}
	}

	/**
	 * Fragment to handle the list view of announcements
	 *
	 */
	public static class AnnouncementListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<AnnouncementEntry>> {
		/**
		 * Kept so the handler can call initLoader once the first page has been parsed.
		 */
		LoaderManager lm;
		/**
		 * The search filter sent with every request. The first request reads it in
		 * onActivityCreated, so setKeywords must run before that to filter the first page; later
		 * pages read it when scrolling triggers them.
		 */
		String keywords = "";
		AnnouncementListAdapter mAdapter;
		String mCurFilter;
		EmployersDataSource mEmployersDataSource;
		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
		/**
		 * Lets the anonymous handler pass the fragment as LoaderCallbacks, since this inside the
		 * handler is the Handler.
		 */
		AnnouncementListFragment mAnnouncementListFragment;
		/**
		 * null for the first request and set to OLDER_DATA before each next page; the paging
		 * handler compares it with NEWER_DATA to decide between prepending and appending.
		 */
		String mPullToRefreshMode;
		/**
		 * true when the last page held at least QUERY_LIMIT items, meaning more may exist; while
		 * false the scroll listener requests nothing.
		 */
		boolean isScrollable = false;
		// Set when a next page failed; the list asks again once the user scrolls.
		boolean pageFailed = false;

		/**
		 * Stores the companies of a response, clearing the cached logo of new or changed ones
		 * @param companiesJSON
		 * @param employers ids of the employers already stored
		 * @throws JSONException
		 */
		final void processCompaniesJSON(String companiesJSON,  ArrayList<Integer> employers) throws JSONException {
			// A company missing from employers is inserted and its cached logo file deleted. A
			// known one is updated, and its cached logo is deleted only if the logo string differs
			// ignoring case: a stored "a.png" against "A.PNG" keeps the file, while "b.png"
			// deletes it.
			JSONArray employersJSONArray = new JSONArray(companiesJSON);

			for (int i = 0; i < employersJSONArray.length(); i++) {
				Employer e = new Employer();
				e.employerId = employersJSONArray.getJSONObject(i).getInt("company_id");
				e.employerName = employersJSONArray.getJSONObject(i).getString("company_name");
				e.employerLogo = employersJSONArray.getJSONObject(i).getString("company_logo");

				if (!employers.contains(e.employerId)) {
					FileCache.deleteFileWithEmployerId(getActivity(), e.employerId);
					mEmployersDataSource.insert(e);
				} else {
					Employer oldEmployer = mEmployersDataSource.get(e.employerId);
					if (!oldEmployer.employerLogo.equalsIgnoreCase(e.employerLogo)) {
						FileCache.deleteFileWithEmployerId(getActivity(), e.employerId);
					}
					mEmployersDataSource.update(e);
				}

			}

		}
		
		public void setKeywords(String keywords) {
			Log.i("keywords set", keywords);
			this.keywords = keywords;
		}

		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The retained instance keeps mAdapter across configuration changes, so on recreation
			// the guard below skips building a second adapter and a second first-page request.
			setRetainInstance(true);
			lm = getLoaderManager();
			
			if (mAdapter == null) {
				mAnnouncementListFragment = this;

				// Give some text to display if there is no data.
				setEmptyText("No announcements");
				
				
				setHasOptionsMenu(true);

				// Create an empty adapter we will use to display the loaded data.
				mAdapter = new AnnouncementListAdapter(getActivity());
				setListAdapter(mAdapter);
				mEmployersDataSource = new EmployersDataSource(getActivity().getBaseContext());
				// The list stays in its progress state until onLoadFinished, or an error branch of
				// announcementHandler, shows it.
				setListShown(false);

				Log.i("onActivityCreated_keywords", keywords);
				Announcement.getAnnouncementList(announcementHandler, mPullToRefreshMode, null, null, keywords);
			}
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			// The loading row opens nothing; any other row opens AnnouncementActivity with its
			// article id as the "selected_id" extra.
			if (mAdapter.getItem(position).isLoader != 1) {
				Intent annoucementIntent = new Intent(getActivity().getBaseContext(), AnnouncementActivity.class);
				Log.i("selected_id", "" + mAdapter.getItem(position).announcement.articleId);
				annoucementIntent.putExtra("selected_id", mAdapter.getItem(position).announcement.articleId);
				startActivity(annoucementIntent);
				getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
			}
		}
		
		@Override
		public Loader<List<AnnouncementEntry>> onCreateLoader(int id, Bundle args) {
			// There is only one Loader, so the ID is ignored.
			return new AnnouncementListLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<AnnouncementEntry>> loader, List<AnnouncementEntry> data) {
			// The loader holds the first page only: a reload of it (an app installed, a new locale)
			// keeps the rows already shown, paged-in ones included.
			if (mAdapter.getCount() == 0)
				mAdapter.setData(data);
			//This will start the list view 
			if (isResumed()) {
				// setListShown animates only when the fragment is resumed; otherwise the list
				// appears at once.
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<AnnouncementEntry>> loader) {
			// Empties the adapter so it holds no rows from a loader that no longer exists.
			mAdapter.setData(null);
		}
		
		/* This handlemessage is for the first request of the announcement list */
		Handler announcementHandler = new Handler() {

			public void handleMessage(Message message) {
				// An answer that arrives after the list has left its screen is dropped.
				if (getActivity() == null) return;
				switch (message.what) {
				case 2: {
					// In this branch obj carries the raw response text.
					String response = (String) message.obj;
					Log.i("ANNOUNCEMENT_SUCCESS_RESPONSE",response);
					Bundle announcementsBundle = new Bundle();
					try {
						JSONObject dataJSONObj = new JSONObject(response);

						// Any status other than 1 is handled as an ended session: the user is
						// logged out, the login screen opened and this activity finished.
						if (dataJSONObj.optInt("status") == 1) {
							// The ids are read before processing so processCompaniesJSON can tell
							// new companies from stored ones.
							ArrayList<Integer> employers = mEmployersDataSource.getAllEmployersId();

							processCompaniesJSON(dataJSONObj.optString("company"), employers);
							JSONArray announcementsJSONArray = new JSONArray(dataJSONObj.optString("announcement"));
							
							ArrayList<Parcelable> announcementsParcelArray = new ArrayList<Parcelable>();
							

							AnnouncementsDataSource announcementsDataSource = new AnnouncementsDataSource(getActivity().getBaseContext());
							// The stored announcements are replaced by this first page: everything
							// is deleted, then each item is inserted.
							announcementsDataSource.deleteAll();
							
							// With a hypothetical limit of 10, a reply of 10 items enables paging
							// and a reply of 7 marks the end of the list.
							if (announcementsJSONArray.length() >= Announcement.QUERY_LIMIT) {
								isScrollable = true;
							} else {
								isScrollable = false;
							}
							Log.i("announcementsJSONArray", "-->" + announcementsJSONArray.length());
							for (int i = 0; i < announcementsJSONArray.length(); i++) {
								Announcement ann = new Announcement(announcementsJSONArray.getJSONObject(i));
								announcementsParcelArray.add(ann);
								announcementsDataSource.insert(ann);
							}
							
							announcementsBundle.putParcelableArrayList("announcements", announcementsParcelArray);
							// If loader 0 already exists, initLoader keeps it with its earlier
							// bundle rather than this one, and onLoadFinished fills only an empty
							// adapter.
							lm.initLoader(0, announcementsBundle, mAnnouncementListFragment);

						} else 
						{
							User.logout(getActivity().getApplicationContext());
							startActivity(new Intent(getActivity().getBaseContext(), LoginActivity.class));
							getActivity().finish();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse failure the list is still shown, so the progress state does
						// not stay on screen.
						Toast.makeText(getActivity(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
						// A list whose screen was left (the drawer detaches it) has no view to show now.
						if (getView() != null) setListShown(true);
					}
					
					break;
				}

				case 1: {
					// In this branch obj carries the exception from the failed request.
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					if (getView() != null) setListShown(true);
					break;
				}

				}
			}
		};
		
		/* This handlemessage is specifically for requesting next or previous announcements */
		Handler getPrevNextAnnouncementHandler = new Handler() {

			public void handleMessage(Message message) {
				if (getActivity() == null) return;
				switch (message.what) {
				case 2: {
					String response = (String) message.obj;
					Log.i("getPrevNextAnnouncementHandler", "-->" + response);
					ArrayList<Parcelable> announcementsParcelArray = new ArrayList<Parcelable>();
					AnnouncementsDataSource announcementsDataSource = new AnnouncementsDataSource(getActivity().getBaseContext());

					try {
						JSONObject dataJSONObj = new JSONObject(response);

						if (dataJSONObj.optInt("status") == 1) {
							ArrayList<Integer> employers = mEmployersDataSource.getAllEmployersId();
							processCompaniesJSON(dataJSONObj.optString("company"), employers);
							JSONArray announcementsJSONArray = new JSONArray(dataJSONObj.optString("announcement"));

							Log.i("mPullToRefreshMode", "masuk getprevnext");
							// Items are walked from last to first and each is inserted at position
							// 0, so [A, B, C] ends up on top as A, B, C. Item 0 must exist,
							// because it serves as the template for each new entry.
							if (mPullToRefreshMode == Constants.NEWER_DATA) {
								for (int i = announcementsJSONArray.length()-1; i >= 0 ; i--) {
									Announcement ann = new Announcement(announcementsJSONArray.getJSONObject(i));
									announcementsParcelArray.add(ann);
									AnnouncementEntry mAnn = mAdapter.getItem(0);
									AnnouncementEntry newAnnouncementEntry = new AnnouncementEntry(mAnn);
									newAnnouncementEntry.announcement = ann;
									mAdapter.insert(newAnnouncementEntry, 0);
									announcementsDataSource.insert(ann);
								}								
							} else {
								Log.i("mPullToRefreshMode", "masuk remove animation loader");
								// remove the loading row added by the scroll listener
								if (mAdapter.getCount() > 0) {
									AnnouncementEntry last = mAdapter.getItem(mAdapter.getCount()-1);
									mAdapter.remove(last);
								}
								// The same full-page rule as the first page decides whether
								// scrolling may fetch again.
								if (announcementsJSONArray.length() >= Announcement.QUERY_LIMIT) {
									isScrollable = true;
								} else {
									isScrollable = false;
								}
								for (int i = 0; i < announcementsJSONArray.length(); i++) {
									Announcement ann = new Announcement(announcementsJSONArray.getJSONObject(i));
									announcementsParcelArray.add(ann);
									// Item 0 is only used to borrow its loader reference for the
									// new entry, so at least one row must remain after the loading
									// row is removed.
									AnnouncementEntry mAnn = mAdapter.getItem(0);
									AnnouncementEntry ae = new AnnouncementEntry(mAnn.mLoader, ann);
									mAdapter.add(ae);
									announcementsDataSource.insert(ann);
								}	
							}
							

						} else 
						{
							// As with the first page, a status other than 1 ends the session.
							User.logout(getActivity().getApplicationContext());
							startActivity(new Intent(getActivity().getBaseContext(), LoginActivity.class));
							getActivity().finish();
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that cannot be parsed is handled like a failed connection.
						dropLoadingRow(R.string.msg_parse_failed);
					}
					
					break;
				}

				case 1: {
					Exception e = (Exception) message.obj;
					e.printStackTrace();
					dropLoadingRow(R.string.msg_connection_failed);
					break;
				}

				}
			}
		};

		// A next page that failed: its loading row goes, and the user is told why.
		void dropLoadingRow(int message) {
			// The row is removed, and pageFailed set, only when the last row really is a loading
			// row. The toast is shown in every case. While pageFailed is set, reaching the end
			// requests nothing until the scroll state changes.
			if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount()-1).isLoader == 1) {
				mAdapter.remove(mAdapter.getItem(mAdapter.getCount()-1));
				pageFailed = true;
			}
			Toast.makeText(getActivity(), getString(message), Toast.LENGTH_LONG).show();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The default list layout supplies the android.R.id.list view that onViewCreated looks
			// up.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			ListView lv = (ListView) view.findViewById(android.R.id.list);
			// Each new view gets a fresh listener, so previousTotal and loading start over.
			lv.setOnScrollListener(new EndlessScrollListener());
		}
		
		public class EndlessScrollListener implements AbsListView.OnScrollListener {		 
		    /**
		     * previousTotal is the item count at the end of the last finished page; loading starts
		     * true, so the first calls must see a real last row before a request can be made.
		     */
		    private int previousTotal = 0;
		    private boolean loading = true;
		 		 
			public EndlessScrollListener() {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.i("totalItemCount", "= " + totalItemCount);
				Log.i("previousTotal", "= " + previousTotal);
				if (isScrollable) {
					
					
					// For example, with previousTotal at 10 the loading row makes the total 11 and
					// stays blocked; after the reply removes it and adds 10 rows the total is 20,
					// the last row is real, and 20 > 8 clears loading and records 20.
					if (loading && mAdapter!= null && mAdapter.getCount()> 0) {
						AnnouncementEntry ae = mAdapter.getItem(mAdapter.getCount()-1);
						int isLoader = ae.isLoader;
						if ((totalItemCount > previousTotal - 2) && isLoader == 0) {
							loading = false;
							previousTotal = totalItemCount;
						}				
					}
					
					// A request fires only when the last row is visible, the previous page has
					// finished and no page has just failed.
					if (!loading && !pageFailed && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
						if (mAdapter.getCount() > 0) {
							//loading new items
							AnnouncementEntry ae = mAdapter.getItem(mAdapter.getCount()-1);
							AnnouncementEntry newEntry = new AnnouncementEntry(ae.mLoader);
							mAdapter.add(newEntry);
							mAdapter.notifyDataSetChanged();
							
							mPullToRefreshMode = Constants.OLDER_DATA;
							// ae is the last row from before the loading row was appended, so its
							// article id tells the server where the older page begins.
							Announcement.getAnnouncementList(getPrevNextAnnouncementHandler, mPullToRefreshMode, Integer.valueOf(ae.announcement.articleId), null, keywords);
							loading = true;
						}
						
					}
				}
				
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state clears a failure, so the next scroll to the end
				// retries the page.
				pageFailed = false;
			}
		 
			
		}
		
	}

	/**
	 * Loader that will do the heavy lifting in background with the help of AsyncTaskLoader
	 *
	 */
	public static class AnnouncementListLoader extends AsyncTaskLoader<List<AnnouncementEntry>> {

		/**
		 * The last result, delivered again when the loader restarts instead of being rebuilt.
		 */
		List<AnnouncementEntry>  mAnnouncements;
		final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
		final PackageManager mPm;
		PackageIntentReceiver mPackageObserver;
		/**
		 * Must hold the "announcements" list, since loadInBackground reads it without checking.
		 */
		Bundle announcementsBundle;

		/**
		 * Loader constructor
		 * @param context
		 */
		public AnnouncementListLoader(Context context, Bundle b) {
			super(context);
			this.announcementsBundle = b;
			mPm = getContext().getPackageManager();
		}

		/**
		 * Wraps the announcements of the bundle into list entries
		 */
		@Override
		public List<AnnouncementEntry> loadInBackground() { 
		
			// The bundle holds the "announcements" list of a parsed first page.
			ArrayList<Parcelable> announcementsParcelArray = announcementsBundle.getParcelableArrayList("announcements");
			// Each parcelable is cast to Announcement and wrapped in an entry that points back to
			// this loader.
			List<AnnouncementEntry> entries = new ArrayList<AnnouncementEntry>(announcementsParcelArray.size());
			for (int i = 0; i < announcementsParcelArray.size(); i++) {

				AnnouncementEntry entry = new AnnouncementEntry(this, (Announcement)announcementsParcelArray.get(i));
				entries.add(entry);
			}
						
			return entries;
		}

		@Override
		public void deliverResult(List<AnnouncementEntry> announcements) {
			if (isReset() && announcements != null) {
				// An async query came in while the loader is stopped.  We
				// don't need the result.
				onReleaseResources(announcements);
			}
			List<AnnouncementEntry> oldAnnouncements = announcements;
			mAnnouncements = announcements;

			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(announcements);
			}
			if (oldAnnouncements != null) {
				onReleaseResources(oldAnnouncements);
			}
		}

		@Override
		protected void onStartLoading() {
			// A cached result is delivered first; a new load runs only if content changed, nothing
			// is cached, or a relevant configuration changed.
			if (mAnnouncements != null) {
				deliverResult(mAnnouncements);
			}

			if (mPackageObserver == null) {
				// One receiver per loader is kept until onReset unregisters it.
				mPackageObserver = new PackageIntentReceiver(this);
			}

			// Called on every start so the tracked configuration stays current; on the first call
			// mLastDensity is still 0, which counts as a change.
			boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());
			if (takeContentChanged() || mAnnouncements == null || configChange) {
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		@Override
		public void onCanceled(List<AnnouncementEntry> announcements) {
			super.onCanceled(announcements);
			onReleaseResources(announcements);
		}

		@Override
		protected void onReset() {
			super.onReset();
			// Stops any load, drops the cached result and unregisters the receiver, so a later
			// initLoader starts from nothing.
			onStopLoading();

			if (mAnnouncements != null) {
				onReleaseResources(mAnnouncements);
				mAnnouncements = null;
			}

			if (mPackageObserver != null) {
				// A single unregister removes the receiver under both filters it was registered
				// with.
				getContext().unregisterReceiver(mPackageObserver);
				mPackageObserver = null;
			}
		}

		protected void onReleaseResources(List<AnnouncementEntry> announcements) {
			// For a simple List<> there is nothing to do.  For something
			// like a Cursor, we would close it here.
		}

	}

	/**
	 * This class tracks the configuration changes that require the resources to be reloaded
	 *
	 */
	public static class InterestingConfigChanges {
		final Configuration mLastConfiguration = new Configuration();
		int mLastDensity;

		/**
		 * updateFrom copies the new configuration and returns the bitmask of fields that changed.
		 * A locale switch sets CONFIG_LOCALE and returns true; a change that touches none of the
		 * tracked fields, such as a keyboard being attached, returns false. mLastDensity is
		 * updated only when true is returned.
		 */
		boolean applyNewConfig(Resources res) {
			boolean result = false;
			int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());

			//For this application we are interested on density, locale, UI mode and screen layout changes
			boolean densityConfigChange = mLastDensity != res.getDisplayMetrics().densityDpi;
			boolean layoutConfigChange = (configChanges & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0;
			if (densityConfigChange | layoutConfigChange) {
				mLastDensity = res.getDisplayMetrics().densityDpi;
				return true;
			}
			return result;
		}
	}

	/**
	 * This is a helper class that implements the management of tracking the
	 * update of a package.
	 */
	public static class PackageIntentReceiver extends BroadcastReceiver {
		final AnnouncementListLoader mLoader;


		public PackageIntentReceiver(AnnouncementListLoader loader) {
			mLoader = loader;
			// The package actions carry a package URI, so this filter needs the "package" scheme.
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addDataScheme("package");
			mLoader.getContext().registerReceiver(this, filter);
			// Register for events related to sdcard installation.
			IntentFilter sdFilter = new IntentFilter();
			sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
			mLoader.getContext().registerReceiver(this, sdFilter);
		}

		/**
		 * onContentChanged reloads at once if the loader is started; otherwise it marks the
		 * change, and takeContentChanged in onStartLoading picks it up.
		 */
		@Override public void onReceive(Context context, Intent intent) {
			// Tell the loader about the change.
			mLoader.onContentChanged();
		}
	}



}
