/*
 * Exercises the company tab and company detail screens. browseCompaniesAndTheirJobs reads fields
 * of the first page of companies, pages to twelve, opens the first company and checks its six jobs
 * and website. It then follows one job into VacancyDetail. The second test points the app at a
 * local socket that never answers, so the detail's first request fails after the screen and its
 * options menu exist. It then starts the server and refreshes through the menu.
 */
package com.ixmevel.controllers;

import static com.ixmevel.controllers.VacancyTest.click;
import static com.ixmevel.controllers.VacancyTest.row;
import static com.ixmevel.controllers.VacancyTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabCompany;
import com.ixmevel.server.JobPortalServer;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CompanyTest extends AppTest {

    @Test
    public void browseCompaniesAndTheirJobs() {
        TabCompany tab = Robolectric.buildActivity(TabCompany.class).setup().get();
        // TabCompany puts its list fragment in android.R.id.content. The adapter only exists once
        // the first page has arrived, hence the null check in the wait.
        ListFragment fragment = (ListFragment) tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 10);
        ListView list = fragment.getListView();
        assertEquals("Larch Valley Engineering", row(list, 0, R.id.companyName));
        assertEquals("Master, Bachelor, Diploma", row(list, 0, R.id.lookingForValue));
        assertEquals("Risk Manager\nEngineering Manager\nSenior Project Manager", row(list, 0, R.id.jobPosition1));
        assertEquals("15 Apr 2024 | 08:00", row(list, 0, R.id.expiryDateValue));
        assertEquals("6", row(list, 0, R.id.vacancies_number));
        // The first company's row shows the pita view.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.pita).getVisibility());
        // Row 9 uses the singular label.
        assertEquals("vacancy", row(list, 9, R.id.vacancies));

        scrollToEnd(list, 12);
        assertEquals("Brightfield Education", row(list, 11, R.id.companyName));

        Intent detail = click(list, 0);
        // The tap opens the detail with the company's id, 1, as selected_id.
        assertEquals(1, detail.getIntExtra("selected_id", 0));
        CompanyDetail company;
        // As on a device, the screen draws its first frame (and so its options menu, which the
        // answer updates) before the server's answer comes back.
        synchronized (JobPortalServer.class) {
            company = Robolectric.buildActivity(CompanyDetail.class, detail).setup().get();
            // The JobPortalServer.class monitor stays held while the activity is set up and 100 ms
            // of main-looper time pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        LinearLayout jobs = (LinearLayout) company.findViewById(R.id.company_job_offered);
        // The job list is built from the server's answer. Six children match the six vacancies
        // counted in the list row and the "6 positions" label.
        waitFor(() -> jobs.getChildCount() == 6);
        assertEquals("Risk Manager", ((TextView) jobs.getChildAt(0)).getText().toString());
        assertEquals("6 positions", ((TextView) company.findViewById(R.id.company_position_offered)).getText().toString());
        assertEquals("https://larchvalley.example", ((TextView) company.findViewById(R.id.company_website)).getText().toString());

        // The third job opens VacancyDetail with selected_id 25. settle runs before the started
        // intent is read.
        jobs.getChildAt(2).performClick();
        settle();
        Intent job = shadowOf(company).getNextStartedActivity();
        assertEquals(25, job.getIntExtra("selected_id", 0));
        VacancyDetail vacancy = Robolectric.buildActivity(VacancyDetail.class, job).setup().get();
        TextView position = (TextView) vacancy.findViewById(R.id.detail_vacancy_name);
        waitFor(() -> position.getText().length() > 0);
        assertEquals("Senior Project Manager", position.getText().toString());
    }

    @Test
    public void refreshAfterAFailedRequestReloadsTheJobsAndKeepsTheScreen() throws Exception {
        TabCompany tab = Robolectric.buildActivity(TabCompany.class).setup().get();
        ListFragment fragment = (ListFragment) tab.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 10);
        Intent detail = click(fragment.getListView(), 0);
        // A server that never answers, closed once the screen is up: the request fails as
        // without a network, after the menu exists.
        ServerSocket silent = new ServerSocket(0);
        // The ixmevel.server property directs the app's requests to that silent port.
        System.setProperty("ixmevel.server", "http://127.0.0.1:" + silent.getLocalPort());
        CompanyDetail company = Robolectric.buildActivity(CompanyDetail.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Closing the socket after 100 ms of looper time makes the pending request fail once the
        // screen is up, and the failure is reported as the connection-failed toast.
        silent.close();
        waitFor(() -> company.getString(R.string.msg_connection_failed).equals(ShadowToast.getTextOfLatestToast()));

        // The server is started before the refresh so the reload can be answered.
        JobPortalServer.start();
        // Triggers the refresh item through the window's options panel, as a tap would. The call
        // returns true when the item was handled.
        assertTrue(company.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_refresh, 0));
        LinearLayout jobs = (LinearLayout) company.findViewById(R.id.company_job_offered);
        waitFor(() -> jobs.getChildCount() == 6);
        settle();
        // After a successful reload the screen stays open rather than closing.
        assertFalse(company.isFinishing());
    }
}
