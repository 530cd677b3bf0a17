/*
 * Tests the help, feedback, legal and usage-capping screens against the test server held by
 * ServerRule. Most tests host one DialogFragment in a plain AppCompatActivity through show(),
 * which commits the fragment and idles the main looper. The checks then go through Robolectric
 * shadows: started intents, the last URL a WebView loaded, or what the server recorded.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixrivan.imaioswebandroid.utils.ResponseParser;
import com.ixrivan.imaioswebandroid.utils.ResponseUtils;

import fensator.library.application.FensaTorApplication;
import fensator.library.web.CappingReceiver;
import fensator.library.web.CappingService;
import fensator.library.web.CappingTimerTask;

import app.support.UserSession;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Help centre, feedback, legal pages and usage capping, through the app's own fragments and the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
    /**
     * Gives every test its own server. Its baseUrl() is what the pages' expected URLs are built
     * from, and its record() lists the feedback and requests it received.
     */
    @Rule public final ServerRule server = new ServerRule();

    private static AppCompatActivity screen() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Showing a DialogFragment commits asynchronously, so the looper is idled before the lookup by
     * tag. The result is cast unchecked to whatever type the caller assigns it to.
     */
    private static <T extends Fragment> T show(AppCompatActivity activity, DialogFragment fragment, String tag) {
        fragment.show(activity.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the last URL the WebView was asked to load according to its shadow; nothing is
     * fetched.
     */
    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void contactUsMailCarriesTheDeviceReport() throws Exception {
        AppCompatActivity activity = screen();
        HelpFragment help = show(activity, new HelpFragment(), "HELP_FRAGMENT_TAG");
        // The help page is built from the server's base URL, "/hc/", the site access value and
        // "/sections/help-center".
        assertTrue(loaded(help.webView).equals(server.server().baseUrl() + "/hc/" + FensaTorApplication.getSiteAccess() + "/sections/help-center"));

        help.getView().findViewById(R.id.button_contact_us).performClick();
        // Contact us starts a chooser. The actual mail intent is the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri report = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The report is attached as a content URI under the app's "<package>.provider" authority,
        // so it is read back through the content resolver.
        assertEquals(activity.getPackageName() + ".provider", report.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(report)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Passing the text as the message prints the whole report if either the version line
            // or the muid is missing.
            assertTrue(text, text.contains("Application version") && text.contains(FensaTorApplication.getMuid()));
        }
    }

    @Test
    public void feedbackNeedsASuggestionAndReachesTheServer() throws Exception {
        UserSession.current = new UserSession();
        AppCompatActivity activity = screen();
        FeedbackDialogFragment feedback = show(activity, new FeedbackDialogFragment("dog_head_ct"), "FeedbackDialogFragment");
        ((EditText) feedback.emailEditText).setText("ana@example.org");
        // With only an email filled in, the button is disabled, and clicking it must send nothing
        // to the server.
        assertFalse(feedback.reportButton.isEnabled());
        feedback.reportButton.performClick();
        assertTrue(server.record().feedback.isEmpty());

        ((EditText) feedback.suggestEditText).setText("Label the zygomatic arch");
        assertTrue(feedback.reportButton.isEnabled());
        feedback.reportButton.performClick();
        // A progressBar visibility of 0 (View.VISIBLE) means the request is still running. The
        // loop waits up to about 5 s (100 rounds of 50 ms) for it to end.
        for (int i = 0; i < 100 && feedback.progressBar.getVisibility() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.record().feedback.size());
        assertEquals("ana@example.org", server.record().feedback.get(0).email);
        assertTrue(server.record().feedback.get(0).body.contains("Label the zygomatic arch"));
        // A success is proven both by the single recorded feedback and by the status text being
        // set to feedback_success.
        assertEquals(activity.getString(R.string.feedback_success), feedback.savingStatusText.getText().toString());
    }

    @Test
    public void aFeedbackFormOpenWhenTheProcessIsRecreatedComesBackWithItsStructure() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        show(controller.get(), new FeedbackDialogFragment("dog_head_ct"), "FeedbackDialogFragment");
        Bundle state = new Bundle();
        // The saved bundle holds the fragment manager's state. The new activity rebuilds the
        // dialog from it rather than from the constructor, so feedbackType has to survive through
        // the saved state.
        controller.saveInstanceState(state);
        AppCompatActivity restored = Robolectric.buildActivity(AppCompatActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        FeedbackDialogFragment feedback = (FeedbackDialogFragment) restored.getSupportFragmentManager().findFragmentByTag("FeedbackDialogFragment");
        assertEquals("dog_head_ct", feedback.feedbackType);
    }

    @Test
    public void aLegalLinkOpensItsPage() {
        AppCompatActivity activity = screen();
        CopyrightFragment legal = show(activity, new CopyrightFragment(), "COPYRIGHT_FRAGMENT_TAG");
        legal.getView().findViewById(R.id.legal_privacy_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy link opens a BrowserLauncher fragment on the same activity, tagged
        // WEB_VIEW_FRAGMENT_TAG, instead of starting another app.
        BrowserLauncher page = (BrowserLauncher) activity.getSupportFragmentManager().findFragmentByTag("WEB_VIEW_FRAGMENT_TAG");
        WebView view = page.getView().findViewById(R.id.web_view_condition);
        assertEquals(server.server().baseUrl() + "/" + FensaTorApplication.getSiteAccess() + "/" + activity.getString(R.string.privacy_policy_path), loaded(view));
    }

    @Test
    public void aNewTabHelpLinkThatNoAppOpensLeavesTheHelpPageOpen() {
        AppCompatActivity activity = screen();
        HelpFragment help = show(activity, new HelpFragment(), "HELP_FRAGMENT_TAG");
        String page = loaded(help.webView);
        // A device with no app for the link's address.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric fails any startActivity that no app resolves.
        // The "newtab:" prefix must be handled by the client, which returns true, and the help
        // fragment has to survive the failed launch.
        assertTrue(shadowOf(help.webView).getWebViewClient().shouldOverrideUrlLoading(help.webView, "newtab:" + server.server().baseUrl() + "/hc/guide.pdf"));
        // The WebView must not have loaded the link itself, so its last URL is still the help
        // page.
        assertEquals(page, loaded(help.webView));
        assertTrue(help.isAdded());
    }

    @Test
    public void aSecondDeviceOnOneAccountShowsTheCappingAlert() throws Exception {
        // Registers a new account on the server to get its uid.
        String uid = ResponseParser.parseUserInfo(ResponseUtils.fetch(new URL("https://api.vendor.example/account/register"),
                "email=bo%40example.org&password=pw", null)).uid;
        // Another device took the account first.
        ResponseUtils.fetchRaw(new URL("https://api.vendor.example/c/hello?user=" + uid + "&brand=418052&device=a_tablet&tolerance="), true, null);
        // The session is only set up after the other device's hello call, so this device is the
        // second one on the account.
        UserSession.current = new UserSession();
        UserSession.current.uid = uid;
        CappingReceiver.registerForScreens(FensaTorApplication.instance);
        AppCompatActivity activity = screen();

        // One run of the timer task is one usage poll. Idling then lets the receiver registered
        // above show the CappingAlertFragment on the current activity.
        new CappingTimerTask(null, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        CappingAlertFragment alert = (CappingAlertFragment) activity.getSupportFragmentManager().findFragmentByTag("CappingAlertFragment");
        assertNotNull(alert);
        WebView view = alert.getView().findViewById(R.id.web_view);
        assertTrue(loaded(view).endsWith("/capping/vetanatomy/blocked"));
        // Both devices are counted on the account: the other device and this one.
        assertEquals(2, server.server().devicesInUse(uid));

        // "Use it on this device": the next poll is the determined one and this device gets the account back.
        new webdialog.WebDialogViewClient(alert, 1).shouldOverrideUrlLoading(view, "anat://capping-ok");
        // After the capping-ok link, the next poll must leave CappingService.blocked false. It
        // must also end with a request to "/c/hello", which is checked as the last path the server
        // recorded.
        new CappingTimerTask(null, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CappingService.blocked);
        assertEquals("/c/hello", server.record().requests.get(server.record().requests.size() - 1).path);
    }
}
