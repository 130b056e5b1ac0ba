package com.ixmevel.controllers.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.ixmevel.R;
import com.ixmevel.config.Constants;
import com.ixmevel.controllers.LoginActivity;
import com.ixmevel.controllers.tabs.TabVacancy.VacancyEntry;
import com.ixmevel.controllers.tabs.TabVacancy.VacancyListAdapter;
import com.ixmevel.controllers.tabs.TabVacancy.VacancyListLoader;
import com.ixmevel.datasources.EmployersDataSource;
import com.ixmevel.datasources.VacanciesDataSource;
import com.ixmevel.helpers.FileCache;
import com.ixmevel.models.Employer;
import com.ixmevel.models.User;
import com.ixmevel.models.Vacancy;
import com.ixmevel.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * List fragment of TabExperienced, TabInternship and TabApplied in the vacancy rows of
 * TabVacancy, built like TabVacancy.VacancyListFragment: older rows are requested page by
 * page as the user scrolls to the end of the list. A subclass asks for a page, and may read
 * a page's rows its own way.
 */
abstract class VacancyPagedListFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<List<VacancyEntry>> {

	VacancyListAdapter mAdapter;
	boolean isScrollable = false;
	// Set when a next page failed; the list asks again once the user scrolls.
	boolean pageFailed = false;
	LoaderManager lm;
	VacanciesDataSource mVacanciesDataSource;
	EmployersDataSource mEmployersDataSource;
	private final String mEmptyText;
	private final String mPageKey;
	private final Class<?> mDetailClass;
	private final int VACANCY_DETAIL = 1;
	int clickedPosition;

	VacancyPagedListFragment(String emptyText, String pageKey, Class<?> detailClass) {
		mEmptyText = emptyText;
		mPageKey = pageKey;
		mDetailClass = detailClass;
	}

	/* Asks pageHandler for the first page (all null) or for the page older than the last row. */
	abstract void requestPage(String direction, String lastDate, Integer lastId);

	/* Reads row i of a page; a vacancy is kept in the local table too. */
	Vacancy readVacancy(JSONArray pageJSONArray, int i) throws JSONException {
		Vacancy v = GsonUtils.getGson().fromJson(pageJSONArray.optString(i), Vacancy.class);
		mVacanciesDataSource.insert(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		lm = getLoaderManager();

		if (mAdapter == null) {
			mVacanciesDataSource = new VacanciesDataSource(getActivity().getBaseContext());
			mEmployersDataSource = new EmployersDataSource(getActivity().getBaseContext());
			setEmptyText(mEmptyText);
			mAdapter = new VacancyListAdapter(getActivity());
			setListAdapter(mAdapter);
			setListShown(false);
			// The loader is started from pageHandler.
			requestPage(null, null, null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((ListView) view.findViewById(android.R.id.list)).setOnScrollListener(new EndlessScrollListener());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		VacancyEntry ve = mAdapter.getItem(position);
		if (ve.isLoader != 1) {
			Intent vacancyIntent = new Intent(getActivity().getBaseContext(), mDetailClass);
			vacancyIntent.putExtra("selected_id", ve.vacancy.vacancyId);
			vacancyIntent.putExtra("company_id", ve.vacancy.employerId);
			vacancyIntent.putExtra("is_applied", ve.vacancy.isApplied);
			clickedPosition = position;
			startActivityForResult(vacancyIntent, VACANCY_DETAIL);
			getActivity().overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An application sent from the detail marks its row applied.
		if (requestCode == VACANCY_DETAIL && resultCode == Activity.RESULT_OK) {
			mAdapter.getItem(clickedPosition).vacancy.isApplied = Vacancy.APPLIED;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public Loader<List<VacancyEntry>> onCreateLoader(int id, Bundle args) {
		return new VacancyListLoader(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<List<VacancyEntry>> loader, List<VacancyEntry> data) {
		// The loader holds the first page only: a reload of it (an app installed, a new locale)
		// keeps the rows already shown, paged-in ones included.
		if (mAdapter.getCount() == 0)
			mAdapter.setData(data);
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<VacancyEntry>> loader) {
		mAdapter.setData(null);
	}

	// Handles the first page, and later the older pages, which replace the loading row.
	Handler pageHandler = new Handler() {

		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				((Exception) message.obj).printStackTrace();
				dropLoadingRow(R.string.msg_connection_failed);
				break;
			case 2:
				try {
					JSONObject dataJSONObj = new JSONObject((String) message.obj);
					if (dataJSONObj.optInt("status") == 1) {
						storeEmployers(dataJSONObj.optString("company"));
						JSONArray pageJSONArray = new JSONArray(dataJSONObj.optString(mPageKey));
						// A page of fewer than 10 rows is the last one.
						isScrollable = pageJSONArray.length() >= 10;

						ArrayList<Parcelable> vacanciesParcelArray = new ArrayList<Parcelable>();
						boolean firstPage = mAdapter.getCount() == 0;
						if (!firstPage) {
							mAdapter.remove(mAdapter.getItem(mAdapter.getCount() - 1));
						}
						for (int i = 0; i < pageJSONArray.length(); i++) {
							Vacancy v = readVacancy(pageJSONArray, i);
							if (firstPage) {
								vacanciesParcelArray.add(v);
							} else {
								mAdapter.add(new VacancyEntry(mAdapter.getItem(0).mLoader, v));
							}
						}
						if (firstPage) {
							Bundle vacanciesBundle = new Bundle();
							vacanciesBundle.putParcelableArrayList("vacancies", vacanciesParcelArray);
							lm.initLoader(0, vacanciesBundle, VacancyPagedListFragment.this);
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
				break;
			}
		}
	};

	// A page that failed: the loading row of a next page goes, and the user is told why.
	void dropLoadingRow(int message) {
		if (mAdapter.getCount() > 0 && mAdapter.getItem(mAdapter.getCount() - 1).isLoader == 1) {
			mAdapter.remove(mAdapter.getItem(mAdapter.getCount() - 1));
			pageFailed = true;
		}
		Toast.makeText(getActivity(), getString(message), Toast.LENGTH_LONG).show();
		// A list whose screen was left (the drawer detaches it) has no view to show now.
		if (getView() != null) setListShown(true);
	}

	final void storeEmployers(String data) throws JSONException {
		ArrayList<Integer> employers = mEmployersDataSource.getAllEmployersId();
		JSONArray employersJSONArray = new JSONArray(data);
		for (int i = 0; i < employersJSONArray.length(); i++) {
			Employer e = new Employer(employersJSONArray.getJSONObject(i));
			if (!employers.contains(e.employerId)) {
				FileCache.deleteFileWithEmployerId(getActivity(), e.employerId);
				mEmployersDataSource.insert(e);
			} else {
				if (!mEmployersDataSource.get(e.employerId).employerLogo.equalsIgnoreCase(e.employerLogo)) {
					FileCache.deleteFileWithEmployerId(getActivity(), e.employerId);
				}
				mEmployersDataSource.update(e);
			}
		}
	}

	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			pageFailed = false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!isScrollable || pageFailed || mAdapter.getCount() == 0) {
				return;
			}
			VacancyEntry last = mAdapter.getItem(mAdapter.getCount() - 1);
			// A request is pending while the loading row ends the list.
			if (last.isLoader == 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				mAdapter.add(new VacancyEntry(last.mLoader));
				requestPage(Constants.OLDER_DATA, last.vacancy.createdDate, last.vacancy.vacancyId);
			}
		}
	}
}
