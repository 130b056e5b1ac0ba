/*
 * Exercises the file manager against the test server. Its list fragment is hosted alone in a bare
 * activity or as the profile screen's second tab; the add form and the image picker get their
 * pickers' answers through receiveResult. The list is read straight from the view tree. stage
 * holds one LinearLayout per row, whose first child is a progress bar while loading, a text view
 * for a banner or the "load more" row, or a layout of an image and a column of title and
 * description. Each file row is followed by its hidden edit form of the same shape, so field,
 * viewRows, image and lastRowText must change if the fragment's layout does.
 */
package com.ixmevel.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.datasources.JobseekerGalleryDataSource;
import com.ixmevel.server.JobPortalServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class FileManagerTest extends AppTest {

    /**
     * The smallest bytes that read as a PDF; tests compare these bytes after upload.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();

    /**
     * Set by showFiles or by the profile test, and read by every row helper.
     */
    private FileManagerFragment fragment;
    private LinearLayout stage;

    /**
     * Each call builds a new host and fragment, so calling it again re-reads the list from the
     * server. That is how tests check what the server kept.
     */
    private void showFiles() {
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        fragment = new FileManagerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        stage = (LinearLayout) fragment.getView().findViewById(R.id.fm_ll_file_stage);
        waitForList();
    }

    /** Waits until no progress row (a ProgressBar first) or tapped "load more" row is left. */
    private void waitForList() {
        waitFor(() -> {
            for (int i = 0; i < stage.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) stage.getChildAt(i);
                // Either state means a page is still loading. True comes only when every row has
                // settled, which includes an empty stage.
                if (row.getChildAt(0) instanceof ProgressBar || row.getChildAt(0).getVisibility() == View.GONE) return false;
            }
            return true;
        });
    }

    /** [0] title or [1] description of a row, or null for a banner or the "load more" row. */
    private static TextView field(View row, int index) {
        View inner = ((LinearLayout) row).getChildAt(0);
        // For a file row, child 0 of the inner layout is the image and child 1 the column holding
        // title and description. Banner and "load more" rows start with a plain TextView.
        return inner instanceof LinearLayout ? (TextView) ((LinearLayout) ((LinearLayout) inner).getChildAt(1)).getChildAt(index) : null;
    }

    private List<View> viewRows() {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < stage.getChildCount(); i++) {
            TextView title = field(stage.getChildAt(i), 0);
            // Edit forms share the shape but hold EditTexts; skipping them leaves only the files
            // shown.
            if (title != null && !(title instanceof EditText)) rows.add(stage.getChildAt(i));
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (View row : viewRows()) titles.add(field(row, 0).getText().toString());
        return titles;
    }

    private static ImageView image(View row) {
        return (ImageView) ((LinearLayout) ((LinearLayout) row).getChildAt(0)).getChildAt(0);
    }

    private TextView lastRowText() {
        // A TextView first means the last row is the banner or "load more". A file row or its form
        // gives null, meaning there are no more pages.
        View first = ((LinearLayout) stage.getChildAt(stage.getChildCount() - 1)).getChildAt(0);
        return first instanceof TextView ? (TextView) first : null;
    }

    /** Taps a row and picks View (0), Edit (1) or Delete (2) from its actions. */
    private void fileAction(int row, int action) {
        ((LinearLayout) viewRows().get(row)).getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    private static byte[] jpeg(String name) throws Exception {
        return Files.readAllBytes(new File(imageFile(name)).toPath());
    }

    @Test
    public void listShowsImagesAndPdfsAndLoadsTheNextPage() throws Exception {
        int user = logIn("ana@mail.example", "secret1");
        byte[] photo = jpeg("photo.jpg");
        // Type 0 is an image and type 2 a PDF. With twelve files, the first page shows ten.
        int photoId = JobPortalServer.addFile(user, 0, "Photo", photo);
        JobPortalServer.addFile(user, 2, "Transcript", PDF);
        for (int i = 3; i <= 12; i++) JobPortalServer.addFile(user, 2, "Certificate " + i, PDF);
        showFiles();

        assertEquals(10, titles().size());
        assertEquals("Photo", titles().get(0));
        // The photo row shows a bitmap decoded from the server's bytes; the PDF row shows the
        // pdf_icon resource.
        assertEquals(64, ((BitmapDrawable) image(viewRows().get(0)).getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.pdf_icon, shadowOf(image(viewRows().get(1)).getDrawable()).getCreatedFromResId());
        assertEquals(fragment.getString(R.string.fm_load_more_files), lastRowText().getText().toString());

        // A page that can't be had leaves the row to tap again.
        networkDown();
        stage.getChildAt(stage.getChildCount() - 1).performClick();
        waitForList();
        assertEquals(10, titles().size());
        JobPortalServer.start();
        stage.getChildAt(stage.getChildCount() - 1).performClick();
        waitForList();
        // The second page adds the last two files, and with no "load more" row left lastRowText
        // gives null.
        assertEquals(12, titles().size());
        assertEquals("Certificate 12", titles().get(11));
        assertNull(lastRowText());

        // Again, with the image cached: the server sends no bytes and the cached file is shown.
        fragment.refresh();
        waitForList();
        assertEquals(10, titles().size());
        assertEquals(64, ((BitmapDrawable) image(viewRows().get(0)).getDrawable()).getBitmap().getWidth());
        File cached = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixmevel/file_manager/" + photoId + ".jpg");
        assertEquals(photo.length, cached.length());
    }

    @Test
    public void theProfileScreensFilesTabIsTheFileManager() {
        int user = logIn("ana@mail.example", "secret1");
        JobPortalServer.addFile(user, 2, "Transcript", PDF);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        shadowOf(profile.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 1
        // is the files tab.
        fragment = (FileManagerFragment) profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        stage = (LinearLayout) fragment.getView().findViewById(R.id.fm_ll_file_stage);
        waitForList();
        assertEquals("[Transcript]", titles().toString());
    }

    @Test
    public void noFilesShowsTheBanner() {
        logIn("ana@mail.example", "secret1");
        showFiles();
        // An empty list shows only the no-items banner, as the last and only row.
        assertEquals(fragment.getString(R.string.fm_no_item_found), lastRowText().getText().toString());
        assertEquals(0, titles().size());
    }

    private FileManagerAddActivity addForm() {
        return Robolectric.buildActivity(FileManagerAddActivity.class).setup().get();
    }

    /**
     * Types the title, then checks OK is enabled. It waits for the "Success" toast, and the form
     * must then have finished with RESULT_OK.
     */
    private void submit(FileManagerAddActivity add, String title) {
        ((EditText) add.findViewById(R.id.fm_add_et_title)).setText(title);
        Button ok = (Button) add.findViewById(R.id.fm_add_btn_ok);
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void uploadAnImagePickedWithImagePicker() throws Exception {
        logIn("ana@mail.example", "secret1");
        showFiles();
        FileManagerAddActivity add = addForm();
        assertEquals("Image", ((Spinner) add.findViewById(R.id.fm_add_spn_type)).getSelectedItem().toString());
        add.findViewById(R.id.fm_add_btn_choose_file).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(ImagePicker.class.getName(), pick.getComponent().getClassName());

        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class, pick).setup().get();
        picker.findViewById(R.id.choose_file).performClick();
        String path = imageFile("portfolio.jpg");
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(pickedImage(path)));
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(path, picked.getStringExtra("path"));

        // Answers the same intent the form started, so the result matches its request.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
        settle();
        assertTrue(((TextView) add.findViewById(R.id.fm_add_tv_file_name)).getText().toString().endsWith(".jpg"));
        // A chosen file without a title keeps OK disabled.
        assertFalse(add.findViewById(R.id.fm_add_btn_ok).isEnabled());
        submit(add, "Portfolio");

        fragment.refresh();
        waitForList();
        assertEquals("[Portfolio]", titles().toString());
        // After upload and refresh, the new file is listed with a bitmap thumbnail.
        assertTrue(image(viewRows().get(0)).getDrawable() instanceof BitmapDrawable);
    }

    /** A gallery whose images are no files: its rows have no path column. */
    public static class CloudGallery extends AppTest.Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row holding only a display name, whatever columns it asks for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
            cursor.addRow(new Object[] {"7.jpg"});
            return cursor;
        }
    }

    @Test
    public void anImageWithoutAFilePathIsRefusedByImagePicker() {
        ImagePicker picker = Robolectric.buildActivity(ImagePicker.class).setup().get();
        picker.findViewById(R.id.choose_file).performClick();
        // Registered under the authority the content URI below uses.
        Robolectric.setupContentProvider(CloudGallery.class, "cloud");
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud/images/7")));
        // The picker refuses with the allowed-extensions toast and stays open.
        assertEquals(picker.getString(R.string.allowed_file_extensions), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void uploadAPdfUpToTwoMegabytes() throws Exception {
        logIn("ana@mail.example", "secret1");
        FileManagerAddActivity add = addForm();
        ((Spinner) add.findViewById(R.id.fm_add_spn_type)).setSelection(1);
        shadowOf(add.getMainLooper()).idle();
        add.findViewById(R.id.fm_add_btn_choose_file).performClick();
        Intent chooser = shadowOf(add).getNextStartedActivity();
        // For PDFs the form starts a chooser that wraps an ACTION_GET_CONTENT intent for
        // application/pdf.
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("application/pdf", getContent.getType());

        File big = new File(add.getExternalCacheDir(), "big.pdf");
        // 2 × 1024 × 1024 + 1 = 2,097,153 bytes, one byte over the limit.
        Files.write(big.toPath(), new byte[2 * 1024 * 1024 + 1]);
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("Warning: maximum file size is 2 MB", ShadowToast.getTextOfLatestToast());
        // The refused file leaves no name on the form.
        assertEquals("", ((TextView) add.findViewById(R.id.fm_add_tv_file_name)).getText().toString());

        File pdf = new File(add.getExternalCacheDir(), "transcript.pdf");
        Files.write(pdf.toPath(), PDF);
        shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("transcript.pdf", ((TextView) add.findViewById(R.id.fm_add_tv_file_name)).getText().toString());
        submit(add, "Transcript");

        showFiles();
        assertEquals("[Transcript]", titles().toString());
        assertEquals(R.drawable.pdf_icon, shadowOf(image(viewRows().get(0)).getDrawable()).getCreatedFromResId());
    }

    /** The document picker's side: its documents are PDFs, behind content URIs that name no file. */
    public static class Documents extends AppTest.Gallery {
        /**
         * Every URI reports the PDF type, so the form accepts a document by its type alone.
         */
        @Override public String getType(Uri uri) { return "application/pdf"; }
    }

    @Test
    public void uploadAPdfFromTheDocumentPicker() throws Exception {
        logIn("ana@mail.example", "secret1");
        FileManagerAddActivity add = addForm();
        ((Spinner) add.findViewById(R.id.fm_add_spn_type)).setSelection(1);
        shadowOf(add.getMainLooper()).idle();
        add.findViewById(R.id.fm_add_btn_choose_file).performClick();
        Uri document = Uri.parse("content://documents/document/42");
        Robolectric.setupContentProvider(Documents.class, "documents");
        // Supplies the bytes that openInputStream returns for this URI.
        shadowOf(add.getContentResolver()).registerInputStream(document, new ByteArrayInputStream(PDF));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(document));
        String name = ((TextView) add.findViewById(R.id.fm_add_tv_file_name)).getText().toString();
        // The form copies the document into attachment/ under the external cache dir, using the
        // name it displays.
        assertArrayEquals(PDF, Files.readAllBytes(new File(add.getExternalCacheDir(), "attachment/" + name).toPath()));
        submit(add, "Transcript");

        showFiles();
        assertEquals("[Transcript]", titles().toString());
    }

    @Test
    public void editShowsWhatTheServerKeepsAndRevertsARefusal() {
        int user = logIn("ana@mail.example", "secret1");
        JobPortalServer.addFile(user, 2, "Transcript", PDF);
        showFiles();
        // Child 1 of stage is the first file's edit form, right after its row.
        LinearLayout form = (LinearLayout) stage.getChildAt(1);
        fileAction(0, 1);
        assertEquals(View.VISIBLE, form.getVisibility());
        field(form, 0).setText("  Final transcript  ");
        field(form, 1).setText("Semester 1-8");
        // Inside the form: child 0, then the column at child 1, then the button bar at child 2.
        // Its first button saves.
        LinearLayout buttons = (LinearLayout) ((LinearLayout) ((LinearLayout) form.getChildAt(0)).getChildAt(1)).getChildAt(2);
        buttons.getChildAt(0).performClick();
        waitFor(() -> form.getVisibility() == View.GONE);
        // The server trims the title: "  Final transcript  " comes back as "Final transcript".
        assertEquals("Final transcript", field(viewRows().get(0), 0).getText().toString());
        assertEquals("Semester 1-8", field(viewRows().get(0), 1).getText().toString());

        // An empty title is refused: the form gets back what the row shows.
        fileAction(0, 1);
        field(form, 0).setText("");
        buttons.getChildAt(0).performClick();
        // Waits for the refused save to refill the form with the row's title.
        waitFor(() -> field(form, 0).length() > 0);
        assertEquals("Final transcript", field(form, 0).getText().toString());

        showFiles();
        assertEquals("[Final transcript]", titles().toString());
    }

    @Test
    public void deleteRemovesTheFileAfterConfirming() {
        int user = logIn("ana@mail.example", "secret1");
        int first = JobPortalServer.addFile(user, 2, "Transcript", PDF);
        JobPortalServer.addFile(user, 2, "Certificate", PDF);
        showFiles();
        // Action 2 is Delete; the file goes only after the confirming dialog's positive button.
        fileAction(0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> titles().equals(List.of("Certificate")));
        // The local data source no longer has a record for the deleted id.
        assertNull(new JobseekerGalleryDataSource(RuntimeEnvironment.getApplication()).getByID(first));

        showFiles();
        assertEquals("[Certificate]", titles().toString());
    }

    /**
     * DownloadManager.Request as the platform runs it for an app on legacy storage (targetSdk 19):
     * any public directory is made, not only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // mkdirs makes the directory whatever its type, so a non-standard name works. The
            // destination is subPath under that directory.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void viewDownloadsAFileOnceThenOpensIt() throws Exception {
        // The first View queues one download, named user-id.jpg. Its URL carries the file id in
        // the path and AUTH_API_KEY as access_token. A second View opens that file without a new
        // request.
        int user = logIn("ana@mail.example", "secret1");
        byte[] photo = jpeg("photo.jpg");
        int id = JobPortalServer.addFile(user, 0, "Photo", photo);
        showFiles();
        fileAction(0, 0);
        settle();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Uri uri = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        assertEquals(user + "-" + id + ".jpg", shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getLastPathSegment());
        assertEquals("/api2/file_manager/get_file/" + id + "/", uri.getPath());
        assertEquals(Appconfig.AUTH_API_KEY, uri.getQueryParameter("access_token"));

        // The download, done against the server replacement.
        File file = new File(Appconfig.FILE_MANAGER_PATH_VISIBLE + user + "-" + id + ".jpg");
        // The ixmevel.server property gives the server's base URL; the same path and query must
        // return the uploaded photo.
        try (InputStream in = new URL(System.getProperty("ixmevel.server") + uri.getPath() + "?" + uri.getQuery()).openStream()) {
            byte[] bytes = in.readAllBytes();
            assertArrayEquals(photo, bytes);
            Files.write(file.toPath(), bytes);
        }
        // Id 0 is the first request queued in this test, so the fragment's receiver takes this
        // completion as its own.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Runs the activity's looper so the receiver reacts before the started intent is read.
        shadowOf(fragment.getActivity().getMainLooper()).idle();
        Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("image/*", opened.getType());
        assertEquals(Uri.fromFile(file), opened.getData());

        fileAction(0, 0);
        settle();
        assertEquals(Uri.fromFile(file), shadowOf(fragment.getActivity()).getNextStartedActivity().getData());
        // The request count stays at 1: the file already on disk is opened without downloading
        // again.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
