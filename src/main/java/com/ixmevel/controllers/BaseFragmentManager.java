/*
 * Base activity for screens that share a side menu drawer and a common action bar. onCreate
 * attaches an overlay MenuDrawer and builds the menu rows from the login state. It wires a
 * ListView to a MenuAdapter and configures the action bar with the logo and a "Home" title. A row
 * click records the position, marks the row active in both the drawer and the adapter, and hands
 * the row to the abstract onMenuItemClicked. Subclasses also supply getDragMode and
 * getDrawerPosition, and the active position survives recreation through the saved-state bundle.
 */
package com.ixmevel.controllers;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.R;
import com.ixmevel.helpers.Category;
import com.ixmevel.helpers.Item;
import com.ixmevel.helpers.MenuAdapter;
import com.ixmevel.models.User;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Abstract base activity with the shared basic behavior:
 *  - Side Menu List
 *  - action bar setup
 *
 */
public abstract class BaseFragmentManager extends SherlockFragmentActivity implements MenuAdapter.MenuListener {
	
	/**
	 * Labels for drawer rows, used when the menu Items are built in onCreate; "Tracer Study", "Log
	 * In" and "Log Out" use literal strings instead.
	 */
	public static final String MENU_ITEM_HOME = "Home";
	public static final String MENU_ITEM_ALL_VACANCIES = "All Vacancies";
	public static final String MENU_ITEM_ANNOUNCEMENT = "Announcement";
	public static final String MENU_ITEM_EVENT = "Event";
	public static final String MENU_ITEM_NEWS = "News";
	public static final String MENU_ITEM_CAREER_DAYS = "Career Days";
	public static final String MENU_ITEM_ABOUT_US = "About Us";
	public static final String MENU_ITEM_CV = "Curriculum Vitae";
	public static final String MENU_ITEM_COVER_LETTER = "Cover Letter";
	public static final String MENU_ITEM_FILE_MANAGER = "File Manager";
	public static final String MENU_ITEM_CHANGE_PASSWORD = "Change Password";
	public static final String MENU_ITEM_UPDATE_APPLICATION = "App. Update";

	/**
	 * Bundle key under which onSaveInstanceState stores mActivePosition and onCreate reads it
	 * back.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.LeftDrawerSample.activePosition";

	protected MenuDrawer mMenuDrawer;

	protected MenuAdapter mAdapter;
	protected ListView mList;

	/**
	 * Row index into the adapter's list, counting the "User Menu" category row when it is present.
	 */
	private int mActivePosition = 0;

	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		// This is restored before the adapter is created, so setActivePosition receives the saved
		// row rather than 0.
		if (inState != null)
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);

		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
		// isLogin stays true unless getLoggedInUser returns null; the User built on the line
		// before is replaced straight away.
		boolean isLogin = true;
		User user = new User();
		user = User.getLoggedInUser(getApplicationContext());
		if(user == null){
			Log.i("isUser", "NULL");
			isLogin = false;
		}
		// Row positions depend on login state. Logged out there are 9 rows, with "Log In" at 8.
		// Logged in there are 14 rows: the category at 8, "Curriculum Vitae" at 9 and "Log Out" at
		// 13.
		List<Object> items = new ArrayList<Object>();
		items.add(new Item(MENU_ITEM_HOME, R.drawable.home));
		items.add(new Item(MENU_ITEM_ALL_VACANCIES, R.drawable.vacancies));
		items.add(new Item(MENU_ITEM_ANNOUNCEMENT, R.drawable.ann));
		items.add(new Item(MENU_ITEM_EVENT, R.drawable.event));
		items.add(new Item(MENU_ITEM_NEWS, R.drawable.news));
		items.add(new Item(MENU_ITEM_CAREER_DAYS, R.drawable.career_day));
		items.add(new Item("Tracer Study", R.drawable.tracer_study));
		items.add(new Item(MENU_ITEM_ABOUT_US, R.drawable.about_us));
		if(!isLogin){
			items.add(new Item("Log In", R.drawable.log_out));
		}
		
		if(isLogin){
			items.add(new Category("User Menu"));
			items.add(new Item(MENU_ITEM_CV, R.drawable.curriculum_vitae));
			items.add(new Item(MENU_ITEM_COVER_LETTER, R.drawable.cover_letter));
			items.add(new Item(MENU_ITEM_FILE_MANAGER, R.drawable.file_manager));
			items.add(new Item(MENU_ITEM_CHANGE_PASSWORD, R.drawable.change_password));
			items.add(new Item("Log Out", R.drawable.log_out));
		}

		mList = new ListView(this);
		mAdapter = new MenuAdapter(this, items);
		// Registering this activity as the listener is what lets the adapter call
		// onActiveViewChanged.
		mAdapter.setListener(this);
		mAdapter.setActivePosition(mActivePosition);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mItemClickListener);

		mMenuDrawer.setMenuView(mList);
		mMenuDrawer.setDropShadowEnabled(false);
		mMenuDrawer.setSlideDrawable(R.drawable.ic_drawer);
		mMenuDrawer.setDrawerIndicatorEnabled(true);
		
		
		
		// init menu bar
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.itb_career_center_logo);
        actionBar.setTitle("Home");
       
        ImageView upView = (ImageView) findViewById(android.R.id.home);
        // The home icon padding is applied only on API 14 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	upView.setPadding(6, 0, 12, 0); 
        	
        }

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is stored first so that a later onActiveViewChanged or
			// onSaveInstanceState uses the new row.
			mActivePosition = position;
			mMenuDrawer.setActiveView(view, position);
			mAdapter.setActivePosition(position);
			// The row object is cast to Item before subclasses receive it together with its
			// position.
			onMenuItemClicked(position, (Item) mAdapter.getItem(position));
		}
	};

	@Override
	public void onActiveViewChanged(View v) {
		// When the adapter reports a new view for the active row, the drawer's active indicator is
		// moved onto that view.
		mMenuDrawer.setActiveView(v, mActivePosition);
	}

	/**
	 * Subclasses react here to a drawer row being chosen, receiving its position and Item.
	 */
	abstract protected void onMenuItemClicked(int position, Item item);

	abstract protected int getDragMode();

	abstract protected Position getDrawerPosition();

}
