/*
 * Checks the content screens: announcements, events, news, career days and about-us. Fragments are
 * hosted in a bare SherlockFragmentActivity, or the tab activities are built directly. Rows are
 * read by asking the adapter for a fresh view, taps return the intent of the screen they start,
 * and WebView content is read from the last HTML loaded into it. The tests cover paging, a failed
 * page and its loading row, failures and leaving before an answer, detaching during a request,
 * keyword search, an expired session, and the career day ticket.
 */
package com.ixmevel.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.controllers.tabs.TabAnnouncement;
import com.ixmevel.controllers.tabs.TabEvent;
import com.ixmevel.controllers.tabs.TabNews;
import com.ixmevel.server.JobPortalServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends AppTest {

    private static SherlockFragmentActivity host(Fragment fragment) {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Idling the main looper runs the commit, so the fragment's views exist before the caller
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListFragment listOf(SherlockFragmentActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Waits for the list to hold count rows (a loading row counts as one until its page arrives). */
    private static void waitForRows(ListFragment list, int count) {
        waitFor(() -> list.getListAdapter().getCount() == count);
    }

    /** Scrolls to the last row and lets the list lay itself out, which asks for the next page. */
    private static void scrollToEnd(ListFragment list) {
        // Selecting the last index and letting 100 ms of looper time pass gives the list a layout
        // pass with its last row in view.
        list.getListView().setSelection(list.getListAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String rowText(ListFragment list, int position, int id) {
        // A null convertView makes the adapter build a new row, so the text read is what the
        // adapter produces now, not what is on screen.
        View row = list.getListAdapter().getView(position, null, list.getListView());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the intent of the screen it starts. */
    private static Intent click(SherlockFragmentActivity activity, ListFragment list, int position) {
        ListView lv = list.getListView();
        // The row's position is also passed as its id. The return is null when the tap starts
        // nothing.
        lv.performItemClick(list.getListAdapter().getView(position, null, lv), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String html(WebView webView) {
        // Detail pages fill their WebViews with loadDataWithBaseURL, so the HTML is taken from the
        // last such call.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void announcementsPageAndOpen() {
        SherlockFragmentActivity activity = Robolectric.buildActivity(TabAnnouncement.class).setup().get();
        ListFragment list = listOf(activity);
        waitForRows(list, 10);
        assertEquals("SUMMER PROJECT PLACES", rowText(list, 0, R.id.titleAnnouncement));
        assertEquals("Cedar Ridge Finance", rowText(list, 0, R.id.companyName));
        assertEquals("20 Mar 2024", rowText(list, 0, R.id.dateAnnouncement));

        scrollToEnd(list);
        // The second page adds three announcements to the first ten. Row 12 is the last, and it
        // opens with selected_id 101.
        waitForRows(list, 13);
        assertEquals("GRADUATE PROGRAMME OPENS", rowText(list, 12, R.id.titleAnnouncement));

        Intent open = click(activity, list, 12);
        assertEquals(101, open.getIntExtra("selected_id", 0));
        AnnouncementActivity detail = Robolectric.buildActivity(AnnouncementActivity.class, open).setup().get();
        assertEquals("Graduate programme opens", text(detail, R.id.ann_tv_title));
        assertEquals("Larch Valley Engineering", text(detail, R.id.ann_tv_company_name));
        assertEquals("01 Feb 2024", text(detail, R.id.ann_tv_time));
        assertTrue(html((WebView) detail.findViewById(R.id.ann_wv_announcement_content)).contains("please bring an identity card"));
    }

    @Test
    public void aFailedPageOfAnnouncementsIsAskedForAgainAndItsLoadingRowIgnoresTaps() throws Exception {
        SherlockFragmentActivity activity = Robolectric.buildActivity(TabAnnouncement.class).setup().get();
        ListFragment list = listOf(activity);
        waitForRows(list, 10);
        networkDown();
        // Calling the scroll listener with first visible 9, one visible row and a total of 10
        // reports that the last row is in view while the network is down, which requests the next
        // page.
        AbsListView.OnScrollListener scroll = shadowOf(list.getListView()).getOnScrollListener();
        scroll.onScroll(list.getListView(), 9, 1, 10);
        // Row 10 is the loading row added for that request. Tapping it starts no screen.
        assertNull(click(activity, list, 10));
        settle();
        // The loading row goes, the user is told, and no new request follows until a scroll.
        assertEquals(10, list.getListAdapter().getCount());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.msg_connection_failed), ShadowToast.getTextOfLatestToast());
        JobPortalServer.start();
        // The touch-scroll state change comes before scrolling to the end again, and this time the
        // next page arrives, bringing the rows to 13.
        scroll.onScrollStateChanged(list.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scrollToEnd(list);
        waitForRows(list, 13);
    }

    @Test
    public void announcementsThatCantBeHadAreSaidAndLeavingBeforeTheAnswerIsQuiet() throws Exception {
        networkDown();
        SherlockFragmentActivity activity = Robolectric.buildActivity(TabAnnouncement.class).setup().get();
        // With the network down, the test waits until the list's parent container becomes visible,
        // then checks that the failure was toasted.
        waitFor(() -> ((View) listOf(activity).getListView().getParent()).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msg_connection_failed), ShadowToast.getTextOfLatestToast());

        JobPortalServer.start();
        // A second tab is taken through its whole lifecycle to destroy while a request is pending.
        // settle lets the answer arrive afterwards, and the test only requires that nothing fails.
        Robolectric.buildActivity(TabAnnouncement.class).setup().pause().stop().destroy();
        settle();
    }

    @Test
    public void eventsAnsweredWhileAnotherScreenIsShownAreThereOnReturn() {
        TabEvent.EventListFragment events = new TabEvent.EventListFragment();
        SherlockFragmentActivity activity;
        // The drawer detaches a screen it leaves; the answer comes while it is away.
        synchronized (JobPortalServer.class) {
            // Hosting and detaching both happen while the JobPortalServer.class monitor is held,
            // and executePendingTransactions completes the detach inside the block.
            activity = host(events);
            activity.getSupportFragmentManager().beginTransaction().detach(events).commit();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        settle();
        // Reattaching after settle must show the ten events received while the fragment was
        // detached.
        activity.getSupportFragmentManager().beginTransaction().attach(events).commit();
        waitForRows(events, 10);
        assertTrue(events.getListView().isShown());
    }

    @Test
    public void announcementKeywordsFromSearch() {
        TabAnnouncement.AnnouncementListFragment fragment = new TabAnnouncement.AnnouncementListFragment();
        // Keywords are set before the fragment is hosted, so its first request is already
        // filtered.
        fragment.setKeywords("interview");
        ListFragment list = listOf(host(fragment));
        waitForRows(list, 1);
        // settle after reaching one row confirms the count stays at one, with no further rows
        // added.
        settle();
        assertEquals(1, list.getListAdapter().getCount());
        assertEquals("INTERVIEW RESULTS", rowText(list, 0, R.id.titleAnnouncement));
    }

    @Test
    public void anExpiredSessionOnAListLogsOut() {
        logIn("eko@mail.example", "secret4");
        // A stale key makes the list request fail as unauthorised. The screen finishes, starts
        // LoginActivity and clears the stored key to an empty string.
        Appconfig.AUTH_API_KEY = "expired";
        SherlockFragmentActivity activity = Robolectric.buildActivity(TabAnnouncement.class).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Appconfig.AUTH_API_KEY);
    }

    @Test
    public void eventsListAndDetail() {
        SherlockFragmentActivity activity = host(new TabEvent.EventListFragment());
        ListFragment list = listOf(activity);
        waitForRows(list, 10);
        assertEquals("Research careers forum", rowText(list, 0, R.id.title));
        assertEquals("08 Jun 2024 to 10 Jun 2024", rowText(list, 0, R.id.date));
        assertEquals("East Auditorium", rowText(list, 0, R.id.place));

        Intent open = click(activity, list, 0);
        assertEquals(EventDetail.class.getName(), open.getComponent().getClassName());
        EventDetail detail = Robolectric.buildActivity(EventDetail.class, open).setup().get();
        assertEquals("Research careers forum", text(detail, R.id.title));
        // The detail writes month names in full, while the list row abbreviates them.
        assertEquals("08 June 2024 to 10 June 2024", text(detail, R.id.date));
        assertEquals("12:00 - 15:00", text(detail, R.id.time));
        assertEquals("East Auditorium", text(detail, R.id.place));
        assertEquals("Career Centre", text(detail, R.id.organizer));
        assertTrue(html((WebView) detail.findViewById(R.id.description)).contains("seats are limited"));
    }

    @Test
    public void newsFirstAndNextPage() {
        ListFragment list = listOf(host(new TabNews.NewsListFragment()));
        waitForRows(list, 10);
        assertEquals("Preparing for group discussions", rowText(list, 0, R.id.titleAnnouncement));
        assertEquals("Preparing for group discussions.", rowText(list, 0, R.id.lookingForValue));
        assertEquals("10 Mar 2024", rowText(list, 0, R.id.dateAnnouncement));

        scrollToEnd(list);
        waitForRows(list, 12);
        assertEquals("Record number of graduates hired", rowText(list, 11, R.id.titleAnnouncement));
    }

    @Test
    public void careerDaysGuestSeesTheWebButtonOnly() {
        SherlockFragmentActivity activity = host(new CareerDaysFragment());
        // A guest gets no ticket button, and the web button opens the career day page in a browser
        // through ACTION_VIEW.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_tiket).getVisibility());
        activity.findViewById(R.id.btn_web).performClick();
        settle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/titiankarir/", browser.getDataString());
    }

    @Test
    public void careerDaysTicketDownload() {
        int id = logIn("dina@mail.example", "secret5");
        SherlockFragmentActivity activity = host(new CareerDaysFragment());
        Button ticket = (Button) activity.findViewById(R.id.btn_tiket);
        // The ticket button only gets a click listener once the career day content has arrived, so
        // the wait is on hasOnClickListeners.
        waitFor(ticket::hasOnClickListeners);
        assertEquals("Career Day is open. Get your ticket below and show it at the entrance.", text(activity, R.id.content));

        ticket.performClick();
        settle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The ticket is queued with DownloadManager at a URL ending in the user's id, and exactly
        // one request is made.
        assertEquals("https://portal.example/titiankarir/ticket/" + id + ".pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // A download-complete broadcast makes the screen open the system downloads view.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void careerDaysTicketsOff() {
        logIn("dina@mail.example", "secret5");
        // The server's ticket flag is switched off before the fragment is hosted, so the button
        // ends up disabled with its text changed, and no click listener is attached.
        JobPortalServer.content().getAsJsonObject("ticket").addProperty("on", false);
        SherlockFragmentActivity activity = host(new CareerDaysFragment());
        Button ticket = (Button) activity.findViewById(R.id.btn_tiket);
        waitFor(() -> !ticket.isEnabled());
        assertEquals(activity.getString(R.string.print_ticket_disabled), ticket.getText().toString());
        assertTrue(text(activity, R.id.content).startsWith("There is no Career Day open now."));
        assertFalse(ticket.hasOnClickListeners());
    }

    @Test
    public void aboutUs() {
        SherlockFragmentActivity activity = host(new AboutUsFragment());
        // The title is filled asynchronously, so the test waits until it is no longer empty.
        waitFor(() -> !text(activity, R.id.article_title).isEmpty());
        assertEquals("About the Career Centre", text(activity, R.id.article_title));
        assertTrue(html((WebView) activity.findViewById(R.id.article_content)).contains("runs a career day twice a year"));
    }
}
