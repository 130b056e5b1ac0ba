/*
 * Builds HomeFragment inside a bare SherlockFragmentActivity and checks its four-tab pager, first
 * for a guest and then for a logged-in user. home() commits the fragment, waits until the pager
 * has four page views, and returns its tabs adapter. titles() and firstRow() then read that
 * adapter, and each tab's list once its first page of ten rows has arrived. The user test stores a
 * cover letter and two files on JobPortalServer before building the fragment. It then waits until
 * the local cover-letter and gallery data sources hold the same numbers of records.
 */
package com.ixmevel.controllers;

import static com.ixmevel.controllers.VacancyTest.row;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.support.v4.view.PagerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.datasources.JobseekerGalleryDataSource;
import com.ixmevel.server.JobPortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    /** HomeFragment in an activity, as the drawer shows it, once its four tabs are built. */
    private static HomeFragment.IxmevelTabsAdapter home() {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        HomeFragment home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
        // commit() only queues the transaction, so the pager is created later. Waiting for four
        // children means every tab fragment that the asserts read is in place before the adapter
        // is cast.
        waitFor(() -> home.mViewPager != null && home.mViewPager.getChildCount() == 4);
        return (HomeFragment.IxmevelTabsAdapter) home.mViewPager.getAdapter();
    }

    private static String titles(PagerAdapter tabs) {
        StringBuilder titles = new StringBuilder();
        // A comma follows indexes 0 to 2 only, so four titles come out as
        // "Company,Experienced,Internship,Vacancy" with no trailing comma.
        for (int i = 0; i < tabs.getCount(); i++) titles.append(tabs.getPageTitle(i)).append(i < 3 ? "," : "");
        return titles.toString();
    }

    /** The first row's text once the tab shows its first page. */
    private static String firstRow(ListFragment tab, int id) {
        // Ten is the size of the first page these lists load. The null check covers the time
        // before the fragment has set any adapter at all.
        waitFor(() -> tab.getListAdapter() != null && tab.getListAdapter().getCount() == 10);
        return row(tab.getListView(), 0, id);
    }

    @Test
    public void aGuestSeesCompaniesExperiencedInternshipsAndVacancies() {
        HomeFragment.IxmevelTabsAdapter tabs = home();
        // A guest gets Vacancy as the fourth tab. The logged-in test below expects Applied in that
        // place.
        assertEquals("Company,Experienced,Internship,Vacancy", titles(tabs));
        assertEquals("Larch Valley Engineering", firstRow(tabs.mCompanyListFragment, R.id.companyName));
        assertEquals("SENIOR GRID ENGINEER", firstRow(tabs.mExperiencedListFragment, R.id.jobPosition));
        assertEquals("FIELD OPERATIONS INTERN", firstRow(tabs.mInternshipListFragment, R.id.jobPosition));
        assertEquals("CURRICULUM DESIGNER", firstRow(tabs.mVacancyListFragment, R.id.jobPosition));
    }

    @Test
    public void aUserSeesApplicationsAndGetsTheTitlesToApplyWith() {
        // logIn returns the user id, and the server calls below attach the letter and files to
        // that user.
        int user = logIn("gita@mail.example", "secret1");
        JobPortalServer.addCoverLetter(user, "General letter", "<p>Hello</p>");
        // The two files use different second arguments (0 and 2). The gallery wait below expects
        // both of them.
        JobPortalServer.addFile(user, 0, "Photo", new byte[] {1});
        JobPortalServer.addFile(user, 2, "Diploma", new byte[] {2});

        HomeFragment.IxmevelTabsAdapter tabs = home();
        assertEquals("Company,Experienced,Internship,Applied", titles(tabs));
        ListFragment applied = tabs.mAppliedListFragment;
        // This user has applied to nothing, so there is no row count to wait for. The wait is on
        // the empty view being shown instead.
        waitFor(() -> applied.getListAdapter() != null && applied.getListView().getEmptyView().isShown());
        assertEquals("No applications", ((TextView) applied.getListView().getEmptyView()).getText().toString());
        // A new data source is built on each check, so the wait reads the current state until one
        // letter and two gallery entries are held.
        waitFor(() -> new CVCoverLetterDataSource(applied.getActivity()).getAllCoverLetters().size() == 1
                && new JobseekerGalleryDataSource(applied.getActivity()).getAllGalleries().size() == 2);
        assertEquals("General letter", new CVCoverLetterDataSource(applied.getActivity()).getAllCoverLetters().get(0).title);
    }
}
