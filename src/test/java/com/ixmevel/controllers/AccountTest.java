/*
 * Drives the account screens end to end under Robolectric: logging in, a stored session that skips
 * the login form, registration with and without a student card, a taken e-mail, password recovery
 * and the card image preview. Each test first seeds users on JobPortalServer, then fills the real
 * layouts through the helpers loginForm, submitLogin, fillRegistration and registerAndLogIn. It
 * then checks the outcome in the stored User, the static Appconfig session fields, toasts, dialogs
 * and activity results. Requests finish asynchronously, so every check on a server answer comes
 * after waitFor on a condition the answer brings about.
 */
package com.ixmevel.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixmevel.AppTest;
import com.ixmevel.R;
import com.ixmevel.config.Appconfig;
import com.ixmevel.datasources.UsersDataSource;
import com.ixmevel.models.User;
import com.ixmevel.server.JobPortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    private LoginActivity loginForm() {
        // Every form built here carries is_from_home set to true, unlike
        // aStoredSessionSkipsTheForm, which launches the activity with no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("is_from_home", true);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private LoginActivity submitLogin(String username, String password) {
        LoginActivity login = loginForm();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        EditText passwordField = (EditText) login.findViewById(R.id.password);
        passwordField.setText(password);
        // The field gets focus in the view tree, and the shadow records it as the activity's
        // current focus, so getCurrentFocus returns the password field when the button is clicked.
        passwordField.requestFocus();
        shadowOf(login).setCurrentFocus(passwordField);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void logInStoresTheUserAndItsToken() {
        int id = JobPortalServer.registerUser("Ana Putri", "ana@mail.example", "secret1");
        // Checking that no key or name is stored before logging in shows that the later assertions
        // see values written by this login, not leftovers.
        UsersDataSource none = new UsersDataSource(RuntimeEnvironment.getApplication());
        assertNull(none.getCurrentApiKey());
        assertNull(none.getCurrentUserName());
        LoginActivity login = submitLogin("ana@mail.example", "secret1");
        // The login answer arrives asynchronously, and the activity only starts finishing once it
        // has been handled.
        waitFor(login::isFinishing);

        User stored = User.getLoggedInUser(login);
        assertEquals(id, stored.userId);
        assertEquals("ana@mail.example", stored.email);
        // The same key has to appear in three places: the stored User, the UsersDataSource and the
        // static Appconfig fields. A mismatch in any one of them fails the test.
        assertEquals(stored.apiKey, new UsersDataSource(login).getCurrentApiKey());
        assertFalse(stored.apiKey.isEmpty());
        assertEquals(id, Appconfig.AUTH_USER_ID);
        assertEquals(stored.apiKey, Appconfig.AUTH_API_KEY);
        // A successful login returns RESULT_OK to the caller and sets Appconfig.needToRefresh.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Appconfig.needToRefresh);
    }

    @Test
    public void logInRefusalsAreShown() {
        JobPortalServer.registerUser("Ana Putri", "ana@mail.example", "secret1");
        LoginActivity login = submitLogin("ana@mail.example", "wrong");
        // ProgressDialog extends AlertDialog, so the spinner is the latest alert dialog while the
        // request is pending. The wait ends when a different dialog, the refusal, replaces it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wrong e-mail or password", shadowOf(dialog).getMessage().toString());
        // A refused login keeps the form open and stores no session.
        assertFalse(login.isFinishing());
        assertFalse(new User().isUserLoggedIn(login));

        // An empty username is caught before any request is sent, so the toast is checked straight
        // away with no wait.
        submitLogin("", "secret1");
        assertEquals(login.getString(R.string.msg_login_empty_username), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredSessionSkipsTheForm() {
        int id = logIn("budi@mail.example", "secret2");
        String key = Appconfig.AUTH_API_KEY;
        // Clearing the static session after logIn means the assertions below can only pass if the
        // activity restores the id and key from storage when it is created.
        Appconfig.AUTH_USER_ID = -1;
        Appconfig.AUTH_API_KEY = "";

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(id, Appconfig.AUTH_USER_ID);
        assertEquals(key, Appconfig.AUTH_API_KEY);
        // With a stored session and no extras, the login activity starts the fragment manager
        // screen through its action string and closes itself.
        assertEquals("com.ixmevel.controllers.ITBCCFRAGMENTMANAGER", shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(login.isFinishing());
    }

    private RegisterActivity fillRegistration(boolean itb, String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Tapping nonitb switches the form to a non-ITB registrant, which is the only case where
        // the university field is filled below.
        if (!itb) register.findViewById(R.id.nonitb).performClick();
        ((EditText) register.findViewById(R.id.name)).setText("Citra Dewi");
        ((EditText) register.findViewById(R.id.faculty)).setText("Engineering");
        ((EditText) register.findViewById(R.id.major)).setText("Civil Engineering");
        ((EditText) register.findViewById(R.id.phone)).setText("0812345678");
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText("secret3");
        ((EditText) register.findViewById(R.id.confirmpassword)).setText("secret3");
        if (!itb) ((EditText) register.findViewById(R.id.university)).setText("Example University");
        // The degree is picked from a list dialog. Item index 1 is the second entry.
        register.findViewById(R.id.btn_degree).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return register;
    }

    private void registerAndLogIn(RegisterActivity register, String email) {
        Button submit = (Button) register.findViewById(R.id.RegisterBtn);
        // The register button must already be enabled. registerAsStudentWithCard shows that for an
        // ITB student it only becomes enabled once a card image is attached.
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(register::isFinishing);
        // The success toast is checked only after the register screen has started finishing.
        assertEquals(register.getString(R.string.msg_register_success), ShadowToast.getTextOfLatestToast());

        // The new account is then used to log in with the password set in fillRegistration,
        // proving the server stored it.
        LoginActivity login = submitLogin(email, "secret3");
        waitFor(login::isFinishing);
        assertEquals(email, User.getLoggedInUser(login).email);
    }

    @Test
    public void registerWithoutStudentCard() {
        registerAndLogIn(fillRegistration(false, "citra@mail.example"), "citra@mail.example");
    }

    @Test
    public void registerAsStudentWithCard() throws Exception {
        RegisterActivity register = fillRegistration(true, "dewi@mail.example");
        // An ITB registrant without a card image cannot submit yet.
        assertFalse(register.findViewById(R.id.RegisterBtn).isEnabled());
        register.findViewById(R.id.card).performClick();
        // The card flow runs through several screens. The card dialog's choose_file starts a
        // gallery pick, and the picked image's URI is fed back as that pick's result. The activity
        // then opens ImagePreview, and the preview's answer is fed back with Status OK and the
        // path it was given.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_file).performClick();
        Intent gallery = shadowOf(register).getNextStartedActivity();
        shadowOf(register).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(pickedImage(imageFile("card.jpg"))));
        Intent preview = shadowOf(register).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
        // The extras returned here match what ImagePreview itself returns, as
        // imagePreviewShowsAndReturnsThePicture checks.
        shadowOf(register).receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("Status", "OK").putExtra("cardPath", preview.getStringExtra("image_path")));
        registerAndLogIn(register, "dewi@mail.example");
    }

    @Test
    public void registerWithATakenEmailShowsTheServerMessage() {
        JobPortalServer.registerUser("Ana Putri", "ana@mail.example", "secret1");
        RegisterActivity register = fillRegistration(false, "ana@mail.example");
        register.findViewById(R.id.RegisterBtn).performClick();
        // The test waits for any toast, since the server's refusal is reported as one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The e-mail ana@mail.example is already registered", ShadowToast.getTextOfLatestToast());
        // A refused registration leaves the form open so it can be corrected.
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotPasswordReturnsTheServerMessage() {
        JobPortalServer.registerUser("Ana Putri", "ana@mail.example", "secret1");
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        ((EditText) forgot.findViewById(R.id.email)).setText("not an e-mail");
        forgot.findViewById(R.id.submit).performClick();
        // A malformed address is rejected locally and synchronously, before any request.
        assertEquals(forgot.getString(R.string.msg_unvalid_email), ShadowToast.getTextOfLatestToast());

        ((EditText) forgot.findViewById(R.id.email)).setText("ana@mail.example");
        forgot.findViewById(R.id.submit).performClick();
        // A valid address goes to the server, and the screen finishes with RESULT_OK once the
        // answer arrives.
        waitFor(() -> shadowOf(forgot).getResultCode() == Activity.RESULT_OK);
        Intent result = shadowOf(forgot).getResultIntent();
        assertTrue(result.getStringExtra("msg").contains("ana@mail.example"));

        LoginActivity login = loginForm();
        login.findViewById(R.id.forgotPasswordLink).performClick();
        // Robolectric does not pass results between activities. The forgot-password result is
        // handed to the login screen by hand, as the result of the activity its link started.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, result);
        // The login screen toasts the server message it receives unchanged.
        assertEquals(result.getStringExtra("msg"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagePreviewShowsAndReturnsThePicture() throws Exception {
        String path = imageFile("picked.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreview.class).putExtra("image_path", path);
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
        // The preview loads the file at image_path into the image view at creation.
        assertNotNull(((ImageView) preview.findViewById(R.id.image_area)).getDrawable());
        preview.findViewById(R.id.ok_button).performClick();
        // OK answers with Status OK and returns the same path as cardPath, which is what the
        // registration screen expects back.
        assertEquals("OK", shadowOf(preview).getResultIntent().getStringExtra("Status"));
        assertEquals(path, shadowOf(preview).getResultIntent().getStringExtra("cardPath"));
    }
}
