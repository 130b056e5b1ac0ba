/*
 * Drives the drawer activity IxmevelFragmentManager under Robolectric the way a user would. The
 * tests open the menu drawer, tap its entries, action bar items and dialog buttons, then check the
 * action bar title, the fragment on screen and the intents the activity starts. Each step runs on
 * the shared main looper. quiet lets requests settle before a screen is left, slide advances the
 * clock until the drawer animation reaches a state, and pick chains them so each tap lands on an
 * open drawer and comes back to a closed one. Server data and settings are put on JobPortalServer
 * before the activity is built, so its first requests already see them.
 */
package com.ixmevel.controllers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.AppTest;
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
import com.ixmevel.models.User;
import com.ixmevel.server.JobPortalServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {

    /**
     * The intent action the drawer activity is built with when a test skips the login screen.
     */
    private static final Intent DRAWER = new Intent("com.ixmevel.controllers.ITBCCFRAGMENTMANAGER");

    /**
     * Builds the activity through create, start and resume, then waits for its startup requests to
     * be answered, so each test starts from a settled home screen.
     */
    private static IxmevelFragmentManager drawer() {
        IxmevelFragmentManager drawer = Robolectric.buildActivity(IxmevelFragmentManager.class, DRAWER).setup().get();
        quiet();
        return drawer;
    }

    /**
     * Runs the looper until nothing has come in for half a second: the screen's requests are
     * answered, as a user waits for a screen before leaving it (a list answered after it has
     * gone would touch its missing view).
     */
    private static void quiet() {
        // calm counts idle checks in a row and drops back to 0 whenever work was pending. The loop
        // ends after 12 calm rounds of 50 ms of looper time, about half a second in which nothing
        // new arrived.
        for (int calm = 0; calm < 12; calm = shadowOf(getMainLooper()).isIdle() ? calm + 1 : 0) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // Real time, not looper time: work running outside the looper gets 40 ms to post its
            // result before the next idle check, or it would never be seen arriving.
            LockSupport.parkNanos(40_000_000);
        }
    }

    /** Runs the clock until the drawer has slid into the state. */
    private static void slide(IxmevelFragmentManager drawer, int state) {
        // Capped at 40 steps of 50 ms, two seconds of animation, so a drawer that never reaches
        // the state fails the assert below instead of looping forever.
        for (int i = 0; i < 40 && drawer.mMenuDrawer.getDrawerState() != state; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(state, drawer.mMenuDrawer.getDrawerState());
    }

    /** Opens the drawer, taps the entry and lets the drawer close, as a user does. */
    private static void pick(IxmevelFragmentManager drawer, int position) {
        drawer.mMenuDrawer.openMenu();
        slide(drawer, MenuDrawer.STATE_OPEN);
        ListView list = drawer.mList;
        // Rows outside the visible range have no child view yet, so the list is scrolled there and
        // laid out before the row is fetched.
        if (position > list.getLastVisiblePosition() || position < list.getFirstVisiblePosition()) {
            list.setSelection(position);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // getChildAt counts only the children on screen, hence the offset: with position 4 first
        // visible, position 9 is child 5.
        TextView row = (TextView) list.getChildAt(position - list.getFirstVisiblePosition());
        // Checks that the row on screen is the adapter's entry for that position, so the click
        // cannot land on a shifted row.
        assertEquals(entry(drawer, position), row.getText().toString());
        // The position doubles as the item id.
        list.performItemClick(row, position, position);
        // Waits for the drawer to close before quiet, so the chosen screen's requests are answered
        // while it is the one shown.
        slide(drawer, MenuDrawer.STATE_CLOSED);
        quiet();
    }

    private static void tap(int button) {
        // Always the newest dialog, so the dialog under test must be the latest one shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Running the looper lets the button's handler finish its work, such as finishing the
        // activity, before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The views on screen that show just the text. */
    private static ArrayList<View> withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view containing the text, ignoring case, so the next line
        // keeps only exact matches.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        return found;
    }

    /** Taps the action bar's item as a user does; the code starts its screen 50 ms later. */
    private static void tapAction(Activity activity, int title) {
        ArrayList<View> items = withText(activity, activity.getString(title));
        // Exactly one match is required, so an item shown twice or missing fails here.
        assertEquals(1, items.size());
        items.get(0).performClick();
        // Twice the 50 ms delay, so the delayed start has already run when the caller reads the
        // next started activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String entry(IxmevelFragmentManager drawer, int position) {
        // Asks the adapter for a fresh row instead of reading the list's child, so it works for
        // positions scrolled off screen.
        return ((TextView) drawer.mAdapter.getView(position, null, drawer.mList)).getText().toString();
    }

    /** The fragment on screen, which is the one under the action bar's title. */
    private static Fragment shown(IxmevelFragmentManager drawer) {
        // Fragments are tagged with their title, so the current action bar title names the
        // fragment to look up. The assert fails if that fragment is not visible.
        Fragment shown = drawer.getSupportFragmentManager().findFragmentByTag(drawer.getSupportActionBar().getTitle().toString());
        assertTrue(shown.isVisible());
        return shown;
    }

    private static void opens(IxmevelFragmentManager drawer, int position, String title, Class<?> screen) {
        // Picks the entry, then checks both the new title and the class of the fragment behind it.
        pick(drawer, position);
        assertEquals(title, drawer.getSupportActionBar().getTitle().toString());
        assertEquals(screen, shown(drawer).getClass());
    }

    @Test
    public void theStartLeadsAGuestToHomeWithTheCompanies() {
        // Resolves the launcher activity the way a home screen would, then follows the intent the
        // login screen starts.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(LoginActivity.class.getName(), name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // As a guest, the login screen finishes at once and forwards to the drawer, which is built
        // from that forwarded intent.
        assertTrue(login.isFinishing());
        IxmevelFragmentManager drawer = Robolectric.buildActivity(IxmevelFragmentManager.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        HomeFragment home = (HomeFragment) shown(drawer);
        assertEquals("Home", drawer.getSupportActionBar().getTitle().toString());
        HomeFragment.IxmevelTabsAdapter tabs = (HomeFragment.IxmevelTabsAdapter) home.mViewPager.getAdapter();
        ListFragment companies = tabs.mCompanyListFragment;
        // The company list loads asynchronously; the test waits until it holds ten rows.
        waitFor(() -> companies.getListAdapter() != null && companies.getListAdapter().getCount() == 10);
        assertEquals("Larch Valley Engineering", VacancyTest.row(companies.getListView(), 0, R.id.companyName));
        // A guest's drawer has nine entries, 0 to 8, and the last is Log In.
        assertEquals(9, drawer.mAdapter.getCount());
        assertEquals("Log In", entry(drawer, 8));
    }

    /**
     * Hosts the password fragment alone in a bare activity, fills both fields and submits. It
     * waits for a toast and returns that toast's text.
     */
    private static String changePassword(String oldPassword, String newPassword) {
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TabPassword.FragmentPassword()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ((EditText) host.findViewById(R.id.oldPassword)).setText(oldPassword);
        ((EditText) host.findViewById(R.id.newPassword)).setText(newPassword);
        host.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // By the time the answer's toast appears, the latest dialog must be closed again.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changedPasswordIsTheOneToLogInWith() {
        logIn("ana@mail.example", "secret1");
        assertEquals("Password changed", changePassword("secret1", "secret9"));

        // Logs out, then logs in again on the form opened from home using the new password. The
        // logged-in email shows the server accepted it.
        User.logout(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_from_home", true);
        logInOn(intent, "ana@mail.example", "secret9");
        assertEquals("ana@mail.example", User.getLoggedInUser(RuntimeEnvironment.getApplication()).email);
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() {
        logIn("ana@mail.example", "secret1");
        assertEquals("Wrong old password", changePassword("secret2", "secret9"));
    }

    @Test
    public void aNewerVersionAtTheStartPromptsAndDownloadsTheUpdate() {
        // Raised before the activity is built, so the update check that runs at startup already
        // finds a newer version.
        JobPortalServer.content().getAsJsonObject("app").addProperty("version", "1.1");
        IxmevelFragmentManager drawer = Robolectric.buildActivity(IxmevelFragmentManager.class, DRAWER).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drawer.getString(R.string.ask_update_app), shadowOf(prompt).getMessage().toString());

        // The positive button queues the update download; the first DownloadManager request holds
        // its URI.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        DownloadManager downloads = (DownloadManager) drawer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://careers.example/download/ixmevel-1.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void theCurrentVersionShowsNothingAtTheStartAndIsTheLatestWhenAsked() {
        IxmevelFragmentManager drawer = drawer();
        // With the server's version unchanged, startup shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Run by hand with false, the check reports the current version in a dialog, which the
        // startup check does not do.
        new AppUpdate(drawer).checkAppUpdate(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(drawer.getString(R.string.your_application_is_the_latest_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void guestEntriesOpenTheirScreensAndTracerStudyTheBrowser() {
        IxmevelFragmentManager drawer = drawer();
        opens(drawer, 1, "All Vacancies", TabVacancy.VacancyListFragment.class);
        opens(drawer, 2, "Announcement", TabAnnouncement.AnnouncementListFragment.class);
        opens(drawer, 3, "Event", TabEvent.EventListFragment.class);
        opens(drawer, 4, "News", TabNews.NewsListFragment.class);
        opens(drawer, 5, "Career Days", CareerDaysFragment.class);
        opens(drawer, 7, "About Us", AboutUsFragment.class);
        opens(drawer, 0, "Home", HomeFragment.class);

        pick(drawer, 6);
        Intent browser = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://careers.example/tracerstudy/", browser.getDataString());
        assertEquals(HomeFragment.class, shown(drawer).getClass());
    }

    @Test
    public void aUsersEntriesOpenTheirScreensBelowTheHeader() {
        // Once logged in, entry 8 becomes the disabled User Menu header, so the user's own entries
        // start at 9.
        logIn("ana@mail.example", "secret1");
        IxmevelFragmentManager drawer = drawer();
        assertEquals("User Menu", entry(drawer, 8));
        assertFalse(drawer.mAdapter.isEnabled(8));
        opens(drawer, 9, "Curriculum Vitae", TabCV.FragmentCV.class);
        opens(drawer, 10, "Cover Letter", TabCoverLetter.FragmentCoverLetter.class);
        opens(drawer, 11, "File Manager", FileManagerFragment.class);
        opens(drawer, 12, "Change Password", TabPassword.FragmentPassword.class);
    }

    @Test
    public void backStepsToHomeThenAsksBeforeExitAndMenuTogglesTheDrawer() {
        IxmevelFragmentManager drawer = drawer();
        opens(drawer, 4, "News", TabNews.NewsListFragment.class);
        // Back from a non-home screen returns to Home without a dialog; only a second back, on
        // Home, asks before exiting.
        drawer.onBackPressed();
        quiet();
        assertEquals("Home", drawer.getSupportActionBar().getTitle().toString());
        assertEquals(HomeFragment.class, shown(drawer).getClass());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        drawer.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(drawer.getString(R.string.are_you_sure_you_want_to_exit), shadowOf(exit).getMessage().toString());
        // Declining keeps the activity open.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(drawer.isFinishing());

        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        // The menu key is handled (true) and opens the drawer; a second press closes it.
        assertTrue(drawer.onKeyUp(KeyEvent.KEYCODE_MENU, menu));
        slide(drawer, MenuDrawer.STATE_OPEN);
        drawer.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
        slide(drawer, MenuDrawer.STATE_CLOSED);
        drawer.onBackPressed();
        // Confirming the exit dialog finishes the activity.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(drawer.isFinishing());
    }

    /** Logs in on the form as a user types it; the form finishes once the server accepts. */
    private static void logInOn(Intent form, String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        EditText field = (EditText) login.findViewById(R.id.password);
        field.setText(password);
        // Gives the password field focus, as typing into it would.
        shadowOf(login).setCurrentFocus(field);
        login.findViewById(R.id.loginBtn).performClick();
        // The form only finishes after the server accepts the login, so returning means the user
        // is logged in.
        waitFor(login::isFinishing);
    }

    @Test
    public void logInFromTheDrawerBringsBackTheDrawerWithTheUserMenu() {
        // The user is registered but not logged in, so the drawer starts with the guest menu and
        // entry 8 is Log In.
        JobPortalServer.registerUser("Ana", "ana@mail.example", "secret1");
        ActivityController<IxmevelFragmentManager> controller = Robolectric.buildActivity(IxmevelFragmentManager.class, DRAWER).setup();
        pick(controller.get(), 8);
        Intent form = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), form.getComponent().getClassName());
        // The extra tells the form it was opened from the drawer.
        assertTrue(form.getBooleanExtra("is_from_home", false));

        logInOn(form, "ana@mail.example", "secret1");
        // A successful login from the drawer sets the refresh flag that the drawer reads on
        // resume.
        assertTrue(Appconfig.needToRefresh);
        // On resume with the flag set, the drawer finishes and starts a fresh copy of itself,
        // built below from that intent.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        IxmevelFragmentManager drawer = Robolectric.buildActivity(IxmevelFragmentManager.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        assertEquals("User Menu", entry(drawer, 8));
        assertEquals("Log Out", entry(drawer, 13));
    }

    @Test
    public void searchOpensTheSearchFormFromHomeVacanciesAndAnnouncements() {
        IxmevelFragmentManager drawer = drawer();
        // Home, All Vacancies and Announcement each offer the search item. Event, at 3, has none.
        for (int position = 0; position <= 2; position++) {
            pick(drawer, position);
            tapAction(drawer, R.string.menu_search);
            assertEquals(SearchFormActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        }
        pick(drawer, 3);
        assertTrue(withText(drawer, drawer.getString(R.string.menu_search)).isEmpty());
    }

    @Test
    public void coverLetterAndFileManagerItemsOpenTheirFormsAndTheListsRefresh() {
        // The list starts empty. Creating a letter starts the editor for a result, and an OK
        // result makes the list reload from the server.
        int user = logIn("ana@mail.example", "secret1");
        IxmevelFragmentManager drawer = drawer();
        opens(drawer, 10, "Cover Letter", TabCoverLetter.FragmentCoverLetter.class);
        View empty = drawer.findViewById(R.id.emptyCoverLetterStage);
        waitFor(empty::isShown);
        tapAction(drawer, R.string.menu_create_cover_letter);
        ShadowActivity.IntentForResult editor = shadowOf(drawer).getNextStartedActivityForResult();
        assertEquals(CoverLetterEdit.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(213, editor.requestCode);
        // Puts on the server what the editor would have saved, so the reload after RESULT_OK has a
        // letter to show.
        JobPortalServer.addCoverLetter(user, "To Acme", "<p>Dear Acme</p>");
        shadowOf(drawer).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        ListView letters = (ListView) drawer.findViewById(R.id.listCoverLetter);
        waitFor(() -> letters.isShown() && letters.getAdapter().getCount() == 1);
        assertEquals("To Acme", letters.getAdapter().getItem(0));

        opens(drawer, 11, "File Manager", FileManagerFragment.class);
        tapAction(drawer, R.string.menu_upload_file);
        ShadowActivity.IntentForResult upload = shadowOf(drawer).getNextStartedActivityForResult();
        assertEquals(FileManagerAddActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals(34, upload.requestCode);
        // Before the upload result arrives, the list must not show the file yet.
        assertTrue(withText(drawer, "Transcript").isEmpty());
        JobPortalServer.addFile(user, 2, "Transcript", "%PDF-1.4\n".getBytes());
        shadowOf(drawer).receiveResult(upload.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> withText(drawer, "Transcript").size() == 1);
    }

    @Test
    public void logOutAfterConfirmingDropsTheDatabaseAndLeavesAGuest() {
        logIn("ana@mail.example", "secret1");
        IxmevelFragmentManager drawer = drawer();
        pick(drawer, 13);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertFalse(drawer.getDatabasePath("ixmevel_lite.db").exists());
        assertEquals(-1, Appconfig.AUTH_USER_ID);
        assertTrue(drawer.isFinishing());

        // The login screen then forwards the guest on to a new drawer that shows the guest menu.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
        IxmevelFragmentManager guest = Robolectric.buildActivity(IxmevelFragmentManager.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Log In", entry(guest, 8));
    }

    /**
     * Opens the File Manager from the drawer, picks View on the file and lets the download
     * finish as DownloadManager does: it writes the file and announces its download id.
     */
    private static void viewFile(IxmevelFragmentManager drawer, String title, String file, long download) throws Exception {
        // Opens the File Manager and waits for the file's row before tapping it.
        opens(drawer, 11, "File Manager", FileManagerFragment.class);
        waitFor(() -> withText(drawer, title).size() == 1);
        ((View) withText(drawer, title).get(0).getParent().getParent()).performClick();
        // Item 0 of the row's action dialog is View, which queues the download.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        Files.write(Paths.get(file), "%PDF-1.4\n".getBytes());
        // The id must match the one the screen's request got; in these tests ids count up from 0
        // in the order requests are queued.
        drawer.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    @Config(shadows = FileManagerTest.LegacyStorageRequest.class)
    public void aFinishedDownloadOpensJustWhatItsScreenAskedFor() throws Exception {
        // Two files are set up, each downloaded on a different File Manager screen. A Career Days
        // ticket download follows, and each completion broadcast must open only what its own
        // screen asked for.
        int user = logIn("ana@mail.example", "secret1");
        int transcript = JobPortalServer.addFile(user, 2, "Transcript", "%PDF-1.4\n".getBytes());
        int diploma = JobPortalServer.addFile(user, 2, "Diploma", "%PDF-1.4\n".getBytes());
        IxmevelFragmentManager drawer = drawer();
        String transcriptFile = Appconfig.FILE_MANAGER_PATH_VISIBLE + user + "-" + transcript + ".pdf";
        viewFile(drawer, "Transcript", transcriptFile, 0);
        assertEquals(transcriptFile, shadowOf(drawer).getNextStartedActivity().getData().getPath());

        // Leaves File Manager for Cover Letter, so the next viewFile runs on a newly opened File
        // Manager screen.
        pick(drawer, 10);
        String diplomaFile = Appconfig.FILE_MANAGER_PATH_VISIBLE + user + "-" + diploma + ".pdf";
        viewFile(drawer, "Diploma", diplomaFile, 1);
        assertEquals(diplomaFile, shadowOf(drawer).getNextStartedActivity().getData().getPath());
        // Exactly one viewer starts for this broadcast, even though an earlier File Manager screen
        // had been shown.
        assertNull(shadowOf(drawer).getNextStartedActivity());

        opens(drawer, 5, "Career Days", CareerDaysFragment.class);
        // Career Days is opened, left for Home and opened again, so the ticket is tapped on a
        // second Career Days screen.
        pick(drawer, 0);
        opens(drawer, 5, "Career Days", CareerDaysFragment.class);
        View ticket = drawer.findViewById(R.id.btn_tiket);
        // The ticket button gets its listener after the screen appears, so it is tapped only once
        // it has one.
        waitFor(ticket::hasOnClickListeners);
        ticket.performClick();
        settle();
        drawer.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L));
        shadowOf(getMainLooper()).idle();
        // The ticket's download opens the system downloads list, not a file viewer, and nothing
        // else starts.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(drawer).getNextStartedActivity().getAction());
        assertNull(shadowOf(drawer).getNextStartedActivity());

        // A File Manager opened after all this still opens its own download, with the next id.
        viewFile(drawer, "Transcript", transcriptFile, 3);
        assertEquals(transcriptFile, shadowOf(drawer).getNextStartedActivity().getData().getPath());
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }
}
