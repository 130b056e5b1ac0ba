package com.ixmevel.controllers.tabs;

import android.app.Activity;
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
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.controllers.VacancyDetail;
import com.ixmevel.datasources.EmployersDataSource;
import com.ixmevel.datasources.VacanciesDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.FileCache;
import com.ixmevel.helpers.ImageLoader;
import com.ixmevel.models.Employer;
import com.ixmevel.models.User;
import com.ixmevel.models.Vacancy;
import com.ixmevel.utils.GsonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabVacancy extends SherlockFragmentActivity {
	
	private String keywords = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create the list fragment and add it as our sole content.
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only on first creation; after recreation the FragmentManager
		// restores it, and adding it again would give duplicate lists.
		if (fm.findFragmentById(android.R.id.content) == null) {
			VacancyListFragment list = new VacancyListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	/**
	 * Helper for determining if the configuration has changed in an interesting
	 * way so we need to rebuild the list.
	 */
	public static class InterestingConfigChanges {
		final Configuration mLastConfiguration = new Configuration();
		int mLastDensity;

		boolean applyNewConfig(Resources res) {
			int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
			boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
			// Reports a change only for density, locale, UI mode or screen layout. mLastDensity
			// starts at 0, so the first call always returns true.
			if (densityChanged || (configChanges & (ActivityInfo.CONFIG_LOCALE
					| ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
				mLastDensity = res.getDisplayMetrics().densityDpi;
				return true;
			}
			return false;
		}
	}

	/**
	 * Helper class to look for interesting changes to the installed apps so
	 * that the loader can be updated.
	 */
	public static class PackageIntentReceiver extends BroadcastReceiver {
		final VacancyListLoader mLoader;

		public PackageIntentReceiver(VacancyListLoader loader) {
			mLoader = loader;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			// The package actions need the "package" data scheme to match. Removable-storage app
			// events carry no data, so they are registered with a second filter that has no
			// scheme.
			filter.addDataScheme("package");
			mLoader.getContext().registerReceiver(this, filter);
			// Register for events related to sdcard installation.
			IntentFilter sdFilter = new IntentFilter();
			sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
			sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
			mLoader.getContext().registerReceiver(this, sdFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any package or removable-storage event marks the loader content as changed.
			mLoader.onContentChanged();
		}
	}

	/**
	 * A custom Loader that builds the vacancy entries from the vacancies
	 * passed in its bundle.
	 */
	public static class VacancyListLoader extends AsyncTaskLoader<List<VacancyEntry>> {
		final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
		final PackageManager mPm;
		List<VacancyEntry> mVacancies;
		PackageIntentReceiver mPackageObserver;
		Bundle vacanciesBundle;

		public VacancyListLoader(Context context, Bundle b) {
			super(context);
			vacanciesBundle = b;
			mPm = getContext().getPackageManager();
		}

		@Override
		public List<VacancyEntry> loadInBackground() {
			// The bundle must hold a "vacancies" list of Vacancy parcelables; if the key is
			// missing the list is null and size() throws.
			ArrayList<Parcelable> vacanciesParcelArray = vacanciesBundle.getParcelableArrayList("vacancies");
			
			List<VacancyEntry> entries = new ArrayList<VacancyEntry>(vacanciesParcelArray.size());

			// Create corresponding array of entries.
			for (int i = 0; i < vacanciesParcelArray.size(); i++) {
				VacancyEntry entry = new VacancyEntry(this, (Vacancy) vacanciesParcelArray.get(i));
				entries.add(entry);
			}

			return entries;
		}

		@Override
		public void deliverResult(List<VacancyEntry> entries) {
			// A result that arrives after a reset is released but is still stored and then checked
			// against isStarted.
			if (isReset()) {
				// An async query came in while the loader is stopped
				if (entries != null) {
					onReleaseResources(entries);
				}
			}
			// oldApps is given the new list rather than the previous one, so the list that was
			// just delivered is passed to onReleaseResources. That method does nothing here.
			List<VacancyEntry> oldApps = entries;
			mVacancies = entries;

			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(entries);
			}

			if (oldApps != null) {
				onReleaseResources(oldApps);
			}
		}

		/**
		 * Handles a request to start the Loader.
		 */
		@Override protected void onStartLoading() {
			if (mVacancies != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(mVacancies);
			}

			// Start watching for changes in the app data.
			if (mPackageObserver == null) {
				mPackageObserver = new PackageIntentReceiver(this);
			}

			// Has something interesting in the configuration changed since we
			// last built the list?
			boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());

			// A reload is forced when a content change is pending, when no result exists yet, or
			// when locale, UI mode, screen layout or density has changed.
			if (takeContentChanged() || mVacancies == null || configChange) {
				// If the data has changed since the last time it was loaded
				// or is not currently available, start a load.
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override public void onCanceled(List<VacancyEntry> apps) {
			super.onCanceled(apps);

			// At this point we can release the resources associated with 'apps'
			// if needed.
			onReleaseResources(apps);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with 'apps'
			// if needed.
			if (mVacancies != null) {
				onReleaseResources(mVacancies);
				mVacancies = null;
			}

			// Stop monitoring for changes.
			if (mPackageObserver != null) {
				getContext().unregisterReceiver(mPackageObserver);
				mPackageObserver = null;
			}
			
		}

		/**
		 * Helper function to take care of releasing resources associated with
		 * an actively loaded data set.
		 */
		protected void onReleaseResources(List<VacancyEntry> vacancies) {
			// For a simple List<> there is nothing to do.  For something
			// like a Cursor, we would close it here.
		}
	}

	/**
	 * Helper class to hold a vacancy, or a "loading next results" placeholder
	 * row when isLoader is 1.
	 */
	public static class VacancyEntry {
		public final VacancyListLoader mLoader;
		public Vacancy vacancy;
		public int isLoader;

		public VacancyEntry(VacancyListLoader loader, Vacancy v) {
			// isLoader is 0 for a real vacancy row and 1 for the loading placeholder row.
			this.isLoader = 0;
			mLoader = loader;
			vacancy = v;
		}
		
		public VacancyEntry(VacancyListLoader loader) {
			this.isLoader = 1;
			mLoader = loader;
			vacancy = null;
		}

		public Drawable getIcon() {

			Resources resources = mLoader.getContext().getResources();
			Drawable icon = resources.getDrawable(R.drawable.itb_career_center_logo);

			return icon;
		}
	}
	
	public static class VacancyListAdapter extends ArrayAdapter<VacancyEntry>  {
		private final LayoutInflater mInflater;
		private ImageLoader imLoader;
		
		public VacancyListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imLoader = new ImageLoader(getContext(), null);
		}
		
		public void setData(List<VacancyEntry> data) {
			clear();
			if (data != null) {
				for (VacancyEntry vacancyEntry : data) {
					add(vacancyEntry);
				}
			}
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			VacancyEntry item =  getItem(position);
			
			// Loading rows, and any entry without a vacancy, are inflated from
			// list_item_next_results. Views are inflated fresh each time and convertView is never
			// reused.
			if (item.isLoader != 1 && item.vacancy != null) {
					Log.i("tab_vacancy", "[381] position = "+position);
					view = mInflater.inflate(R.layout.list_item_vacancy, parent, false);
				
				// Applied takes priority, so a vacancy that is both applied and featured shows
				// only the applied icon.
				if (item.vacancy.isApplied > 0) {
					((ImageView)view.findViewById(R.id.iconApplied)).setVisibility(View.VISIBLE);
				} else if (item.vacancy.isFeatured > 0) {
					((ImageView)view.findViewById(R.id.iconFeatured)).setVisibility(View.VISIBLE);
				}
				
				// The logo URL is built from the employer id. Picasso shows the app logo while
				// loading and again if loading fails.
				String logoUrl = "https://jobs-portal.example/assets/img/company/" + item.vacancy.employerId + ".png";
				
				ImageView logoIV = (ImageView) view.findViewById(R.id.icon);
				
				Picasso.with(getContext())
				.load(logoUrl)
				.placeholder(R.drawable.itb_career_center_logo)
				.error(R.drawable.itb_career_center_logo)
				.into(logoIV);
				
				((TextView)view.findViewById(R.id.jobPosition)).setText(item.vacancy.jobPosition.toUpperCase());
				((TextView)view.findViewById(R.id.companyName)).setText(item.vacancy.employerName);
				
				// Join the "looking for" JSON array into a comma separated list.
				String lookingFor = "";
				// If the lookingFor value is not a JSON array it is logged, and the field is left
				// empty.
				try {
					JSONArray lookingForArray = new JSONArray(item.vacancy.lookingFor);
					for (int i = 0; i < lookingForArray.length(); i++) {
						try {
							// A comma is added after every element except the last, so ["A","B"]
							// becomes "A, B".
							if (i == (lookingForArray.length()-1)) {
								lookingFor += lookingForArray.get(i).toString();
							} else {
								lookingFor += lookingForArray.get(i).toString()+", ";
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				((TextView)view.findViewById(R.id.lookingForValue)).setText(lookingFor);
				((TextView)view.findViewById(R.id.applicantsNumValue)).setText(""+item.vacancy.applicantsNum);
				((TextView)view.findViewById(R.id.expiryDateValue)).setText(
						DateUtil.parseToReadableDate(
								DateUtil.parseFromMysqlTimestamp(item.vacancy.expiryDate)));
			} else {
				view = mInflater.inflate(R.layout.list_item_next_results, parent, false);
			}

			return view;
		}
	}

	/*
	 * List fragment showing the vacancies; older vacancies are requested
	 * page by page as the user scrolls to the end of the list.
	 */
	public static class VacancyListFragment extends SherlockListFragment implements
			LoaderManager.LoaderCallbacks<List<VacancyEntry>> {
		
		// This is the Adapter being used to display the list's data.
		VacancyListAdapter mAdapter;

		// If non-null, this is the current filter the user has provided.
		String mCurFilter;
		
		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
		
		int clikedAdapterPosition = 0;
		
		boolean isScrollable = false;
		// Set when a next page failed; the list asks again once the user scrolls.
		boolean pageFailed = false;
		
		String mPullToRefreshMode;

		LoaderManager lm;

		VacancyListFragment mVacancyListFragment;
		
		VacanciesDataSource mVacanciesDataSource;
		EmployersDataSource mEmployersDataSource;
		private String keywords = "";
		private String degree = "";
		private String category = "";
		
		private final int VACANCY_DETAIL = 1;
		
		public void setKeywords(String keywords, String degree, String category) {
			Log.i("keywords set", keywords);
			
			this.keywords = keywords;
			this.degree = degree;
			this.category = category;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// The fragment is kept across configuration changes. The mAdapter null check below
			// therefore sets up the data sources and sends the first page request only once.
			setRetainInstance(true);
			
			lm = getLoaderManager();
			
			if (mAdapter == null) {
				mVacancyListFragment = this;
				mVacanciesDataSource = new VacanciesDataSource(getActivity().getBaseContext());
				mEmployersDataSource = new EmployersDataSource(getActivity().getBaseContext());
				// Give some text to display if there is no data.
				setEmptyText("No vacancies");
				setHasOptionsMenu(true);
				// Create an empty adapter we will use to display the loaded data.
				mAdapter = new VacancyListAdapter(getActivity());
				setListAdapter(mAdapter);
				setListShown(false);
				// Request the first page; the loader is started from vacancyHandler.
				Vacancy.getVacancyList(vacancyHandler, false, Vacancy.QUERY_LIMIT, null, null, null, keywords, degree, category);
			}
		}
	    
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			final VacancyEntry ve = mAdapter.getItem(position);
			// Clicking the loading row does nothing.
			if (ve.isLoader != 1) {
				Log.i("Vacancy clicked", "Index : "+position+", ID : "+mAdapter.getItem(position).vacancy.vacancyId);
				
				// Opening the detail screen is delayed by 50 ms and runs on the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
	                public void run() {
						// Stores the position so onActivityResult can find the same row after the
						// detail screen returns.
						clikedAdapterPosition = position;
		                Intent vacancyIntent = new Intent(getActivity().getBaseContext(),VacancyDetail.class);
		                vacancyIntent.putExtra("selected_id",mAdapter.getItem(position).vacancy.vacancyId);
		                vacancyIntent.putExtra("company_id",mAdapter.getItem(position).vacancy.employerId);
		                vacancyIntent.putExtra("is_applied",mAdapter.getItem(position).vacancy.isApplied);
		                startActivityForResult(vacancyIntent,VACANCY_DETAIL);
		                getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
		                
					}
				}, 50);
			}
		}

		@Override
		public Loader<List<VacancyEntry>> onCreateLoader(int id, Bundle args) {
			return new VacancyListLoader(getActivity(), args);
		}

		@Override
		public void onLoadFinished(Loader<List<VacancyEntry>> loader, List<VacancyEntry> data) {
			// Set the new data in the adapter.
			// The loader holds the first page only: a reload of it (an app installed, a new locale)
			// keeps the rows already shown, paged-in ones included.
			if (mAdapter.getCount() == 0)
				mAdapter.setData(data);

			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<VacancyEntry>> loader) {
			// Clear the data in the adapter.
			mAdapter.setData(null);
		}
  
		// Handles the response for the first page of vacancies.
		Handler vacancyHandler = new Handler() {

			public void handleMessage(Message message) {
				// An answer that arrives after the list has left its screen is dropped.
				if (getActivity() == null) return;
				switch (message.what) {
					// error
					case 1:
						Exception exception = (Exception) message.obj;
						exception.printStackTrace();
						Toast.makeText(getActivity(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
						// A list whose screen was left (the drawer detaches it) has no view to show now.
						if (getView() != null) setListShown(true);
						break;
					
					case 2:
						String response = (String)message.obj;
						Bundle vacanciesBundle = new Bundle();
						
						Log.i("Vacancy response", response);
						
						JSONObject dataJSONObj = null;
						try {
							dataJSONObj = new JSONObject(response);
							Log.i("tab_vacancy_response", dataJSONObj.toString());
							// Any status other than 1 logs the user out and replaces this screen
							// with the login activity.
							if (dataJSONObj.optInt("status") == 1) {
								ArrayList<Integer> employers = mEmployersDataSource.getAllEmployersId();
								
								// Employers are stored before the vacancies that refer to them are
								// parsed.
								processCompaniesJSON(dataJSONObj.optString("company"), employers);

								ArrayList<Parcelable> vacanciesParcelArray = new ArrayList<Parcelable>();
								JSONArray vacanciesJSONArray = new JSONArray(dataJSONObj.optString("vacancy")); 
								
								// A first page of fewer than 10 vacancies means there is nothing
								// older to page in, so scroll paging stays off.
								isScrollable = (vacanciesJSONArray.length() < Vacancy.QUERY_LIMIT)? false:true;
								
								for (int i = 0; i < vacanciesJSONArray.length(); i++) {
									Vacancy v = GsonUtils.getGson().fromJson(vacanciesJSONArray.optString(i), Vacancy.class);
									mVacanciesDataSource.insert(v);
									vacanciesParcelArray.add(v);
								}
								
								vacanciesBundle.putParcelableArrayList("vacancies", vacanciesParcelArray);
								// initLoader reuses an existing loader with id 0 and ignores this
								// bundle, so later responses on this handler do not reload the
								// list.
								lm.initLoader(0, vacanciesBundle, mVacancyListFragment);
								
							} else {
								Log.i("user", "logout from "+TabVacancy.class.getSimpleName());
								User.logout(getActivity().getApplicationContext());
								startActivity(new Intent(getActivity().getBaseContext(),LoginActivity.class));
				                getActivity().finish();
							}
							
						} catch (JSONException e) {
							Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_parse_failed), Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
				        
						break;
					default:
						break;
					}
			}
		};
		
		final void processCompaniesJSON(String data, ArrayList<Integer> employers) throws JSONException {
			JSONArray employersJSONArray = new JSONArray(data);
			
			for (int i = 0; i < employersJSONArray.length(); i++) {
				
				Employer e = new Employer(employersJSONArray.getJSONObject(i));
				
				// Insert new employers; for known ones drop the cached logo when it changed.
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
		
		@Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == VACANCY_DETAIL) {
                if (resultCode == Activity.RESULT_OK) {
                	
                	// Marks the vacancy as applied, then removes it and inserts it again at the
                	// same position, so the row is redrawn with the applied icon.
                	VacancyEntry vE = mAdapter.getItem(clikedAdapterPosition);
                	vE.vacancy.isApplied = Vacancy.APPLIED;
                	mAdapter.remove(mAdapter.getItem(clikedAdapterPosition));
                	mAdapter.insert(vE,clikedAdapterPosition);
                }
            }
        }
		
		// Handles the response for the next pages of vacancies.
		Handler getPrevNextVacancyHandler = new Handler() {

			public void handleMessage(Message message) {
				if (getActivity() == null) return;
				switch (message.what) {
					// error
					case 1:
						Exception exception = (Exception) message.obj;
						exception.printStackTrace();
						dropLoadingRow(R.string.msg_connection_failed);
						break;
					
					case 2:
						String response = (String)message.obj;
						
						Log.i("tab_vacany", "[580] getPrevNextVacancyHandler response "+response);
						
						JSONObject dataJSONObj = null;
						try {
							dataJSONObj = new JSONObject(response);
							
							if (dataJSONObj.optInt("status") == 1) {
								
								ArrayList<Integer> employers = mEmployersDataSource.getAllEmployersId();
								
								processCompaniesJSON(dataJSONObj.optString("company"), employers);
								JSONArray vacanciesJSONArray = new JSONArray(dataJSONObj.optString("vacancy")); 
								Vacancy v = null;
								// The reference comparison only matches when both sides hold the
								// same String instance; each NEWER_DATA vacancy is inserted at
								// index 0 in reverse response order, so the first element of the
								// response ends up at the top of the list.
								if (mPullToRefreshMode == Constants.NEWER_DATA) {
									for (int i = vacanciesJSONArray.length()-1;i >= 0; i--) {
										v = GsonUtils.getGson().fromJson(vacanciesJSONArray.optString(i), Vacancy.class);
										// Reads row 0 only for its loader reference, so at least
										// one row must already exist.
										VacancyEntry mV = mAdapter.getItem(0);
										VacancyEntry ve = new VacancyEntry(mV.mLoader);
										ve.vacancy = v;
										mAdapter.insert(ve,0);
									} 
								} else {
									// Drop the loading row before appending the new page.
									if (mAdapter.getCount() > 0) {
										VacancyEntry lastMAdapterItem = mAdapter.getItem(mAdapter.getCount()-1);
										mAdapter.remove(lastMAdapterItem);
									}
									// A page of fewer than 10 vacancies is taken as the end of the
									// results, which stops further scroll paging.
									isScrollable = (vacanciesJSONArray.length() < Vacancy.QUERY_LIMIT)? false:true;
									
									for (int i = 0; i < vacanciesJSONArray.length(); i++) {
										v = GsonUtils.getGson().fromJson(vacanciesJSONArray.optString(i), Vacancy.class);
										// Only the loader reference of the last row is borrowed,
										// so at least one row must already exist; an empty adapter
										// makes getItem throw, and that exception is caught below.
										VacancyEntry mV = mAdapter.getItem(mAdapter.getCount()-1);
										VacancyEntry ve = new VacancyEntry(mV.mLoader, v);
										mAdapter.add(ve);
										mVacanciesDataSource.insert(v);
									}
								}
								mAdapter.notifyDataSetChanged();
							} else {
								Log.i("user", "logout from 1"+TabVacancy.class.getSimpleName());
								User.logout(getActivity().getApplicationContext());
								startActivity(new Intent(getActivity().getBaseContext(),LoginActivity.class));
				                getActivity().finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dropLoadingRow(R.string.msg_parse_failed);
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						
						break;
					default:
						break;
					}
			}
		};

		// A next page that failed: its loading row goes, and the user is told why.
		void dropLoadingRow(int message) {
			if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount()-1).isLoader == 1) {
				mAdapter.remove(mAdapter.getItem(mAdapter.getCount()-1));
				pageFailed = true;
			}
			Toast.makeText(getActivity(), getString(message), Toast.LENGTH_LONG).show();
		}
		
		public class EndlessScrollListener implements AbsListView.OnScrollListener {
	        private int previousTotal = 0;
	        private boolean loading = true;
	        
	        @Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pageFailed = false;
			}

			@Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.i("onScroll", "masuk");
				
			  	if (isScrollable) {
					Log.i("tab_vacancy", "[1041] loading = "+loading+"; FVI = "+firstVisibleItem+"; VIC = "+visibleItemCount+"; TIC = "+totalItemCount);
					if(loading && mAdapter != null && mAdapter.getCount() > 0) {
						int isLoader = mAdapter.getItem(mAdapter.getCount()-1).isLoader;
						Log.i("tab_vacancy", "[1046] previousTotal = "+previousTotal+"; isLoader = "+isLoader);
						// The scroll is treated as settled once the list has grown past the count
						// seen at the last request and its last row is a real vacancy rather than
						// the loading row; previousTotal-2 allows the count to be two below that
						// earlier value, such as 10 while it was 11 with the loading row.
						if (totalItemCount > (previousTotal-2) && isLoader == 0) {
							loading = false;
							previousTotal = totalItemCount;
						}
					}
					
					
			        // Fires only once the last row is visible and no request is pending; setting
			        // loading back to true below keeps further scroll events from sending the same
			        // page request again.
			        if (!loading && !pageFailed && (firstVisibleItem+visibleItemCount) >= totalItemCount && mAdapter.getCount() > 0) {
			            // End of the list reached: append a loading row and request older vacancies.
			        	Log.i("tab_vacancy", "[1053] mAdapter.getCount = "+mAdapter.getCount());
		        		// The last row must be a real vacancy here, because its createdDate and
		        		// vacancyId are read below and passed on as the position to page back
		        		// from.
		        		VacancyEntry mV = mAdapter.getItem(mAdapter.getCount()-1);
		    					VacancyEntry v = new VacancyEntry(mV.mLoader);
		    					mAdapter.add(v);
		    					mAdapter.notifyDataSetChanged();
		    					mPullToRefreshMode = Constants.OLDER_DATA;
		    					// Requests the next 10 vacancies older than mV, using the current
		    					// keywords, degree and category.
		    					Vacancy.getVacancyList(getPrevNextVacancyHandler, false, Vacancy.QUERY_LIMIT, mPullToRefreshMode, mV.vacancy.createdDate, mV.vacancy.vacancyId, keywords, degree, category);
		    					
		    					loading = true;
			        }
			  	}
	        }

			
	    }
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
		@Override 
		public void onViewCreated(View view, Bundle savedInstanceState)	{
		    super.onViewCreated(view, savedInstanceState);

		    // set the scroll listener of the inner list view
		    ListView lv = (ListView)view.findViewById(android.R.id.list);
		    lv.setOnScrollListener(new EndlessScrollListener());
		}
		
	}
}
