/*
 * Checks the job-list tabs: the experienced and internship fragments, the full vacancy list in
 * TabVacancy, and the behaviour when the network or the session fails. host() adds a list fragment
 * to a bare activity and waits for its first page. scrollToEnd() moves the selection to the last
 * row and waits for the list to grow. click() performs an item click and returns the Intent the
 * hosting activity starts, and detail screens are then built from those Intents. row() is also
 * imported by HomeTest and SearchTest to read the text of a row.
 */
package com.ixmevel.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabExperienced;
import com.ixmevel.controllers.tabs.TabInternship;
import com.ixmevel.controllers.tabs.TabVacancy;
import com.ixmevel.models.User;
import com.ixmevel.server.JobPortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VacancyTest extends AppTest {

    /** The text of a view in a list row, as the adapter draws it. */
    static String row(ListView list, int position, int id) {
        // getView gets a null convertView, so the adapter must produce a view for the asked
        // position whether or not it is on screen. This lets tests read rows such as 11 that were
        // never scrolled into view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Scrolls to the last row and waits for the next page to replace the loading row. */
    static void scrollToEnd(ListView list, int expectedCount) {
        // The adapter is taken before the selection, so the wait watches that same adapter grow,
        // for example from 10 rows to 20.
        ListAdapter adapter = list.getAdapter();
        list.setSelection(adapter.getCount() - 1);
        waitFor(() -> adapter.getCount() == expectedCount);
    }

    /** Hosts the fragment the way TabVacancy hosts its list, and waits for its first page. */
    static ListView host(ListFragment fragment, int expectedCount) {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // commit() only queues the transaction. The null check covers the time before the fragment
        // has set its adapter.
        waitFor(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == expectedCount);
        return fragment.getListView();
    }

    /** Clicks a row and returns what the host starts, after the list's short delay. */
    static Intent click(ListView list, int position) {
        // The row view, position and id are all taken from position, so the item-click listener
        // gets a consistent row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // settle() lets the list's delay pass before the started activity is read.
        settle();
        // The list's context is the hosting activity, so the Intent is taken from that activity's
        // shadow.
        return shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void browseExperiencedVacanciesAndInternships() {
        ListView experienced = host(new TabExperienced.ExperiencedListFragment(), 10);
        assertEquals("SENIOR GRID ENGINEER", row(experienced, 0, R.id.jobPosition));
        // The experienced list holds twelve rows: ten on the first page and two more on the
        // second.
        scrollToEnd(experienced, 12);
        assertEquals("SENIOR PROJECT MANAGER", row(experienced, 11, R.id.jobPosition));
        assertEquals(VacancyDetail.class.getName(), click(experienced, 11).getComponent().getClassName());

        ListView internships = host(new TabInternship.InternshipListFragment(), 10);
        assertEquals("FIELD OPERATIONS INTERN", row(internships, 0, R.id.jobPosition));
        scrollToEnd(internships, 12);
        Intent detail = click(internships, 11);
        assertEquals(InternshipDetail.class.getName(), detail.getComponent().getClassName());
        InternshipDetail screen = Robolectric.buildActivity(InternshipDetail.class, detail).setup().get();
        assertEquals("Civil Engineering Intern", ((TextView) screen.findViewById(R.id.detail_vacancy_name)).getText().toString());
        assertEquals("Larch Valley Engineering", ((TextView) screen.findViewById(R.id.detail_company_name)).getText().toString());
        // This internship has no attachment, so its attachment area is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.attachment_vacancy_detail_area).getVisibility());
    }

    @Test
    public void browseAllVacancies() {
        TabVacancy tab = Robolectric.buildActivity(TabVacancy.class).setup().get();
        // TabVacancy puts its list fragment into android.R.id.content itself, so the fragment is
        // looked up there rather than hosted by host().
        ListFragment fragment = (ListFragment) tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 10);
        ListView list = fragment.getListView();
        assertEquals("CURRICULUM DESIGNER", row(list, 0, R.id.jobPosition));
        assertEquals("Brightfield Education", row(list, 0, R.id.companyName));
        // The wanted degrees are joined into one line with a comma and a space.
        assertEquals("Bachelor, Master", row(list, 0, R.id.lookingForValue));
        assertEquals("SENIOR DATA ENGINEER", row(list, 9, R.id.jobPosition));

        // Scrolling once brings in a second full page, so 10 rows become 20 and row 10 is the
        // first row of page two.
        scrollToEnd(list, 20);
        assertEquals("SENIOR GEOTECHNICAL ENGINEER", row(list, 10, R.id.jobPosition));
        // An app installed meanwhile leaves the paged-in rows in place.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        // settle() runs the work queued by the broadcast before the count is read.
        settle();
        assertEquals(20, list.getAdapter().getCount());

        Intent detail = click(list, 10);
        assertEquals(VacancyDetail.class.getName(), detail.getComponent().getClassName());
        VacancyDetail screen = Robolectric.buildActivity(VacancyDetail.class, detail).setup().get();
        // The list shows positions in upper case, while the detail screen shows the same position
        // in mixed case.
        assertEquals("Senior Geotechnical Engineer", ((TextView) screen.findViewById(R.id.detail_vacancy_name)).getText().toString());
        assertEquals("Harbor Lane Trading", ((TextView) screen.findViewById(R.id.detail_company_name)).getText().toString());
        // The deadline is shown as day, short month name and four-digit year.
        assertEquals("06 Oct 2030", ((TextView) screen.findViewById(R.id.detail_tv_deadline)).getText().toString());
        assertEquals("Semarang", ((TextView) screen.findViewById(R.id.detail_tv_location)).getText().toString());
        assertEquals("4", ((TextView) screen.findViewById(R.id.vacancy_qouta)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.vacancy_applicant)).getText().toString());
    }

    @Test
    public void vacanciesThatCantBeHadAreSaidAndAFailedPageIsAskedForAgainOnTheNextScroll() throws Exception {
        // networkDown() is called before the activity starts, so its first page cannot load.
        networkDown();
        TabVacancy tab = Robolectric.buildActivity(TabVacancy.class).setup().get();
        ListFragment fragment = (ListFragment) tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // With no rows to wait for, the wait is on the list's parent becoming visible.
        waitFor(() -> ((View) fragment.getListView().getParent()).getVisibility() == View.VISIBLE);
        assertEquals(tab.getString(R.string.msg_connection_failed), ShadowToast.getTextOfLatestToast());

        // start() is called again so that the new fragment below can load its first page of ten.
        JobPortalServer.start();
        ListView list = host(new TabVacancy.VacancyListFragment(), 10);
        networkDown();
        // Row 9 is the last row of the first page, so selecting it asks for page two while the
        // network is down. The count stays at 10, and the toast count reaches 2: one from the
        // first activity and one from here.
        list.setSelection(9);
        settle();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(2, ShadowToast.shownToastCount());
        JobPortalServer.start();
        // A touch-scroll state is delivered through the list's own scroll listener before
        // scrolling to the end. After that the second page loads and the count reaches 20.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scrollToEnd(list, 20);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsLoggedOut() {
        logIn("hana@mail.example", "secret1");
        // After reset() the server no longer knows the login the app still holds.
        JobPortalServer.reset();
        TabVacancy tab = Robolectric.buildActivity(TabVacancy.class).setup().get();
        // The tab finishes on that answer. It must then have started LoginActivity and cleared the
        // local login.
        waitFor(tab::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new User().isUserLoggedIn(tab));
    }
}
