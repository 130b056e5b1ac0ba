/*
 * Runs the app's main screen: a left-side sliding drawer whose entries either swap a fragment into
 * the drawer's content container or start another screen, a web page or a logout prompt. Fragment
 * swaps are queued on one shared pending FragmentTransaction through attachFragment and
 * detachFragment. They are committed on first creation, once the drawer has fully closed, or when
 * Back returns to Home. mCurrentFragmentTag and mPosition together record the visible screen and
 * survive recreation through the saved Bundle. mPosition also picks the options menu, and the tag
 * sends child-activity results to the Cover Letter or File Manager fragment.
 */
package com.ixmevel.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.controllers.tabs.TabAnnouncement;
import com.ixmevel.controllers.tabs.TabCV;
import com.ixmevel.controllers.tabs.TabCoverLetter;
import com.ixmevel.controllers.tabs.TabEvent;
import com.ixmevel.controllers.tabs.TabNews;
import com.ixmevel.controllers.tabs.TabPassword;
import com.ixmevel.controllers.tabs.TabVacancy;
import com.ixmevel.helpers.AppUpdate;
import com.ixmevel.helpers.Item;
import com.ixmevel.models.User;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class IxmevelFragmentManager extends BaseFragmentManager {

    private static final String STATE_CURRENT_FRAGMENT = "net.simonvt.menudrawer.samples.FragmentSample";
    private static final String STATE_CURRENT_FRAGMENT_POSITION = "position";

    /**
     * Held here so the tag lookups in onActivityResult, the menu actions and Back all use the same
     * manager that the initial and restored fragments live in.
     */
    private FragmentManager mFragmentManager;
    /**
     * Pending transaction shared by every attach and detach; it is null when nothing is queued,
     * created lazily by ensureTransaction and reset by commitTransactions, so one drawer selection
     * becomes a single commit.
     */
    private FragmentTransaction mFragmentTransaction;

    /**
     * Title of the selected drawer item, also used as the fragment tag; the "Home", "Cover Letter"
     * and "File Manager" comparisons below only match if the item titles are spelled that way,
     * ignoring case.
     */
    private String mCurrentFragmentTag;

    /**
     * Index of the selected drawer item, starting at 0 for Home; it decides which options menu
     * onPrepareOptionsMenu inflates.
     */
    private int mPosition = 0;

    private ActionBar actionBar;

    private Activity thisActivity;

    private AppUpdate appUpdate;

    private User user;
    private boolean isLogin;

    private MenuItem refresh;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);

        thisActivity = this;


        // With nobody logged in the user is null, so reading apiKey throws; the catch swallows it
        // and the static Appconfig credentials keep whatever values they already had.
        user = User.getLoggedInUser(getApplicationContext());
        try{
        	Appconfig.AUTH_API_KEY = user.apiKey;
        	Appconfig.AUTH_USER_ID = user.userId;
        }catch(NullPointerException e){
        	
        }

        
        if(user == null){
        	isLogin = false;
        }
        
        Log.i("Is Login", " = "+ isLogin);
        

        mFragmentManager = getSupportFragmentManager();

        // On recreation the support FragmentManager brings back the added fragments itself, so
        // only the tag and position are restored here; adding Home again would stack a second
        // fragment.
        if(inState != null) {
            mCurrentFragmentTag = inState.getString(STATE_CURRENT_FRAGMENT);
            mPosition = inState.getInt(STATE_CURRENT_FRAGMENT_POSITION);

        } else {
        	
        	Log.i("TESTING", "TEST2");
        	
            // First launch: the first drawer item's title becomes the tag and HomeFragment is
            // added under it, committed at once because no drawer close will follow to commit it.
            mCurrentFragmentTag = ((Item) mAdapter.getItem(0)).mTitle;
            attachFragment(mMenuDrawer.getContentContainer().getId(),
                    Fragment.instantiate(this, HomeFragment.class.getName(), null), mCurrentFragmentTag);
            commitTransactions();
        }

        // The Up arrow set here makes taps on the app icon arrive as android.R.id.home, which
        // onOptionsItemSelected turns into a drawer toggle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A menu click only queues the swap and closes the drawer; committing when the state
        // reaches STATE_CLOSED makes the new fragment appear after the closing animation instead
        // of during it.
        mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (newState == MenuDrawer.STATE_CLOSED) {
                    commitTransactions();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {
            }

        });

        actionBar = getSupportActionBar();
        (appUpdate = new AppUpdate(this)).checkAppUpdate(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_CURRENT_FRAGMENT, mCurrentFragmentTag);
        outState.putInt(STATE_CURRENT_FRAGMENT_POSITION, mPosition);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("TESTING", "TEST1");
        
        // The fragment is found by the current tag, so a result is only handled if its screen is
        // still the one showing.
        if(this.mCurrentFragmentTag.equalsIgnoreCase("Cover Letter")){
            TabCoverLetter.FragmentCoverLetter fm = (TabCoverLetter.FragmentCoverLetter) mFragmentManager.findFragmentByTag(mCurrentFragmentTag);
            switch(requestCode){
                case TabCoverLetter.ADD_COVER_LETTER_ACTIVITY://Create Cover Letter
                    if(resultCode == RESULT_OK){
                        fm.refreshList();
                    }
                    break;
                case TabCoverLetter.PREVIEW_COVER_LETTER_ACTIVITY:
                    if(resultCode == RESULT_OK){
                        fm.refreshList();
                    }
                    break;
                case TabCoverLetter.EDIT_COVER_LETTER_ACTIVITY:
                    if(resultCode == RESULT_OK){
                        // A missing "isNew" extra counts as new, so the list is reloaded only
                        // after an existing letter was edited and its title changed; this case
                        // then falls into default, which just breaks.
                        boolean isNew = data.getBooleanExtra("isNew", true);
                        if(!isNew){
                            boolean isTitleChanged = data.getBooleanExtra("isTitleChanged", false);
                            if(isTitleChanged){
                                fm.refreshList();
                            }
                        }
                    }
                default:
                    break;
            }
        }
        else if(this.mCurrentFragmentTag.equalsIgnoreCase("File Manager")){
            FileManagerFragment fm = (FileManagerFragment) mFragmentManager.findFragmentByTag(mCurrentFragmentTag);
            // isInitFileManager is set to false by the upload menu action before it starts the add
            // screen, so a successful upload from that action reloads the list.
            if(resultCode == RESULT_OK && requestCode == FileManagerFragment.AFTER_ADD_FILE){
                if(!fm.isInitFileManager){
                    fm.refresh();
                }
            }
        }
    }

    @Override
    protected void onMenuItemClicked(int position, Item item) {
    	Log.i("TESTING", "TEST2");
        
    	// True for positions 6, 8 and every position from 13 up. For 7 the test gives 7 >= 6, but
    	// 7 is neither <= 6 nor >= 13 and is not 8, so 7 takes the fragment branch. Positions
    	// above 13 pass but match no inner case and only close the drawer.
    	if(position >= 6 && (position <= 6 || position >= 13) || (position == 8)){
            if(position == 6){//open tracer study
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://careers.example/tracerstudy/"));
                startActivity(browserIntent);
            }
            else if(position == 13){//logout

                // Only the positive button logs out; it opens LoginActivity and finishes this
                // activity so Back cannot return to the signed-in screen.
                new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.alert_dialog_logout_title)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        User.logout(thisActivity);
                        startActivity(new Intent(thisActivity, LoginActivity.class));
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create()
                .show();

            }
            else if(position == 8){//login
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("is_from_home", true);
                startActivity(intent);
            }
        }
        else {

            // Choosing the screen already shown changes nothing apart from closing the drawer and
            // rebuilding the menu below.
            if (mPosition != position) {
                mPosition = position;


                // The old fragment is detached rather than removed, and like the attach below it
                // is only queued; the listener commits both when the drawer reaches STATE_CLOSED.
                if (mCurrentFragmentTag != null) {
                    detachFragment(getFragment(mCurrentFragmentTag));
                }

                actionBar.setTitle(item.mTitle);

                mCurrentFragmentTag = item.mTitle;
                // Each case builds a fresh instance with Fragment.instantiate and adds it under
                // the item title; positions 6, 8 and 13 never reach this switch because the branch
                // above takes them.
                switch (position) {
                    case 0:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, HomeFragment.class.getName(), null), item.mTitle);
                        break;
                    case 1:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, TabVacancy.VacancyListFragment.class.getName(), null), item.mTitle);
                        break;
                    case 2:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, TabAnnouncement.AnnouncementListFragment.class.getName(), null), item.mTitle);
                        break;
                    case 3:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, TabEvent.EventListFragment.class.getName(), null), item.mTitle);
                        break;
                    case 4:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, TabNews.NewsListFragment.class.getName(), null), item.mTitle);
                        break;
                    case 5:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, CareerDaysFragment.class.getName(), null), item.mTitle);
                        break;

                    case 7:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, AboutUsFragment.class.getName(), null), item.mTitle);
                        break;
                    case 9:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, TabCV.FragmentCV.class.getName(), null), item.mTitle);
                        break;
                    case 10:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, TabCoverLetter.FragmentCoverLetter.class.getName(), null), item.mTitle);
                        break;
                    case 11:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, FileManagerFragment.class.getName(), null), item.mTitle);
                        break;
                    case 12:
                        attachFragment(mMenuDrawer.getContentContainer().getId(),
                                Fragment.instantiate(this, TabPassword.FragmentPassword.class.getName(), null), item.mTitle);
                        break;
                    default:
                        break;

                }

            }
        }
        // Closing the drawer is what leads to the commit through the state listener;
        // invalidateOptionsMenu makes onPrepareOptionsMenu rebuild the menu for the new mPosition.
        mMenuDrawer.closeMenu();
        invalidateOptionsMenu();
    }

    @Override
    protected int getDragMode() {
        // The drawer can be dragged open from anywhere in the window, not just from the screen
        // edge.
        return MenuDrawer.MENU_DRAG_WINDOW;
    }

    @Override
    protected Position getDrawerPosition() {
        return Position.LEFT;
    }

    /**
     * Several attach and detach calls share the one transaction, and every swap gets a fade
     * because the transition is set only here, when the transaction is created.
     */
    protected FragmentTransaction ensureTransaction() {
        if (mFragmentTransaction == null) {
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        return mFragmentTransaction;
    }

    private Fragment getFragment(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    /**
     * A detached fragment is re-attached and an unadded one is added to the given container under
     * the tag; a fragment that is already attached, or a null one, queues nothing.
     */
    protected void attachFragment(int layout, Fragment f, String tag) {
        if (f != null) {
            if (f.isDetached()) {
                ensureTransaction();
                mFragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                mFragmentTransaction.add(layout, f, tag);
            }
        }
    }

    /**
     * A null fragment, as getFragment returns for an unknown tag, or one already detached queues
     * nothing.
     */
    protected void detachFragment(Fragment f) {
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            mFragmentTransaction.detach(f);
        }
    }

    /**
     * Nothing is committed when no transaction exists or it holds no operations; clearing the
     * field afterwards makes the next attach or detach start a new transaction.
     */
    protected void commitTransactions() {
        if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
            mFragmentTransaction.commit();
            mFragmentTransaction = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mMenuDrawer.toggleMenu();
                return true;
            case R.id.menu_create_cover_letter:
                Log.i("TESTING", "TEST5");

                //Create new CoverLetter
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent clEditIntent = new Intent(IxmevelFragmentManager.this, CoverLetterEdit.class);
                        // An id of -1 with "isNew" true asks the editor to create a letter; its
                        // result comes back as ADD_COVER_LETTER_ACTIVITY and reloads the list in
                        // onActivityResult.
                        clEditIntent.putExtra("selectedID", -1);
                        clEditIntent.putExtra("isNew", true);
                        startActivityForResult(clEditIntent, TabCoverLetter.ADD_COVER_LETTER_ACTIVITY);
                        overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
                    }
                }, 50);

                return false;
            case R.id.menu_upload_file:

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(IxmevelFragmentManager.this, FileManagerAddActivity.class);
                        // The current fragment is cast to FileManagerFragment because this item
                        // only comes from the file manager menu, which is inflated only at
                        // position 11.
                        FileManagerFragment fm = (FileManagerFragment) mFragmentManager.findFragmentByTag(mCurrentFragmentTag);
                        fm.isInitFileManager = false;
                        startActivityForResult(mainIntent, FileManagerFragment.AFTER_ADD_FILE);
                        overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);
                    }
                }, 50);


                return false;
            case R.id.menu_search:
                //Search
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        Intent searchIntent = new Intent(IxmevelFragmentManager.this, SearchFormActivity.class);
                        startActivity(searchIntent);
                        overridePendingTransition(R.anim.incoming_right_left, R.anim.outcoming_right_left);

                    }
                }, 50);




                // Unlike the two actions above, search leaves the switch and returns true.
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }

    @Override
    public void onBackPressed() {
        // With the drawer closed or closing, Back on Home asks whether to exit and on any other
        // screen goes back to Home; with the drawer open or opening it asks whether to exit.
        final int drawerState = mMenuDrawer.getDrawerState();
        if (drawerState == MenuDrawer.STATE_CLOSED
                || drawerState == MenuDrawer.STATE_CLOSING) {
            if(mCurrentFragmentTag.equalsIgnoreCase("Home")){
                showExitAlert();
            }
            else{
                if (mCurrentFragmentTag != null) {
                    detachFragment(getFragment(mCurrentFragmentTag));
                }

                actionBar.setTitle("Home");
                mCurrentFragmentTag = "Home";
                mPosition = 0;
                // Committed immediately because no drawer close follows this path; mPosition is
                // reset to 0 first so the rebuilt menu is the Home one.
                attachFragment(mMenuDrawer.getContentContainer().getId(),
                        Fragment.instantiate(this, HomeFragment.class.getName(), null), "Home");
                commitTransactions();
                invalidateOptionsMenu();

            }
        }
        else{
            showExitAlert();
        }
    }

    /**
     * "Yes" finishes the activity, and "No" or cancelling (allowed by setCancelable) just
     * dismisses the dialog.
     */
    private void showExitAlert(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.exit_ixmevel_title));
        dialogBuilder.setMessage(getString(R.string.are_you_sure_you_want_to_exit));

        dialogBuilder.setPositiveButton(getResources().getText(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });


        dialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setCancelable(true);

        AlertDialog bpAlertDialog = dialogBuilder.create();
        bpAlertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The menu is rebuilt from mPosition every time it is invalidated, which onMenuItemClicked
     * does after each selection and Back after its step to Home; positions without a case get an
     * empty menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first is needed because this runs on every invalidation, and inflating into the
        // old menu would repeat the items; Home, vacancy and announcement share home_menu.
        menu.clear();
        switch(mPosition){
            case 0://home
                getSupportMenuInflater().inflate(R.menu.home_menu, menu);
                break;
            case 1://vacancy
                getSupportMenuInflater().inflate(R.menu.home_menu, menu);
                break;
            case 2://announcement
                getSupportMenuInflater().inflate(R.menu.home_menu, menu);
                break;
            case 3:
                break;
            case 10://cover letter
                Log.i("TESTING", "TEST7");
                getSupportMenuInflater().inflate(R.menu.cover_letter_menu, menu);
                break;
            case 11://file manager
                getSupportMenuInflater().inflate(R.menu.file_manager_menu, menu);
                break;
            default:

        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void refreshList(){
        switch(this.mPosition){
            case 0://home
                HomeFragment fm = (HomeFragment) mFragmentManager.findFragmentByTag(mCurrentFragmentTag);
                int currentID = fm.mViewPager.getCurrentItem();
                switch (currentID){
                    case 0:
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // MENU key toggles the drawer
            if(!mMenuDrawer.isMenuVisible()){
                mMenuDrawer.openMenu();
            }else{
                mMenuDrawer.closeMenu();
            }
            // Returning true consumes the MENU key so the base class does not handle it as well.
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The flag is cleared before restarting, or the new instance would restart again in its
        // own onResume. The activity registered for this action is started and this one finishes,
        // so the screen is rebuilt from the start.
        if(Appconfig.needToRefresh){
            Appconfig.needToRefresh = false;
            startActivity(new Intent("com.ixmevel.controllers.ITBCCFRAGMENTMANAGER"));
            finish();
        }
    }
}
