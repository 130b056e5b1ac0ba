/*
 * Drives the cover-letter screens under Robolectric: the list fragment hosted by TabCoverLetter,
 * the CoverLetterEdit editor and the CoverLetterPreview viewer. Letters are seeded through
 * JobPortalServer and a local CVCoverLetterDataSource. Each test builds the next activity from the
 * Intent the previous screen started and works its views. It then hands the editor's or preview's
 * result back to the starting activity with receiveResult, following the same path a user's flow
 * takes. Each test logs a user in first, and several check that only that user's letters are shown
 * or can be changed.
 */
package com.ixmevel.controllers.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.controllers.CoverLetterEdit;
import com.ixmevel.controllers.CoverLetterPreview;
import com.ixmevel.datasources.CVCoverLetterDataSource;
import com.ixmevel.server.JobPortalServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CoverLetterTest extends AppTest {

    /** The list fragment, pushed into TabCoverLetter as its addFragmentToStack does. */
    private static TabCoverLetter.FragmentCoverLetter showList() {
        // setup() takes the host to its resumed state before addFragmentToStack puts the list
        // fragment into R.id.simple_fragment; the lookup is done only after settle().
        TabCoverLetter host = Robolectric.buildActivity(TabCoverLetter.class).setup().get();
        host.addFragmentToStack();
        settle();
        return (TabCoverLetter.FragmentCoverLetter) host.getSupportFragmentManager().findFragmentById(R.id.simple_fragment);
    }

    /**
     * stage is a view id in the fragment's layout; only VISIBLE counts, so INVISIBLE and GONE both
     * read as hidden.
     */
    private static boolean shows(TabCoverLetter.FragmentCoverLetter list, int stage) {
        return list.getView().findViewById(stage).getVisibility() == View.VISIBLE;
    }

    private static List<String> titles(TabCoverLetter.FragmentCoverLetter list) {
        // Waits until the fragment has shown one of its two stages, so a list that is still
        // loading is not read as empty or partial.
        waitFor(() -> shows(list, R.id.listCoverLetterStage) || shows(list, R.id.emptyCoverLetterStage));
        List<String> titles = new ArrayList<>();
        // The empty stage wins if it is visible, and the ListView is then not read at all, giving
        // an empty list.
        if (shows(list, R.id.emptyCoverLetterStage)) return titles;
        ListView rows = (ListView) list.getView().findViewById(R.id.listCoverLetter);
        // Reads the adapter, not the child views, so rows that are not laid out are still counted;
        // each item is cast to String, so the adapter is expected to hold the titles themselves.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) titles.add((String) rows.getAdapter().getItem(i));
        return titles;
    }

    /** Long-presses a row and picks an action: 0 edit, 1 delete. */
    private static void longPress(TabCoverLetter.FragmentCoverLetter list, int position, int action) {
        ListView rows = (ListView) list.getView().findViewById(R.id.listCoverLetter);
        // The listener is called directly, with position passed both as the position and as the
        // row id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position), position, position);
        // The click goes to the most recent dialog, so no other dialog may open between the long
        // press and this call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    private static CoverLetterEdit editor(Intent started, String loadedTitle) {
        CoverLetterEdit editor = Robolectric.buildActivity(CoverLetterEdit.class, started).setup().get();
        // With a title given, waits until the editor's title field shows it, that is, until the
        // stored letter has loaded; null skips the wait, for a new letter or a load that is
        // expected to fail.
        if (loadedTitle != null) waitFor(() -> field(editor, R.id.coverLetterTitle).getText().toString().equals(loadedTitle));
        return editor;
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /** Fills the editor, saves and returns the result it finishes with. */
    private static Intent save(CoverLetterEdit editor, String title, String body) {
        // A null title or body leaves that field as it is, so an edit can change just one of them.
        if (title != null) field(editor, R.id.coverLetterTitle).setText(title);
        if (body != null) field(editor, R.id.coverLetterBody).setText(body);
        editor.findViewById(R.id.saveCoverLetter).performClick();
        // A save that fails or cancels makes the RESULT_OK assertion fail here, instead of handing
        // back a missing result.
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    private static String shownBody(CoverLetterPreview preview) {
        WebView web = (WebView) preview.findViewById(R.id.viewPostWebView);
        // Null when loadDataWithBaseURL was never called, which tells "nothing rendered" apart
        // from rendered content.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void confirm() {
        // Accepts the latest dialog; used to confirm a delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static CVCoverLetterDataSource local() {
        // A new data source over the application context on each call, so every assertion reads
        // what is stored at that moment.
        return new CVCoverLetterDataSource(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theListShowsTheUsersTitlesOrTheEmptyStage() {
        int user = logIn("ana@mail.example", "secret1");
        // With no letters yet, the helper returns an empty list because the empty stage is shown.
        assertEquals(Arrays.asList(), titles(showList()));

        JobPortalServer.addCoverLetter(user, "To Acme", "<p>Dear Acme</p>");
        JobPortalServer.addCoverLetter(user, "To Globex", "<p>Dear Globex</p>");
        // Budi's letter is stored under another user id, so its absence from the list shows that
        // the list is filtered by user; Acme then Globex is the order they were added.
        int other = JobPortalServer.registerUser("Budi", "budi@mail.example", "secret2");
        JobPortalServer.addCoverLetter(other, "Budi's letter", "<p>Hi</p>");
        assertEquals(Arrays.asList("To Acme", "To Globex"), titles(showList()));
    }

    @Test
    public void aNewLetterIsSavedAndListed() {
        logIn("ana@mail.example", "secret1");
        TabCoverLetter.FragmentCoverLetter list = showList();
        titles(list);
        TabCoverLetter host = (TabCoverLetter) list.getActivity();
        shadowOf(host).clickMenuItem(R.id.menu_create_cover_letter);
        settle();
        Intent started = shadowOf(host).getNextStartedActivity();
        // -1 marks a new letter; the default of 0 makes a missing extra fail the check.
        assertEquals(-1, started.getIntExtra("selectedID", 0));

        Intent result = save(editor(started, null), "To Acme", "<p>Dear Acme</p>");
        assertTrue(result.getBooleanExtra("isNew", false));
        assertEquals("To Acme", local().getAllCoverLetters().get(0).title);

        // The list refreshes only after the editor's result is delivered to the host by hand.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("To Acme"), titles(list));
    }

    @Test
    public void anEditedTitleIsListed() {
        int user = logIn("ana@mail.example", "secret1");
        int id = JobPortalServer.addCoverLetter(user, "Draft", "<p>Dear Acme</p>");
        // Only the id and title are stored locally, matching the server id, so the later save
        // updates this row, as the check on getCoverLetter(id) shows.
        local().insertCoverLetterWithValue(id, "Draft");
        TabCoverLetter.FragmentCoverLetter list = showList();
        assertEquals(Arrays.asList("Draft"), titles(list));

        longPress(list, 0, 0);
        Intent started = shadowOf(list.getActivity()).getNextStartedActivity();
        CoverLetterEdit editor = editor(started, "Draft");
        // The body never went into the local store, yet the editor shows it.
        assertEquals("<p>Dear Acme</p>", field(editor, R.id.coverLetterBody).getText().toString());
        // The body is left as loaded and only the title changes, so isTitleChanged must be set.
        Intent result = save(editor, "To Acme", null);
        assertFalse(result.getBooleanExtra("isNew", true));
        assertTrue(result.getBooleanExtra("isTitleChanged", false));
        assertEquals("To Acme", local().getCoverLetter(id).title);

        shadowOf(list.getActivity()).receiveResult(started, Activity.RESULT_OK, result);
        // Polled, not asserted once, because the list's refresh after the result may not be
        // immediate.
        waitFor(() -> titles(list).equals(Arrays.asList("To Acme")));
    }

    @Test
    public void thePreviewShowsTheLetterAndItsEdit() {
        int user = logIn("ana@mail.example", "secret1");
        JobPortalServer.addCoverLetter(user, "To Acme", "<p>Dear Acme</p>");
        TabCoverLetter.FragmentCoverLetter list = showList();
        titles(list);
        ListView rows = (ListView) list.getView().findViewById(R.id.listCoverLetter);
        // Clicking row 0 starts the preview, whose Intent is taken from the host below.
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        CoverLetterPreview preview = Robolectric.buildActivity(CoverLetterPreview.class,
                shadowOf(list.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("To Acme", ((TextView) preview.findViewById(R.id.postTitle)).getText().toString());
        waitFor(() -> "<p>Dear Acme</p>".equals(shownBody(preview)));

        preview.findViewById(R.id.editPost).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        // The preview starts the editor for a result with request code 16.
        assertEquals(16, edit.requestCode);
        Intent started = edit.intent;
        Intent result = save(editor(started, "To Acme"), null, "<p>Dear Acme, hello</p>");
        // Only the body changed; the default of true makes a missing extra fail the check.
        assertFalse(result.getBooleanExtra("isTitleChanged", true));
        shadowOf(preview).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> "<p>Dear Acme, hello</p>".equals(shownBody(preview)));
    }

    @Test
    public void lettersAreDeletedFromTheListAndThePreview() {
        int user = logIn("ana@mail.example", "secret1");
        int first = JobPortalServer.addCoverLetter(user, "To Acme", "<p>Dear Acme</p>");
        int second = JobPortalServer.addCoverLetter(user, "To Globex", "<p>Dear Globex</p>");
        local().insertCoverLetterWithValue(first, "To Acme");
        local().insertCoverLetterWithValue(second, "To Globex");
        TabCoverLetter.FragmentCoverLetter list = showList();
        titles(list);

        // Action 1 on row 0 deletes "To Acme" once the dialog is confirmed.
        longPress(list, 0, 1);
        confirm();
        waitFor(() -> titles(list).equals(Arrays.asList("To Globex")));
        assertNull(local().getCoverLetter(first));

        ListView rows = (ListView) list.getView().findViewById(R.id.listCoverLetter);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent started = shadowOf(list.getActivity()).getNextStartedActivity();
        CoverLetterPreview preview = Robolectric.buildActivity(CoverLetterPreview.class, started).setup().get();
        preview.findViewById(R.id.deletePost).performClick();
        confirm();
        waitFor(preview::isFinishing);
        assertNull(local().getCoverLetter(second));
        // Forwards whatever result code and intent the preview finished with, so the list reacts
        // as it would on a real return.
        shadowOf(list.getActivity()).receiveResult(started, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        waitFor(() -> titles(list).isEmpty());
    }

    @Test
    public void anEmptyFieldIsNotSent() {
        logIn("ana@mail.example", "secret1");
        // Built by hand with the same extras the create menu item sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverLetterEdit.class)
                .putExtra("selectedID", -1).putExtra("isNew", true);
        CoverLetterEdit editor = editor(intent, null);
        field(editor, R.id.coverLetterBody).setText("<p>Dear Acme</p>");
        editor.findViewById(R.id.saveCoverLetter).performClick();
        // The title is left empty, so the editor shows the not_valid toast and stays open; the
        // still-empty list shows nothing was saved.
        settle();
        assertEquals(editor.getString(R.string.not_valid), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(titles(showList()).isEmpty());
    }

    @Test
    public void anotherUsersLetterIsRefused() {
        int other = JobPortalServer.registerUser("Budi", "budi@mail.example", "secret2");
        int id = JobPortalServer.addCoverLetter(other, "Budi's letter", "<p>Hi</p>");
        // The letter belongs to Budi, and the user logged in afterwards is not its owner.
        logIn("ana@mail.example", "secret1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverLetterEdit.class)
                .putExtra("selectedID", id).putExtra("isNew", false);
        CoverLetterEdit editor = editor(intent, null);
        settle();
        // The load is refused, so the title field stays empty.
        assertEquals("", field(editor, R.id.coverLetterTitle).getText().toString());
        field(editor, R.id.coverLetterTitle).setText("Mine");
        field(editor, R.id.coverLetterBody).setText("<p>Mine</p>");
        editor.findViewById(R.id.saveCoverLetter).performClick();
        // Saving is refused with the server's message, and the editor stays open.
        waitFor(() -> "Cover letter not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());

        CoverLetterPreview preview = Robolectric.buildActivity(CoverLetterPreview.class,
                new Intent(intent).setClass(editor, CoverLetterPreview.class).putExtra("title", "?")).setup().get();
        // Clears earlier toasts so the wait below cannot match the editor's toast.
        ShadowToast.reset();
        preview.findViewById(R.id.deletePost).performClick();
        confirm();
        waitFor(() -> "Cover letter not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preview.isFinishing());
        // The letter was never loaded, so nothing was rendered in the WebView.
        assertNull(shownBody(preview));
    }
}
