/*
 * Shows the signed-in user's profile as four swipeable tabs under an action bar with up, search
 * and logout items. onCreate sets up the bar, fills a ViewPager from IxmevelTabsAdapter and binds
 * a TabPageIndicator to it, which reads titles and icons from the adapter. Logging out deletes a
 * folder on external storage, calls User.logout and opens LoginActivity. Up and back both finish
 * after a short delay with a left-to-right animation.
 */
package com.ixmevel.controllers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabCV;
import com.ixmevel.controllers.tabs.TabCoverLetter;
import com.ixmevel.controllers.tabs.TabPassword;
import com.ixmevel.models.User;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;

public class ProfileActivity extends SherlockFragmentActivity {

	private ActionBar actionBar;
	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	
	  /**
	   * Parallel arrays indexed by tab position: getCount uses the title count, so TAB_ICONS needs
	   * an entry for every title and getItem a case for each.
	   */
	  private static final String[] TAB_TITLES = new String[] { "CV", "Files Manager", "Cover Letter", "Edit Password" };
      private static final int[] TAB_ICONS = new int[] { R.drawable.tab_icon_cv, R.drawable.tab_icon_filemanager, R.drawable.tab_icon_applied, R.drawable.tab_icon_password };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		actionBar = getSupportActionBar();
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.logo_header);
		actionBar.setTitle("");
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		FragmentPagerAdapter adapter = new IxmevelTabsAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(adapter);
		
		// A 15 px gap between pages, filled with the grey drawable while swiping.
		mViewPager.setPageMargin(15);
		mViewPager.setPageMarginDrawable(R.drawable.grey);
		
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		
		// Opens on the CV tab.
		mIndicator.setCurrentItem(0);
		
		
	}
	
	/**
	 * An inner class, so it can read the static tab arrays; it keeps the activity as the context
	 * for Fragment.instantiate.
	 */
	class IxmevelTabsAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	
	    private final Context mContext;

	    public IxmevelTabsAdapter(FragmentManager fm, FragmentActivity activity) {
	        super(fm);
	        mContext = activity;
	        
	    }
	
	
	
	    /**
	     * FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
	     * position yet, so each tab's fragment is created once and then reused; all are
	     * instantiated with no arguments.
	     */
	    @Override
	    public Fragment getItem(int position) {
	    	
	    	// Each position has its case, so any change to the tab count or order must keep this
	    	// switch matching TAB_TITLES.
	    	Fragment fragment = null;
	    	
	    	switch (position) {
        		case 0:
        			fragment = Fragment.instantiate(mContext, TabCV.FragmentCV.class.getName(), null);
        			break;
        		case 1:
        			fragment = Fragment.instantiate(mContext, FileManagerFragment.class.getName(), null);
        			break;
        		case 2:
        			fragment = Fragment.instantiate(mContext, TabCoverLetter.FragmentCoverLetter.class.getName(), null);
        			break;
        		case 3:
        			fragment = Fragment.instantiate(mContext, TabPassword.FragmentPassword.class.getName(), null);
        			break;
			}
	    	
	        return fragment;
	    }
	
	    @Override
	    public CharSequence getPageTitle(int position) {
	        return TAB_TITLES[position];
	    }

		@Override
		public int getIconResId(int index) {
			return TAB_ICONS[index];
		}
		
		@Override
	    public int getCount() {
	        return TAB_TITLES.length;
	    }
	
	}
	

	/**
	 * Only delegates; the pager's fragments are restored by the support FragmentManager, not by
	 * state saved here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.profile_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true except home, which returns false; unknown items go to the
		// superclass.
		boolean retVal = true;

		switch(item.getItemId()){

		case android.R.id.home:
			
			// Finishes 200 ms later, then swaps in the left-to-right exit animation.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ProfileActivity.this.finish();
					overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);	
				}
			}, 200);
			
			retVal = false;
			break;
		case R.id.menu_search:
			// Opens the search form 50 ms later with a right-to-left animation; this activity
			// stays open.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent searchIntent = new Intent(ProfileActivity.this, SearchFormActivity.class);
					startActivity(searchIntent);
					overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
				}
			}, 50);
			break;

		case R.id.menu_logout:
			// Logout happens only on confirm; cancel just closes the dialog.
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setTitle(R.string.alert_dialog_logout_title)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					logout();

				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { 
				}
			})
			.create().show();

			break;
		default:

			retVal = super.onOptionsItemSelected(item);
			break;
		}return retVal;
	}

	private void logout() {

		// Everything under Android/data/com.ixmevel on external storage is removed before the user
		// is logged out.
		File cahceFolder = new File( Environment.getExternalStorageDirectory()+"/Android/data/com.ixmevel/");
		deleteRecursive(cahceFolder);

		User.logout(this);
		// LoginActivity is started with no extras; its onCreate shows the form only when extras
		// are present.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	/**
	 * Depth first: children are deleted before their directory, because File.delete removes a
	 * directory only when it is empty. delete's boolean result is not checked, so a failed delete
	 * goes unreported.
	 */
	private void deleteRecursive(File fileOrDirectory){

		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back handling, so super is not called; the activity finishes after
		// 200 ms with the same animation as up.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ProfileActivity.this.finish();
				overridePendingTransition(R.anim.incoming_left_right, R.anim.outcoming_left_right);	
			}
		}, 200);
	}
}
