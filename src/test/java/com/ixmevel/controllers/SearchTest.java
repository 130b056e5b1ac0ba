/*
 * Runs the search flow from form to result list. form() opens SearchFormActivity, picks a topic
 * from its dialog, types the keywords, and picks a degree and a category only when their positions
 * are above zero. results() presses OK and takes the Intent the form starts. It builds
 * SearchResultActivity from that Intent and waits until the list fragment shows the expected
 * number of rows. The tests cover the degree button's visibility, matched vacancies, companies,
 * internships and announcements, and a search with no matches.
 */
package com.ixmevel.controllers;

import static com.ixmevel.controllers.VacancyTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixmevel.AppTest;
import com.ixmevel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTest {

    /** Fills the search form: the topic, degree and category at their list positions (0: any). */
    private static SearchFormActivity form(int topic, String keywords, int degree, int category) {
        SearchFormActivity form = Robolectric.buildActivity(SearchFormActivity.class).setup().get();
        form.findViewById(R.id.src_btn_topic).performClick();
        // The topic is always clicked, because position 0 is a real topic in these tests: it
        // returns company rows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(topic);
        ((EditText) form.findViewById(R.id.src_et_search_field)).setText(keywords);
        // A degree or category of zero skips its dialog, so the form keeps whatever it starts
        // with.
        if (degree > 0) {
            form.findViewById(R.id.src_btn_degree).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(degree);
        }
        if (category > 0) {
            form.findViewById(R.id.src_btn_category).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(category);
        }
        return form;
    }

    /** Submits the form and returns the result list once it shows what the server matched. */
    private static ListView results(SearchFormActivity form, int expectedCount) {
        form.findViewById(R.id.src_btn_ok).performClick();
        // The form does not list results itself. It starts another activity, and that Intent is
        // what the result screen below is built from.
        Intent search = shadowOf(form).getNextStartedActivity();
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        ListFragment list = (ListFragment) result.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // For zero expected rows, a count of zero could match before loading ends. The wait
        // therefore also requires the empty view to be shown.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == expectedCount
                && (expectedCount > 0 || list.getListView().getEmptyView().isShown()));
        return list.getListView();
    }

    @Test
    public void searchVacanciesByKeywordsDegreeAndCategory() {
        // On a fresh form the degree button is GONE. form() then picks topic 1, after which the
        // button must be VISIBLE.
        assertEquals(View.GONE, Robolectric.buildActivity(SearchFormActivity.class).setup().get()
                .findViewById(R.id.src_btn_degree).getVisibility());
        SearchFormActivity form = form(1, "engineer", 3, 1);
        assertEquals(View.VISIBLE, form.findViewById(R.id.src_btn_degree).getVisibility());
        // Keywords "engineer" with degree item 3 and category item 1 match five vacancies, read at
        // positions 0 and 4.
        ListView list = results(form, 5);
        assertEquals("RISK MANAGER", row(list, 0, R.id.jobPosition));
        assertEquals("SENIOR PROJECT MANAGER", row(list, 4, R.id.jobPosition));
    }

    @Test
    public void searchCompaniesAndInternshipsAndFindNothing() {
        ListView companies = results(form(0, "energy", 0, 0), 1);
        assertEquals("Quartz Peak Energy", row(companies, 0, R.id.companyName));

        // Empty keywords still give results when a degree and a category are chosen, here three
        // internships.
        ListView internships = results(form(2, "", 2, 2), 3);
        assertEquals("FIELD OPERATIONS INTERN", row(internships, 0, R.id.jobPosition));
        assertEquals("SOFTWARE INTERN", row(internships, 2, R.id.jobPosition));

        // No vacancy matches this keyword, so results() returns only once the empty view is
        // showing.
        results(form(1, "astronaut", 0, 0), 0);
    }

    @Test
    public void searchAnnouncementsByKeywords() {
        ListView announcements = results(form(3, "campus", 0, 0), 2);
        assertEquals("TECHNICAL TALK ON CAMPUS", row(announcements, 0, R.id.titleAnnouncement));
        assertEquals("CAMPUS RECRUITMENT VISIT", row(announcements, 1, R.id.titleAnnouncement));
    }
}
