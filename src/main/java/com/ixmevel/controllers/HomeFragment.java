/*
 * Builds the home screen as a four-page swipeable tab set whose last tab depends on whether a user
 * is logged in. onCreateView looks up the logged-in user and sets the static title and icon arrays
 * and the isLogin flag. It then wires a ViewPager to the inner adapter and a tab indicator. The
 * adapter reads those same static arrays and the outer isLogin flag whenever the pager asks for
 * pages, titles and icons, so they must be set before the adapter is attached. The selected tab
 * survives recreation through the "tab" key written in onSaveInstanceState and read back in
 * onCreateView.
 */
package com.ixmevel.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabApplied;
import com.ixmevel.controllers.tabs.TabCompany;
import com.ixmevel.controllers.tabs.TabExperienced;
import com.ixmevel.controllers.tabs.TabInternship;
import com.ixmevel.controllers.tabs.TabVacancy;
import com.ixmevel.helpers.DataLoader;
import com.ixmevel.models.User;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class HomeFragment extends SherlockFragment {

    private static int mTabPosition = 0;


    /**
     * Defaults to true, but onCreateView overwrites it on every view creation; the adapter's
     * fourth page reads it to choose between the applied and vacancy lists.
     */
    private boolean isLogin = true;
    private String TAG = "HomeFragment";
    public ViewPager mViewPager;
    private PageIndicator mIndicator;
    public ListView mList;
    /**
     * Static, so every instance shares it; onCreateView replaces the whole array rather than
     * editing it, and its length sets the adapter's page count.
     */
    private static String[] TAB_TITLES = { "Company", "Experienced", "Internship", "Applied" };
    /**
     * Kept index-aligned with TAB_TITLES: entry i is the icon for the tab titled TAB_TITLES[i].
     */
    private static  int[] TAB_ICONS = {R.drawable.tab_icon_company,R.drawable.tab_icon_experienced,R.drawable.tab_icon_internship,R.drawable.tab_icon_applied};


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance across activity recreation such as rotation; onCreateView
        // still runs again and rebuilds the pager.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        User user = new User();
        // Replaces the placeholder with the stored logged-in user, or null when there is none.
        user = user.getLoggedInUser(getActivity());
        // Guests get the vacancy tab instead of the applied tab
        if(user==null) {
            Log.i("isUser","NULL");
            isLogin = false;
            HomeFragment.TAB_ICONS = new int[]{R.drawable.tab_icon_company,R.drawable.tab_icon_experienced,R.drawable.tab_icon_internship,R.drawable.tab_icon_vacancy};
            HomeFragment.TAB_TITLES = new String[]{"Company","Experienced","Internship","Vacancy"};
        }
        else {
            isLogin = true;
            HomeFragment.TAB_ICONS = new int[]{R.drawable.tab_icon_company,R.drawable.tab_icon_experienced,R.drawable.tab_icon_internship,R.drawable.tab_icon_applied};
            HomeFragment.TAB_TITLES = new String[]{"Company","Experienced","Internship","Applied"};
        }

        View v = inflater.inflate(R.layout.activity_home, container, false);
        Log.i(TAG, "HomeFragment Activity");

        mViewPager = (ViewPager) v.findViewById(R.id.pager);

        // Pages are held by the activity's support FragmentManager; as a state pager adapter it
        // may destroy off-limit pages and keep only their saved state.
        FragmentStatePagerAdapter adapter = new IxmevelTabsAdapter(getActivity().getSupportFragmentManager(),getActivity());



        mViewPager.setAdapter(adapter);
        mViewPager.setPageMargin(15);
        mViewPager.setPageMarginDrawable(R.drawable.grey);
        // With four tabs, a limit of 4 keeps every other page alive once created, so switching
        // tabs does not recreate the list fragments.
        mViewPager.setOffscreenPageLimit(4);
        mIndicator = (TabPageIndicator) v.findViewById(R.id.indicator);
        // The indicator pulls titles and icons from the pager's adapter, so the adapter must be
        // set before this call.
        mIndicator.setViewPager(mViewPager);

        // After recreation the saved "tab" index is restored; a Bundle without that key yields 0,
        // the same as a fresh start.
        if(savedInstanceState!=null){
            Log.i(TAG,"savedInstance");
            mIndicator.setCurrentItem(savedInstanceState.getInt("tab"));
        }
        else{
            Log.i(TAG, "not savedInstance");
            mIndicator.setCurrentItem(0);
        }


        // Runs after the pager is built, on each view creation.
        DataLoader.initLoadData(getActivity());

        return v;
    }

    /**
     * Non-static inner class, so it reads the outer fragment's isLogin at the moment a page is
     * requested rather than when the adapter is built.
     */
    class IxmevelTabsAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        private final Context mContext;

        /**
         * Each field holds the most recent fragment created for its page; getItem overwrites it
         * whenever the pager needs that page again.
         */
        public TabCompany.CompanyListFragment mCompanyListFragment;
        public TabExperienced.ExperiencedListFragment mExperiencedListFragment;
        public TabInternship.InternshipListFragment mInternshipListFragment;
        public TabApplied.AppliedListFragment mAppliedListFragment;
        public TabVacancy.VacancyListFragment mVacancyListFragment;

        public IxmevelTabsAdapter(FragmentManager fm, FragmentActivity activity) {
            super(fm);
            mContext = activity;
        }

        @Override
        public Fragment getItem(int position) {
            SherlockListFragment fragment = null;
            switch (position) {
                case 0:
                    this.mCompanyListFragment = (TabCompany.CompanyListFragment)Fragment.instantiate(mContext, TabCompany.CompanyListFragment.class.getName(), null);
                    fragment = this.mCompanyListFragment;
                    break;
                case 1:
                    this.mExperiencedListFragment = (TabExperienced.ExperiencedListFragment)Fragment.instantiate(mContext, TabExperienced.ExperiencedListFragment.class.getName(), null);
                    fragment = this.mExperiencedListFragment;
                    break;
                case 2:
                    this.mInternshipListFragment = (TabInternship.InternshipListFragment)Fragment.instantiate(mContext, TabInternship.InternshipListFragment.class.getName(), null);
                    fragment = this.mInternshipListFragment;
                    break;
                case 3:
                    Log.i("isTabTitle", " = " + HomeFragment.TAB_TITLES[position]);
                    Log.i("islogin", " = " + isLogin);
                    if (!isLogin) {
                        this.mVacancyListFragment = (TabVacancy.VacancyListFragment)Fragment.instantiate(mContext, TabVacancy.VacancyListFragment.class.getName(), null);
                        fragment = this.mVacancyListFragment;
                    }
                    else {
                        this.mAppliedListFragment = (TabApplied.AppliedListFragment)Fragment.instantiate(mContext, TabApplied.AppliedListFragment.class.getName(), null);
                        fragment = this.mAppliedListFragment;
                    }
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the static array at call time, so titles follow the last onCreateView; for a
            // guest, position 3 gives "Vacancy".
            return TAB_TITLES[position];
        }

        @Override
        public int getIconResId(int index) {
            return TAB_ICONS[index];
        }

        @Override
        public int getCount() {
            // Always 4 with the arrays set in this class, matching the four cases in getItem.
            return TAB_TITLES.length;
        }
    }

    public static int getTabPosition() {
        return mTabPosition;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mViewPager is null if state is saved before onCreateView has run; the resulting
        // exception is swallowed and no "tab" key is written, so restoring falls back to tab 0.
        try {
            outState.putInt("tab",mViewPager.getCurrentItem());
        }catch (NullPointerException e){
            // don't care
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public void refreshList() {
    }

}
