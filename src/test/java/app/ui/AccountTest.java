/*
 * Robolectric tests of the account jobs reached from ModulesActivity: register, login, logout and
 * deletion. ServerRule records every request, and server.record().to(path) lists those sent to one
 * path. Each test finds dialog fragments by tag, fills and clicks their public views, and then
 * waits with waitFor while background work produces a result. It then checks the recorded
 * requests, log lines, visible text and the user table. setUp runs FirstStart.done() before the
 * activity is built.
 */
package app.ui;

import static net.ixrivan.vetanatomy.MainThread.idle;
import static net.ixrivan.vetanatomy.MainThread.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.support.UserSession;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;

import java.util.Locale;

import net.ixrivan.vetanatomy.Device;
import net.ixrivan.vetanatomy.FirstStart;
import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.server.ServerRecord;
import net.ixrivan.vetanatomy.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The account jobs from the modules screen against the server stand-in: register then log in (the
 * login stops at the server signature check, a hidden key), the form's refusals, log out and the
 * account deletion request.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own rule and its own
     * record.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        FirstStart.done();
        activity = Robolectric.buildActivity(ModulesActivity.class).setup().get();
    }

    @Test
    public void registerThenLogInReachesTheSignatureCheck() {
        RegisterFragment.showRegisterDialog(activity);
        idle();
        RegisterFragment register = (RegisterFragment) find("REGISTER_FRAGMENT_TAG");
        register.emailEditText.setText("vet@school.example");
        register.passwordEditText.setText("Abcdefgh1!");
        register.termsCheckBox.setChecked(true);
        register.registerButton.performClick();
        // The e-mail is form-encoded, so its '@' appears as %40 in the recorded body.
        waitFor(() -> !server.record().to("/account/register").isEmpty());
        assertTrue(server.record().to("/account/register").get(0).body.contains("email=vet%40school.example"));

        // The registration also stops at the signature check; its dialog is closed with OK.
        waitFor(() -> {
            // OK is clicked only after the dialog exists and holds a registerResult, so the
            // registration job has finished.
            Fragment f = find("registering_progress_fragment");
            return f != null && ((LoginFragment.RegisterProgressDialog) f).registerResult != null;
        });
        ((LoginFragment.RegisterProgressDialog) find("registering_progress_fragment")).okButton.performClick();
        idle();
        LoginFragment.show(activity);
        idle();
        LoginFragment login = (LoginFragment) find("LOGIN_FRAGMENT_TAG");
        login.emailField.setText("vet@school.example");
        login.passwordField.setText("Abcdefgh1!");
        login.loginButton.performClick();
        LoginFragment.LoginProgressDialog progress = waitForLoginResult();
        // The server accepted the account; the session stops at applyLoginResponse's signature check,
        // whose key is a hidden value: verifySignature fails and the job shows its generic error.
        assertEquals(1, server.record().to("/account/login").size());
        assertTrue(ShadowLog.getLogsForTag("User").stream().anyMatch(l -> l.msg.startsWith("Unknown exception")));
        assertFalse(progress.loginResult.success);
        assertEquals(activity.getString(R.string.unknown_error), progress.statusText.getText().toString());
        // Nothing is saved: the job stopped before session.save().
        android.database.Cursor users = FensaTorApplication.getCloudService().rawQuery2("SELECT _id FROM user", null);
        assertEquals(0, users.getCount());
        users.close();
    }

    @Test
    public void emptyEmailIsRefused() {
        LoginFragment.show(activity);
        idle();
        LoginFragment login = (LoginFragment) find("LOGIN_FRAGMENT_TAG");
        login.loginButton.performClick();
        idle();
        // String.valueOf turns the field's CharSequence error into text; with no error it would
        // give "null". The empty list of login requests shows the form refused before any request.
        assertEquals(activity.getString(R.string.msg_short_username), String.valueOf(login.emailField.getError()));
        assertTrue(server.record().to("/account/login").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersRefusal() throws Exception {
        // The account is created directly, without the UI, so the later login meets an existing
        // user with a different password.
        app.content.ContentFetcher.register("Ann", "Vet", "ann@school.example", "Abcdefgh1!");
        LoginFragment.show(activity);
        idle();
        LoginFragment login = (LoginFragment) find("LOGIN_FRAGMENT_TAG");
        login.emailField.setText("ann@school.example");
        login.passwordField.setText("Wrong-pass1");
        login.loginButton.performClick();
        LoginFragment.LoginProgressDialog progress = waitForLoginResult();
        assertFalse(progress.loginResult.success);
        // The server's refusal text is shown word for word in the progress dialog.
        assertEquals("Wrong e-mail address or password.", progress.statusText.getText().toString());
    }

    @Test
    public void logOutClearsTheSession() {
        signedIn("uid-1", "ann@school.example");
        // A saved-preference entry is planted so the test can see that logout removes it.
        FensaTorApplication.getPreferences().edit().putString("prefs_saved_u1", "x").commit();
        assertFalse(UserSession.isGuest());

        LoginFragment.LogoutDialog confirm = new LoginFragment.LogoutDialog();
        confirm.show(activity.getSupportFragmentManager(), "confirm_logout_dialog");
        idle();
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The job has ended once the logout fragment is gone; only then are the session and
        // preferences checked.
        waitFor(() -> find("LOGOUT_FRAGMENT_TAG") == null);
        assertTrue(UserSession.isGuest());
        assertFalse(FensaTorApplication.getPreferences().contains("prefs_saved_u1"));
    }

    @Test
    public void deleteAccountRequestReachesTheServer() {
        signedIn("uid-2", "bob@school.example");
        DeleteAccountFragment delete = new DeleteAccountFragment();
        delete.show(activity.getSupportFragmentManager(), "DELETE_ACCOUNT_FRAGMENT");
        idle();
        delete.customView.findViewById(R.id.button_delete_account).performClick();
        idle();
        // The second click confirms in the dialog's delegate, after the first click opened that
        // step.
        delete.delegate.buttonAction1Relative.performClick();
        waitFor(() -> find("REQUEST_DELETION_ACCOUNT_FRAGMENT_TAG") != null);
        // The deletion and the feedback entry are both recorded, so one request is checked by its
        // e-mail and channel and the other by its account_deletion tag.
        ServerRecord.Deletion deletion = server.record().deletions.get(0);
        assertEquals("bob@school.example", deletion.email);
        assertEquals("support request", deletion.via);
        assertTrue(server.record().feedback.get(0).tags.contains("account_deletion"));
    }

    @Test
    public void deleteAccountWarningShowsItsWholeText() {
        signedIn("uid-3", "cy@school.example");
        activity.findViewById(R.id.toolbar_account).performClick();
        idle();
        find("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG").getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG").getView()
                .findViewById(R.id.settings_delete_account).performClick();
        idle();
        TextView warning = ((DeleteAccountFragment) find("DELETE_ACCOUNT_FRAGMENT")).customView.findViewById(R.id.text_warning_delete);
        // Locale.ROOT keeps the lower-casing of "contact us" the same on any device locale.
        String contact = activity.getString(R.string.contact_us).toLowerCase(Locale.ROOT);
        assertEquals(String.format(activity.getString(R.string.warning_delete_subscription), contact), warning.getText().toString());
    }

    @Test
    public void googleAndFacebookButtonsEndOnTheCancelledPath() {
        Device.onWifi();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when a started
        // intent resolves to no activity.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowActivity shadow = shadowOf(activity);
        // Each row lists the settings entry that opens a form, the form's fragment tag, and its
        // Google and Facebook button ids.
        String[][] screens = {{"settings_login", "LOGIN_FRAGMENT_TAG", "google_login_container", "facebook_login_container"},
                {"settings_register", "REGISTER_FRAGMENT_TAG", "google_register_container", "facebook_register_container"}};
        for (String[] screen : screens) {
            activity.findViewById(R.id.toolbar_account).performClick();
            idle();
            Fragment sheet = find("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
            sheet.getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG").getView()
                    .findViewById(id(screen[0])).performClick();
            idle();
            View form = find(screen[1]).getView();
            for (String button : new String[] {screen[2], screen[3]}) {
                form.findViewById(id(button)).performClick();
                idle();
                // The sign-in screen the library starts is closed as a user backs out of it.
                Intent started = shadow.getNextStartedActivityForResult().intent;
                shadow.receiveResult(started, Activity.RESULT_CANCELED, null);
                idle();
            }
        }
        // The login screen logs the cancelled Google sign-in; the register screen handles no result.
        assertEquals(1, ShadowLog.getLogsForTag("GSignIn").stream().filter(l -> l.msg.startsWith("Google sign in cancelled")).count());
    }

    /**
     * Resolves a view id by name at runtime; unknown names give 0.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** A signed-in session as the process holds it after a login (not saved: the user row's column names are hidden). */
    private static void signedIn(String uid, String mail) {
        // Only uid, mail and token are set. That is enough for isGuest() to report a signed-in
        // user, as the logout test checks.
        UserSession session = new UserSession();
        session.uid = uid;
        session.mail = mail;
        session.token = "t";
        UserSession.current = session;
    }

    private LoginFragment.LoginProgressDialog waitForLoginResult() {
        // Polls until the login progress fragment exists and its job has stored a loginResult.
        waitFor(() -> {
            Fragment f = find("logging_progress_fragment");
            return f != null && ((LoginFragment.LoginProgressDialog) f).loginResult != null;
        });
        return (LoginFragment.LoginProgressDialog) find("logging_progress_fragment");
    }

    /**
     * Returns null when no fragment has the tag, which the waits above treat as "not there yet" or
     * "closed".
     */
    Fragment find(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
