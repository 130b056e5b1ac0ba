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
import com.ixmevel.controllers.CompanyDetail;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.datasources.CompaniesDataSource;
import com.ixmevel.datasources.EmployersDataSource;
import com.ixmevel.helpers.DateUtil;
import com.ixmevel.helpers.FileCache;
import com.ixmevel.helpers.ImageLoader;
import com.ixmevel.models.Company;
import com.ixmevel.models.Employer;
import com.ixmevel.models.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabCompany extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Begin the transaction
		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(android.R.id.content) == null) {
		    CompanyListFragment list = new CompanyListFragment();
		    fm.beginTransaction().add(android.R.id.content, list).commit();
		  }
	}
	
	public static class CompanyListFragment extends SherlockListFragment
			implements
			LoaderManager.LoaderCallbacks<List<CompanyEntry>> {
		
		LoaderManager lm;

		// This is the Adapter being used to display the list's data
		CompanyListAdapter mAdapter;

		private final int COMPANY_DETAIL = 1;
		int clikedAdapterPosition = 0;

		// The SearchView for doing filtering.
		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

		// If non-null, this is the current filter the user has provided.
		String mCurFilter;

		// flag pull to refresh mode if user pull down/pull up
		String mPullToRefreshMode;

		boolean isScrollable = false;
		// Set when a next page failed; the list asks again once the user scrolls.
		boolean pageFailed = false;
		int offset = 0;

		private boolean stillLoading = false;
		CompaniesDataSource mCompaniesDataSource;
		EmployersDataSource mEmployersDataSource;
		CompanyListFragment mCompanyListFragment;

		private String keywords = "";
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
		    // See which child activity is calling us back.
		    switch (requestCode) {
		        case COMPANY_DETAIL:
		            if (resultCode == Activity.RESULT_OK){
		            	CompanyEntry vE = mAdapter.getItem(clikedAdapterPosition);
		            	
		            	mAdapter.remove(mAdapter.getItem(clikedAdapterPosition));
		            	mAdapter.insert(vE, clikedAdapterPosition);
		            }
		        break; 
		    } 
		}

		@Override 
		public void onActivityCreated(Bundle savedInstanceState) { 
		        super.onActivityCreated(savedInstanceState); 
		        setRetainInstance(true); 
		        lm = getLoaderManager();
		        Log.i("HomeFragment_TabCompany", "mAdapter = " + ((mAdapter == null || mAdapter.getCount() == 0) ? "null" : "not null"));
				if(mAdapter == null || mAdapter.getCount() == 0) {	
					mCompanyListFragment = this;
					mCompaniesDataSource = new CompaniesDataSource(getActivity().getBaseContext());
					mEmployersDataSource = new EmployersDataSource(getActivity().getBaseContext());
					// initialize the empty text
					setEmptyText("No companies");
					
					// We have a menu item to show in action bar.
					setHasOptionsMenu(true);

					// Create an empty adapter we will use to display the loaded
					// data.
					mAdapter = new CompanyListAdapter(getActivity());
					setListAdapter(mAdapter);

					// Start out with a progress indicator.
					setListShown(false);

					// Request the first page of companies; the loader is
					// started once the response arrives.
					Company.getCompanyList(companyHandler, Company.QUERY_LIMIT, 0, null,
							null, keywords);
				}
		}

		public void setKeywords(String keywords){
			Log.i("keywords set", keywords);
			this.keywords = keywords;
		}
		
		@Override
		public void onListItemClick(ListView l, View v, final int position, long id) {
			CompanyEntry ve = mAdapter.getItem(position);
			if(ve.isLoader != 1){
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	clikedAdapterPosition = position;
		            	Intent companyIntent = new Intent(getActivity().getBaseContext(), CompanyDetail.class);
		    			companyIntent.putExtra("selected_id", mAdapter.getItem(position).company.companyId);
		    			startActivityForResult(companyIntent, COMPANY_DETAIL);
		    			
		    			getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);	            	
		            }
		        }, 50);
			}
		}	
	
		public Loader<List<CompanyEntry>> onCreateLoader(int id, Bundle args) {
			return new CompanyListLoader(getActivity(), args);
		}

		public void onLoadFinished(Loader<List<CompanyEntry>> loader,
				List<CompanyEntry> data) {
    		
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
		
		public void onLoaderReset(Loader<List<CompanyEntry>> loader) {
			// Clear the data in the adapter.
			mAdapter.setData(null);			
		}
		
		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
        }
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ListView lv = (ListView) view.findViewById(android.R.id.list);
			lv.setOnScrollListener(new EndlessScrollListener());
		}

		public class EndlessScrollListener implements AbsListView.OnScrollListener {

			private int previousTotal = 0;
			private boolean loading = true;

			public EndlessScrollListener() {
				
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if(isScrollable){
					if (loading && (mAdapter != null) && mAdapter.getCount() > 0){
						
						//check loader in last entri
						int isLoader = mAdapter.getItem(mAdapter.getCount() - 1).isLoader;
						
						if ((totalItemCount > previousTotal-2) && isLoader==0) {
							loading = false;
							previousTotal = totalItemCount;
						}
					}
				}
				if (!loading && !pageFailed
						&& (firstVisibleItem + visibleItemCount) >= totalItemCount) {			
					
					if(mAdapter.getCount()>0){
						Log.i("tab_company", "[1053] mAdapter.getCount = " + mAdapter.getCount());
						
						CompanyEntry mV = mAdapter.getItem(mAdapter.getCount() -1);
						
						//add loader
						CompanyEntry v = new CompanyEntry(mV.mLoader);
						mAdapter.add(v);
						mAdapter.notifyDataSetChanged();
						
		            	//the end of the list has been reached
						mPullToRefreshMode = Constants.OLDER_DATA;
		            	
		        		Log.i("offset", "--> " + offset);
		        		Company.getCompanyList(getPrevNextCompanyHandler, Company.QUERY_LIMIT, offset, mPullToRefreshMode, mV.company.companyId, keywords);
						
						loading = true;					
					}				
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				pageFailed = false;
			}
		}

		Handler companyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// An answer that arrives after the list has left its screen is dropped.
				if (getActivity() == null) return;
				switch (msg.what) {
				case 0:			
					Log.i("COMPANY_DID_START", "1");
					break;
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.msg_connection_failed), Toast.LENGTH_LONG).show();
					// A list whose screen was left (the drawer detaches it) has no view to show now.
					if (getView() != null) setListShown(true);
					
					break;
				case 2:
					String response = ((String) msg.obj);
					Log.i("COMPANY_DID_SUCCEED_RESPONSE", response);
					Bundle companiesBundle = new Bundle();
					try {
						JSONObject dataJSONObj = new JSONObject(
								response);

						int status = dataJSONObj.optInt("status");
						if (status == 1) {
							// parsing companies
							ArrayList<Parcelable> companiesParcelArray = new ArrayList<Parcelable>();
							ArrayList<Integer> companies = mCompaniesDataSource.getAllCompaniesId();
							JSONArray companiesJSONArray = new JSONArray(
									dataJSONObj.optString("company"));
							isScrollable = (companiesJSONArray.length() >= Company.QUERY_LIMIT) ? true : false;
							for (int i = 0; i < companiesJSONArray
									.length(); i++) {
								processCompaniesJSONArray(companiesJSONArray,
										companies, i, companiesParcelArray);
							}
							companiesBundle.putParcelableArrayList("companies",
									companiesParcelArray);
							offset = offset + companiesJSONArray.length();
							
							lm.initLoader(0, companiesBundle,
									mCompanyListFragment);
						} else { // status = LOGOUT
							Log.i("user", "logout from " + TabCompany.class.getSimpleName());
							User.logout(getActivity().getApplicationContext());

							startActivity(new Intent(getActivity()
									.getBaseContext(), LoginActivity.class));
							getActivity().finish();
						}
					} catch (JSONException e1) {
						Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_parse_failed),
								Toast.LENGTH_LONG).show();
						e1.printStackTrace();
					}

					break;
				default:
					break;
				}
			};
		};
		
		final void processCompaniesJSONArray(JSONArray companiesJSONArray, ArrayList<Integer> companies, int i, ArrayList<Parcelable> companiesParcelArray) throws JSONException {
			Company c = new Company(companiesJSONArray.getJSONObject(i));
			if(!companies.contains(c.companyId)){
				mCompaniesDataSource.insert(c, CompaniesDataSource.COMPANY);
			}else{
				mCompaniesDataSource.update(c);
			}
			
			// inserting into employer
			Employer employer = new Employer();
			employer.employerId = c.companyId;
			employer.employerLogo = c.companyLogo;
			employer.employerName = c.companyName;
			employer.description = companiesJSONArray.getJSONObject(i).getString("description");
			employer.website = companiesJSONArray.getJSONObject(i).getString("website");
			Employer em = mEmployersDataSource.get(employer.employerId);
			if(em != null){
				// checking old employer logo disimpan dalam cache
				// kalau old_logo nya beda
				// hapus old_logo yang disimpan di cache; cache nya di
				// deleteAllCaches;
				if(!em.employerLogo.equalsIgnoreCase(employer.employerLogo)){
					FileCache.deleteFileWithEmployerId(getActivity(), employer.employerId);
				}
				// update employer yg sudah ada di table employers;
				mEmployersDataSource.update(employer);				
			}else{
				mEmployersDataSource.insert(employer);
				
				try{
					FileCache.deleteFileWithEmployerId(getActivity().getApplicationContext(), employer.employerId);
				}catch(NullPointerException np){
					
				}
			}
			
			if(companiesParcelArray != null)
				companiesParcelArray.add(c);
		}
				
		Handler getPrevNextCompanyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) return;
				switch (msg.what) {
				case 1:
					Exception e = (Exception) msg.obj;
					e.printStackTrace();
					dropLoadingRow(R.string.msg_connection_failed);
					
					break;
				case 2:
					String response = ((String) msg.obj);
					try {
						JSONObject dataJSONObj = new JSONObject(response);

						int status = dataJSONObj.optInt("status");
						if (status == 1) {							
							ArrayList<Integer> companies = mCompaniesDataSource.getAllCompaniesId();
							JSONArray companiesJSONArray = new JSONArray(
									dataJSONObj.optString("company"));
							
							// if pull down, then add data to top
							if(mPullToRefreshMode == Constants.NEWER_DATA){
								//add data to the top as much as the array lenght
								for (int i = companiesJSONArray.length()-1; i >=0; i--) {
									Company c = new Company(companiesJSONArray.getJSONObject(i));
									
									CompanyEntry mC = mAdapter.getItem(0);
									
									CompanyEntry cE = new CompanyEntry(mC.mLoader);
									cE.company = c;
									mAdapter.insert(cE, 0);
									
									processCompaniesJSONArray(companiesJSONArray, companies, i, null);
								}
							}
							// if pull up then add data to bottom
							else{
								//if there is loader, remove it
								if(mAdapter.getCount()> 0){
									CompanyEntry last = mAdapter.getItem(mAdapter.getCount() -1);
									mAdapter.remove(last);
								}
								
								isScrollable = (companiesJSONArray.length() >= Company.QUERY_LIMIT) ? true : false;
								//add data to the end as much as the array lenght
								
								for (int i = 0; i < companiesJSONArray.length(); i++) {
									Company c = new Company(companiesJSONArray.getJSONObject(i));
									CompanyEntry cV = mAdapter.getItem(mAdapter.getCount() -1);
									
									CompanyEntry ve = new CompanyEntry(cV.mLoader, c);
									mAdapter.add(ve);
									
									processCompaniesJSONArray(companiesJSONArray, companies, i, null);
								}								
							}
							
							//added up offset
							offset = offset + companiesJSONArray.length();
							
							mAdapter.notifyDataSetChanged();
						} else { // status = LOGOUT
							Log.i("user", "logout from 1" + TabCompany.class.getSimpleName());

							User.logout(getActivity().getApplicationContext());

							startActivity(new Intent(getActivity()
									.getBaseContext(), LoginActivity.class));
							getActivity().finish();
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
						dropLoadingRow(R.string.msg_parse_failed);
					}

					break;
				default:
					break;
				}
			};
		};

		// A next page that failed: its loading row goes, and the user is told why.
		void dropLoadingRow(int message) {
			if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount()-1).isLoader == 1) {
				mAdapter.remove(mAdapter.getItem(mAdapter.getCount()-1));
				pageFailed = true;
			}
			Toast.makeText(getActivity(), getString(message), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Helper to determine if the configuration has changed in an interesting
	 * way so we need to rebuild the company list.
	 */
	public static class InterestingConfigChanges {
		final Configuration mLastConfiguration = new Configuration();
		int mLastDensity;

		boolean applyNewConfig(Resources res) {
			int configChanges = mLastConfiguration.updateFrom(res
					.getConfiguration());
			boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
			if (densityChanged
					|| (configChanges & (ActivityInfo.CONFIG_LOCALE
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
		final CompanyListLoader mLoader;

		public PackageIntentReceiver(CompanyListLoader loader) {
			mLoader = loader;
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

		@Override
		public void onReceive(Context context, Intent intent) {
			mLoader.onContentChanged();
		}
	}

	/**
	 * A custom Loader that turns the companies passed in a bundle into
	 * list entries.
	 */
	public static class CompanyListLoader extends
			AsyncTaskLoader<List<CompanyEntry>> {

		final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
		final PackageManager mPm;

		List<CompanyEntry> mCompanies;
		PackageIntentReceiver mPackageObserver;

		Bundle companiesBundle;

		public CompanyListLoader(Context context, Bundle b) {
			super(context);
			companiesBundle = b;
			// Retrieve the package manager for later use; note we don't
			// use 'context' directly but instead the save global application
			// context returned by getContext().
			mPm = getContext().getPackageManager();
		}

		/**
		 * This is where the bulk of our work is done. This function is called
		 * in a background thread and should generate a new set of data to be
		 * published by the loader.
		 */
		@Override
		public List<CompanyEntry> loadInBackground() {
			// Retrieve the companies passed in the bundle.
			ArrayList<Parcelable> companiesParcelArray = companiesBundle
					.getParcelableArrayList("companies");

			List<CompanyEntry> entries = new ArrayList<CompanyEntry>(
					companiesParcelArray.size());

			for (int i = 0; i < companiesParcelArray.size(); i++) {
				CompanyEntry entry = new CompanyEntry(this,
						(Company) companiesParcelArray.get(i));
				entries.add(entry);
			}

			// Done!
			return entries;
		}

		/**
		 * Called when there is new data to deliver to the client. The super
		 * class will take care of delivering it; the implementation here just
		 * adds a little more logic.
		 */
		@Override
		public void deliverResult(List<CompanyEntry> companies) {
			if (isReset()) {
				// An async query came in while the loader is stopped. We
				// don't need the result.
				if (companies != null) {
					onReleaseResources(companies);
				}
			}
			List<CompanyEntry> oldCompanies = companies;
			mCompanies = companies;

			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(companies);
			}

			// At this point we can release the resources associated with
			// 'oldCompanies' if needed.
			if (oldCompanies != null) {
				onReleaseResources(oldCompanies);
			}
		}

		/**
		 * Handles a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			if (mCompanies != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(mCompanies);
			}

			// Start watching for package changes.
			if (mPackageObserver == null) {
				mPackageObserver = new PackageIntentReceiver(this);
			}

			// Has something interesting in the configuration changed since we
			// last built the company list?
			boolean configChange = mLastConfig.applyNewConfig(getContext()
					.getResources());

			if (takeContentChanged() || mCompanies == null || configChange) {
				// If the data has changed since the last time it was loaded
				// or is not currently available, start a load.
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled(List<CompanyEntry> companies) {
			super.onCanceled(companies);

			// At this point we can release the resources associated with
			// 'companies' if needed.
			onReleaseResources(companies);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with
			// 'mCompanies' if needed.
			if (mCompanies != null) {
				onReleaseResources(mCompanies);
				mCompanies = null;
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
		protected void onReleaseResources(List<CompanyEntry> companies) {
			// For a simple List<> there is nothing to do. For something
			// like a Cursor, we would close it here.
		}
	}

	/**
	 * A custom ArrayAdapter used to display an array of CompanyEntry objects.
	 */
	public static class CompanyListAdapter extends ArrayAdapter<CompanyEntry> {
		private final LayoutInflater mInflater;
		private ImageLoader imLoader;
		Context context;

		public CompanyListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.context = context;
			imLoader = new ImageLoader(this.context, null);

		}

		public void setData(List<CompanyEntry> data) {
			clear();
			if (data != null) {
				for (CompanyEntry companyEntry : data) {
					add(companyEntry);
				}
			}
		}

		/**
		 * Populate new items in the list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			// fill Company detail
			CompanyEntry item = getItem(position);
			if (item.isLoader == 1 || item.company == null) {
				view = mInflater.inflate(R.layout.list_item_next_results, parent, false);
			} else {
				view = mInflater.inflate(R.layout.list_item_company, parent,
						false);
				
				String logoUrl = "https://jobportal.example/assets/img/company/"+ item.company.companyId + ".png"; 
				ImageView logoIV = (ImageView) view.findViewById(R.id.icon);
				Picasso.with(getContext())
				.load(logoUrl)
				.placeholder(R.drawable.itb_career_center_logo)
				.error(R.drawable.itb_career_center_logo)
				.into(logoIV);
				
				// Company name
				((TextView) view.findViewById(R.id.companyName))
						.setText(item.company.companyName);

				// Looking for
				String lookingFor = "";
				try {
					JSONArray lookingForArray = new JSONArray(
							item.company.lookingFor);
					for (int i = 0; i < lookingForArray.length(); i++) {
						try {
							if(i==lookingForArray.length() -1){
								lookingFor = lookingFor
										+ lookingForArray.get(i).toString();
							}else{
								lookingFor = lookingFor
										+ lookingForArray.get(i).toString()
										+ ", ";								
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("Looking for", "-->" + lookingFor);
				((TextView) view.findViewById(R.id.lookingForValue))
						.setText(lookingFor);

				// Job position's
				String jobPosition = "";
				if (!item.company.jobPosition1.equalsIgnoreCase(""))
					jobPosition += item.company.jobPosition1;

				if (!item.company.jobPosition2.equalsIgnoreCase(""))
					jobPosition += "\n" + item.company.jobPosition2;

				if (!item.company.jobPosition3.equalsIgnoreCase(""))
					jobPosition += "\n" + item.company.jobPosition3;
				((TextView) view.findViewById(R.id.jobPosition1))
						.setText(jobPosition);

				// Last vacancy issued
				((TextView) view.findViewById(R.id.expiryDateValue))
						.setText(DateUtil.parseToReadableDate(
										DateUtil.parseFromMysqlTimestamp(item.company.lastVacancy),
										"dd MMM yyyy | HH:mm"));

				// Job Opening's
				((TextView) view.findViewById(R.id.vacancies_number))
						.setText(item.company.countVacancy + "");
				
				((TextView) view.findViewById(R.id.vacancies))
						.setText((item.company.countVacancy > 1) ? "vacancies" : "vacancy");

				// pita
				((ImageView) view.findViewById(R.id.pita))
						.setVisibility((item.company.isTitianKarir == 1) ? View.VISIBLE : View.INVISIBLE);
			}

			return view;
		}
	}

	public static class CompanyEntry {
		public int isLoader = 0;

		public final CompanyListLoader mLoader;
		public Company company;

		public CompanyEntry(CompanyListLoader loader, Company v) {
			mLoader = loader;
			company = v;
		}

		public CompanyEntry(CompanyListLoader loader) {
			isLoader = 1;
			mLoader = loader;
			company = null;
		}

		public Drawable getIcon() {
			return mLoader.getContext().getResources()
					.getDrawable(R.drawable.itb_career_center_logo);
		}
	}
}
