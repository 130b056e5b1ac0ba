package com.ixmevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;

import com.ixmevel.config.Appconfig;
import com.ixmevel.datasources.UsersDataSource;
import com.ixmevel.models.User;
import com.ixmevel.server.JobPortalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: a fresh server replacement and a logged-out app before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetServerAndSession() {
        JobPortalServer.start();
        JobPortalServer.reset();
        Appconfig.AUTH_USER_ID = -1;
        Appconfig.AUTH_API_KEY = "";
        Appconfig.needToRefresh = false;
    }

    /** Runs the main looper until the condition holds; requests are answered on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the looper and pending requests settle for a while (delayed finishes and posts). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Points the app at a closed port, so that each request fails as without a network. */
    protected static void networkDown() throws java.io.IOException {
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("ixmevel.server", "http://127.0.0.1:" + closed.getLocalPort());
    }

    /** An account on the server, logged in on the device as LoginActivity leaves it. */
    protected static int logIn(String email, String password) {
        int id = JobPortalServer.registerUser("Test User", email, password);
        User user = new User();
        user.userId = id;
        user.userName = email;
        user.email = email;
        user.apiKey = JobPortalServer.issueAccessToken(id);
        new UsersDataSource(RuntimeEnvironment.getApplication()).insertUser(user);
        Appconfig.AUTH_USER_ID = id;
        Appconfig.AUTH_API_KEY = user.apiKey;
        return id;
    }

    /** The content Uri a gallery returns for the image file, as MediaStore resolves it. */
    protected static Uri pickedImage(String path) {
        Robolectric.setupContentProvider(Gallery.class, "media");
        return Uri.parse("content://media/external/images" + path);
    }

    /** The gallery's side of MediaStore: the DATA column of a picked image is its file. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getPath().substring("/external/images".length())});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A small JPEG on external storage, as a picked image. */
    protected static String imageFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }
}
