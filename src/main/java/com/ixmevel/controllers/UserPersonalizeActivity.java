/*
 * Builds a four-tab home screen from a ViewPager fed by an inner FragmentPagerAdapter, with a
 * TabPageIndicator showing each page's title and icon. The adapter creates the vacancy,
 * internship, announcement and applied list fragments by class name for positions 0 to 3. It takes
 * titles and icons from two parallel static arrays indexed by that same position. The indicator is
 * bound after the adapter is set because it reads the adapter's count, titles and icons.
 */
package com.ixmevel.controllers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabAnnouncement;
import com.ixmevel.controllers.tabs.TabApplied;
import com.ixmevel.controllers.tabs.TabInternship;
import com.ixmevel.controllers.tabs.TabVacancy;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class UserPersonalizeActivity extends SherlockFragmentActivity {

	/**
	 * getCount uses this array's length, so TAB_ICONS and the switch in getItem need one entry per
	 * title, in the same order; adding a tab means changing all three.
	 */
	private static final String[] TAB_TITLES = new String[] { "Job Vacancy",
			"Internship", "Announcement", "Applied" };
	
	private static final int[] TAB_ICONS = new int[] { R.drawable.tab_icon_vacancy,
			R.drawable.tab_icon_internship, R.drawable.tab_icon_announcement,
			R.drawable.tab_icon_applied};

	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.pcd_logo_hor_white);
		actionBar.setTitle("");
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		FragmentPagerAdapter adapter = new IxmevelTabsAdapter(
				getSupportFragmentManager(), this);
		mViewPager.setAdapter(adapter);
		// Leaves a 15-pixel gap between pages while swiping, painted with the grey drawable.
		mViewPager.setPageMargin(15);
		mViewPager.setPageMarginDrawable(R.drawable.grey);
		
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// Opens on position 0, the Job Vacancy tab.
		mIndicator.setCurrentItem(0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only delegates; pager fragments already created are kept by the fragment manager that
		// FragmentPagerAdapter uses.
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Maps a pager position to a fragment, title and icon; the indicator calls getPageTitle and
	 * getIconResId for each index below getCount.
	 */
	class IxmevelTabsAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		private final Context mContext;

		public IxmevelTabsAdapter(FragmentManager fm, FragmentActivity activity) {
			super(fm);
			// The activity is kept as the Context that Fragment.instantiate needs.
			mContext = activity;
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null for positions outside 0–3; getCount keeps the pager from asking for them.
			Fragment fragment = null;

			// Positions follow TAB_TITLES and TAB_ICONS
			switch (position) {
			case 0:
				// Builds the fragment by class name with no arguments, so each list fragment
				// starts with its default keywords and filters.
				fragment = Fragment.instantiate(mContext,
						TabVacancy.VacancyListFragment.class.getName(), null);
				break;
			case 1:
				fragment = Fragment.instantiate(mContext,
						TabInternship.InternshipListFragment.class.getName(), null);
				break;
			case 2:
				fragment = Fragment.instantiate(mContext,
						TabAnnouncement.AnnouncementListFragment.class.getName(), null);
				break;
			case 3:
				fragment = Fragment.instantiate(mContext,
						TabApplied.AppliedListFragment.class.getName(), null);
				break;
			default:
				break;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return UserPersonalizeActivity.TAB_TITLES[position];
		}
		
		@Override
		public int getIconResId(int index) {
			return UserPersonalizeActivity.TAB_ICONS[index];
		}

		@Override
		public int getCount() {
			// With four titles the pager holds positions 0 through 3.
			return UserPersonalizeActivity.TAB_TITLES.length;
		}
	}
}
