/*
 * Runs the start-up path against the local test server, with Device helpers setting the network
 * and free space first. The splash helper idles the main looper and polls until the splash either
 * starts the next activity or shows its button row, which means it waits for the user. Tests cover
 * the Wi-Fi install that ends on ModulesActivity, the question asked on mobile data, the error
 * shown offline, the offline hand-off of DataActivity, and how links are routed through the splash
 * depending on FensaTorApplication.splashCompleted.
 */
package fensator.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import app.support.ModuleFiles;
import fensator.library.application.FensaTorApplication;
import net.ixrivan.vetanatomy.Device;
import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.server.ServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program's start: splash, first data, the module archives, then the modules screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The rule serves the module archives and records each request, so tests can count downloads
     * or check that none were made.
     */
    @Rule public final ServerRule server = new ServerRule();

    /**
     * Returns the progress fragment when it waits for an answer, else null; the started intent, if
     * any, is written into next[0], so the caller gets both results from one call.
     */
    private static SplashScreenActivity.ProgressFragment splash(SplashScreenActivity activity, Intent[] next) throws Exception {
        // At most 400 rounds of 25 ms, about 10 s of real time, because the archives are
        // downloaded on real threads.
        for (int i = 0; i < 400 && next[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The started intent can be read only once, so it is kept in next[0], and the loop
            // stops as soon as it is set.
            next[0] = shadowOf(activity).getNextStartedActivity();
            SplashScreenActivity.ProgressFragment fragment = (SplashScreenActivity.ProgressFragment)
                    activity.getSupportFragmentManager().findFragmentByTag("splashscreen_progress_fragment_tag");
            // A visible button row with nothing started means a question or an error is on screen,
            // so the fragment is returned for the test to press its buttons.
            if (next[0] == null && fragment != null && fragment.buttonLayout != null
                    && fragment.buttonLayout.getVisibility() == View.VISIBLE) {
                return fragment;
            }
            Thread.sleep(25);
        }
        // Null when the splash started an activity or the time ran out.
        return null;
    }

    private static SplashScreenActivity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER opens the splash as the home screen would.
        return Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void theLauncherInstallsTheModulesAndOpensTheModulesScreen() throws Exception {
        // On Wi-Fi with free space the splash downloads without asking, so it should run through
        // to the next screen.
        Device.onWifi();
        Device.withFreeSpace();
        Intent[] next = new Intent[1];
        // Only the started intent matters here; the returned fragment is ignored.
        splash(launch(), next);

        assertNotNull("the splash handed on", next[0]);
        assertEquals(ModulesActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(FensaTorApplication.splashCompleted);
        assertTrue(ModuleFiles.getModuleFile("dog_head_ct").isFile());
        // The server saw exactly one request for this archive path, so it was downloaded once.
        assertTrue(server.record().to("/i/s/module-images/web/images/vetanatomy/modules/cat_abdomen_mri/cat_abdomen_mri_lq.zip").size() == 1);
        // After the splash no module is left waiting for a download.
        assertTrue(ModuleFiles.getModulesToDownload(FensaTorApplication.getDatabase()).isEmpty());
    }

    @Test
    public void mobileDataAsksFirstAndOfflineShowsTheError() throws Exception {
        // On mobile data the splash asks before downloading, so the helper returns the fragment
        // with its buttons shown.
        Device.onMobileData();
        Device.withFreeSpace();
        Intent[] next = new Intent[1];
        SplashScreenActivity.ProgressFragment warning = splash(launch(), next);
        assertNotNull(warning);
        assertEquals(warning.getString(R.string.continue_anyway), warning.okButton.getText().toString());
        // The question comes before any download: the server has no request at all.
        assertTrue(server.record().requests.isEmpty());

        // Offline is set before the cancel, so the second launch meets no connection.
        Device.offline();
        warning.cancelButton.performClick();
        SplashScreenActivity second = launch();
        // next[0] is still null, since the first splash started nothing, so the same array can be
        // reused.
        SplashScreenActivity.ProgressFragment error = splash(second, next);
        assertNotNull(error);
        assertEquals(second.getString(R.string.no_internet_connexion), error.statusText.getText().toString());
        // Offline, the status text shows the connection error and the OK button offers to resume.
        assertEquals(second.getString(R.string.resume), error.okButton.getText().toString());
    }

    @Test
    public void theModuleCheckScreenMovesOnWithTheOfflineMessage() {
        Device.offline();
        // Offline, DataActivity moves straight on during setup: it starts the modules screen with
        // the error as a result message and finishes itself.
        DataActivity check = Robolectric.buildActivity(DataActivity.class).setup().get();
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(ModulesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(check.getString(R.string.no_internet_connexion), next.getStringExtra("AbstractMenuActivity_resultMessage"));
        assertTrue(check.isFinishing());
    }

    @Test
    public void aLinkGoesThroughTheSplashUntilTheAppHasStarted() {
        // A link whose mic parameter names the sample module.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.anatomy-atlas.example/?mic=dog_head_ct"));
        DeepLinkEntryPointActivity first = Robolectric.buildActivity(DeepLinkEntryPointActivity.class, link).setup().get();
        // While splashCompleted is false, the entry point sends the link through the splash.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With the flag set, the same link is sent straight to the modules screen.
        FensaTorApplication.splashCompleted = true;
        DeepLinkEntryPointActivity later = Robolectric.buildActivity(DeepLinkEntryPointActivity.class, link).setup().get();
        assertEquals(ModulesActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLinkWhoseSliceIsNotANumberOpensTheModulesScreen() throws Exception {
        Device.onWifi();
        Device.withFreeSpace();
        // The afi parameter is not a number here.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.anatomy-atlas.example/?mic=dog_head_ct&afi=first"));
        DeepLinkEntryPointActivity entry = Robolectric.buildActivity(DeepLinkEntryPointActivity.class, link).setup().get();
        Intent[] next = new Intent[1];
        // The splash is built from the intent the entry point started, so the link's data travels
        // with it into the start-up.
        splash(Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get(), next);

        assertNotNull("the splash handed on", next[0]);
        // After the splash, a slice value that is not a number leads to the modules screen.
        assertEquals(ModulesActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
