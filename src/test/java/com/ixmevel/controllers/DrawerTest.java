package com.ixmevel.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.controllers.tabs.TabPassword;
import com.ixmevel.helpers.AppUpdate;
import com.ixmevel.models.User;
import com.ixmevel.server.JobPortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DrawerTest extends AppTest {

    private static String changePassword(String oldPassword, String newPassword) {
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TabPassword.FragmentPassword()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ((EditText) host.findViewById(R.id.oldPassword)).setText(oldPassword);
        ((EditText) host.findViewById(R.id.newPassword)).setText(newPassword);
        host.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changedPasswordIsTheOneToLogInWith() {
        logIn("ana@mail.example", "secret1");
        assertEquals("Password changed", changePassword("secret1", "secret9"));

        User.logout(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_from_home", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("ana@mail.example");
        EditText password = (EditText) login.findViewById(R.id.password);
        password.setText("secret9");
        shadowOf(login).setCurrentFocus(password);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals("ana@mail.example", User.getLoggedInUser(login).email);
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() {
        logIn("ana@mail.example", "secret1");
        assertEquals("Wrong old password", changePassword("secret2", "secret9"));
    }

    @Test
    public void newerVersionPromptsAndDownloadsTheUpdate() {
        JobPortalServer.content().getAsJsonObject("app").addProperty("version", "1.1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppUpdate(activity).checkAppUpdate(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ask_update_app), shadowOf(prompt).getMessage().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://careers.example/download/ixmevel-1.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void currentVersionPromptsOnlyWhenAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdate appUpdate = new AppUpdate(activity);
        appUpdate.checkAppUpdate(true);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        appUpdate.checkAppUpdate(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.your_application_is_the_latest_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
