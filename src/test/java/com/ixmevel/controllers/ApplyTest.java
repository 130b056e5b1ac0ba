/*
 * Covers applying to vacancies and internships from their detail screens. Lists are hosted and
 * their rows tapped with VacancyTest's static helpers, and each detail activity is built from the
 * intent the tap produced. applyAndReturnToTheList runs the common ending: apply, wait for the
 * server, hand the result back to the list and check the row and a reopened detail. Other tests
 * cover choosing a cover letter and attachments, stored letters and files surviving a failed
 * reload, guests being sent to login, a second application being refused, paging of the applied
 * list, and a vacancy that is missing or cannot be fetched.
 */
package com.ixmevel.controllers;

import static com.ixmevel.controllers.VacancyTest.click;
import static com.ixmevel.controllers.VacancyTest.host;
import static com.ixmevel.controllers.VacancyTest.row;
import static com.ixmevel.controllers.VacancyTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabApplied;
import com.ixmevel.controllers.tabs.TabInternship;
import com.ixmevel.controllers.tabs.TabVacancy;
import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.datasources.JobseekerGalleryDataSource;
import com.ixmevel.helpers.DataLoader;
import com.ixmevel.models.Vacancy;
import com.ixmevel.server.JobPortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplyTest extends AppTest {

    /** The first vacancy of the all-vacancies list, opened from its row. */
    private static VacancyDetail openFirstVacancy() {
        ListView list = host(new TabVacancy.VacancyListFragment(), 10);
        return Robolectric.buildActivity(VacancyDetail.class, click(list, 0)).setup().get();
    }

    /**
     * The check compares the exact text of the latest toast, so an earlier toast with other text
     * does not end the wait.
     */
    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Taps APPLY, waits for the server's "Applied" and hands the closed detail's result back to
     * the list's screen, as Android does; the row then shows as applied, and reopening it shows
     * APPLIED.
     */
    private static void applyAndReturnToTheList(ListView list, Intent open, VacancyDetail detail) {
        detail.findViewById(R.id.apply_vacancy_button).performClick();
        // The detail does not close on the tap itself, only after the server's "Applied" answer
        // has been shown.
        assertFalse(detail.isFinishing());
        waitForToast("Applied");
        assertTrue(detail.isFinishing());
        // Robolectric does not deliver activity results on its own. The closed detail's result
        // code and intent are passed to the activity that owns the list, against the same intent
        // the row tap produced.
        shadowOf((Activity) list.getContext()).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // A fresh view for row 0 shows the applied icon, so the list took up the result.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iconApplied).getVisibility());
        // Reopening the same row builds a new detail from a new tap, and its button reads APPLIED
        // and is disabled.
        Button again = (Button) Robolectric.buildActivity(detail.getClass(), click(list, 0)).setup().get()
                .findViewById(R.id.apply_vacancy_button);
        assertEquals("APPLIED", again.getText().toString());
        assertFalse(again.isEnabled());
    }

    @Test
    public void applyToAVacancyWithACoverLetterAndFiles() {
        int user = logIn("dewi@mail.example", "secret1");
        JobPortalServer.addCoverLetter(user, "Letter for designers", "<p>Dear team</p>");
        JobPortalServer.addFile(user, 2, "Transcript", new byte[] {1, 2, 3});
        // DataLoader pulls the user's cover letters and files into the local data sources. The
        // wait requires exactly one of each, matching what was added on the server above.
        DataLoader.initLoadData(RuntimeEnvironment.getApplication());
        waitFor(() -> new CVCoverLetterDataSource(RuntimeEnvironment.getApplication()).getAllCoverLetters().size() == 1
                && new JobseekerGalleryDataSource(RuntimeEnvironment.getApplication()).getAllGalleries().size() == 1);

        ListView vacancies = host(new TabVacancy.VacancyListFragment(), 10);
        Intent open = click(vacancies, 0);
        VacancyDetail detail = Robolectric.buildActivity(VacancyDetail.class, open).setup().get();
        Button apply = (Button) detail.findViewById(R.id.apply_vacancy_button);
        apply.performClick();
        // Applying without a cover letter is refused locally with a toast, and the screen stays
        // open.
        assertEquals("You have to select cover letter first", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.cover_letter_button).performClick();
        // Choosing the first letter puts its title on the button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Letter for designers", ((Button) detail.findViewById(R.id.cover_letter_button)).getText().toString());
        Button attachments = (Button) detail.findViewById(R.id.attachment_button);
        attachments.performClick();
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        // The first file is checked and the choice confirmed. The button label updates
        // asynchronously, hence the wait for "1 Attachment File".
        shadowOf(files).clickOnItem(0);
        files.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> attachments.getText().toString().equals("1 Attachment File"));

        applyAndReturnToTheList(vacancies, open, detail);
        // A freshly hosted list shows "10" as the applicant count of the first row after this
        // application.
        assertEquals("10", row(host(new TabVacancy.VacancyListFragment(), 10), 0, R.id.applicantsNumValue));
    }

    @Test
    public void aFailedLoadKeepsTheStoredLettersAndFiles() throws Exception {
        int user = logIn("dewi@mail.example", "secret1");
        JobPortalServer.addCoverLetter(user, "Letter for designers", "<p>Dear team</p>");
        JobPortalServer.addFile(user, 2, "Transcript", new byte[] {1, 2, 3});
        CVCoverLetterDataSource letters = new CVCoverLetterDataSource(RuntimeEnvironment.getApplication());
        JobseekerGalleryDataSource files = new JobseekerGalleryDataSource(RuntimeEnvironment.getApplication());
        DataLoader.initLoadData(RuntimeEnvironment.getApplication());
        waitFor(() -> letters.getAllCoverLetters().size() == 1 && files.getAllGalleries().size() == 1);

        // With the network down, a second load fails and shows a toast. settle lets any remaining
        // work run before the counts are checked, so the stored letter and file must have survived
        // the failure.
        networkDown();
        DataLoader.initLoadData(RuntimeEnvironment.getApplication());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        settle();
        assertEquals(1, letters.getAllCoverLetters().size());
        assertEquals(1, files.getAllGalleries().size());
    }

    @Test
    public void aGuestIsSentToTheLoginForm() {
        VacancyDetail detail = openFirstVacancy();
        Button apply = (Button) detail.findViewById(R.id.apply_vacancy_button);
        // A guest sees LOGIN instead of APPLY, and the attachment area is hidden.
        assertEquals("LOGIN", apply.getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.attachment_vacancy_detail_area).getVisibility());

        apply.performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login form is opened with is_from_home set to true.
        assertTrue(login.getBooleanExtra("is_from_home", false));
    }

    @Test
    public void aGuestsLoginOnAnInternshipLogsInAndSendsNothing() {
        ListView list = host(new TabInternship.InternshipListFragment(), 10);
        InternshipDetail detail = Robolectric.buildActivity(InternshipDetail.class, click(list, 0)).setup().get();
        Button apply = (Button) detail.findViewById(R.id.apply_vacancy_button);
        assertEquals("LOGIN", apply.getText().toString());
        apply.performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // After settle there is still no toast, so the guest's tap produced nothing beyond
        // starting the login screen.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Logged in, the same internship opens again, ready to apply.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertEquals(InternshipDetail.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyToAnInternshipOnce() {
        logIn("eka@mail.example", "secret1");
        ListView list = host(new TabInternship.InternshipListFragment(), 10);
        Intent open = click(list, 0);
        applyAndReturnToTheList(list, open, Robolectric.buildActivity(InternshipDetail.class, open).setup().get());

        // A second application to the same internship, from a newly built detail, is refused by
        // the server with a message.
        Robolectric.buildActivity(InternshipDetail.class, open).setup().get().findViewById(R.id.apply_vacancy_button).performClick();
        waitForToast("You have already applied to this vacancy");
    }

    @Test
    public void theAppliedListPagesTheUsersApplications() {
        logIn("fajar@mail.example", "secret1");
        // The counter lives in a one-element array because the handler and the lambdas below can
        // only capture effectively final locals.
        int[] replies = {0};
        Handler counter = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only messages with what equal to 2 count as replies here.
                if (message.what == 2) replies[0]++;
            }
        };
        // Applications to ids 13 to 24 give twelve in all. Each one waits for its own reply before
        // the next is sent. For id 13, sent is 1, and the wait ends when one reply has been
        // counted.
        for (int id = 13; id <= 24; id++) {
            Vacancy.applyVacancy(counter, true, id, null, null);
            int sent = id - 12;
            waitFor(() -> replies[0] == sent);
        }
        ListFragment applied = new TabApplied.AppliedListFragment();
        ListView list = host(applied, 10);
        // The first page shows ten rows. Row 0 and row 9 are checked, then scrolling to the end
        // brings the total to twelve, and row 11 is the last application.
        assertEquals("FIELD OPERATIONS INTERN", row(list, 0, R.id.jobPosition));
        assertEquals("Cedar Ridge Finance", row(list, 9, R.id.companyName));
        scrollToEnd(list, 12);
        assertEquals("CIVIL ENGINEERING INTERN", row(list, 11, R.id.jobPosition));

        Intent open = click(list, 11);
        // Rows in the applied list open their detail with is_applied set to 1.
        assertEquals(1, open.getIntExtra("is_applied", 0));
        VacancyDetail detail = Robolectric.buildActivity(VacancyDetail.class, open).setup().get();
        TextView position = (TextView) detail.findViewById(R.id.detail_vacancy_name);
        // The detail's title is filled asynchronously. Its mixed-case text differs from the
        // upper-case position shown in the list row.
        waitFor(() -> position.getText().length() > 0);
        assertEquals("Civil Engineering Intern", position.getText().toString());
        assertEquals("APPLIED", ((Button) detail.findViewById(R.id.apply_vacancy_button)).getText().toString());
    }

    @Test
    public void aVacancyGoneFromTheServerIsSaidToBeGone() {
        host(new TabVacancy.VacancyListFragment(), 10);
        // The detail is opened directly with an id of 999, which this server has no vacancy for.
        // It answers with an alert whose title says the vacancy is gone.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VacancyDetail.class)
                .putExtra("company_id", 12).putExtra("selected_id", 999);
        Robolectric.buildActivity(VacancyDetail.class, open).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The job vacancy is no longer existing",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aVacancyThatCantBeFetchedSaysTheConnectionFailed() throws Exception {
        host(new TabVacancy.VacancyListFragment(), 10);
        // The network goes down after the list is hosted but before the detail is built, so only
        // the detail's request fails, and that is reported as the connection-failed toast.
        networkDown();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VacancyDetail.class)
                .putExtra("company_id", 12).putExtra("selected_id", 999);
        Robolectric.buildActivity(VacancyDetail.class, open).setup();
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.msg_connection_failed));
    }
}
