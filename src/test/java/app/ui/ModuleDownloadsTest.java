/*
 * Tests module downloads, deletion and slice streaming against the test server held by ServerRule.
 * setUp resets static state (the cached module list and download progress) and sets the device to
 * free space and Wi-Fi, so each test starts alike. The grid page is found through moduleGrid() and
 * the delete screen's list through waitForList(). Both lay out their RecyclerView with layout()
 * before any row is read or clicked.
 */
package app.ui;

import static net.ixrivan.vetanatomy.MainThread.idle;
import static net.ixrivan.vetanatomy.MainThread.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.CacheConfig;
import app.content.ContentFetcher;
import app.content.ContentItem;
import app.support.BundleFactory;
import app.support.ModuleFiles;

import fensator.library.activities.ModulesActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixrivan.vetanatomy.Device;
import net.ixrivan.vetanatomy.FirstStart;
import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.server.ServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeleteOrDownloadModuleAdapter;

/**
 * Module files from the server stand-in: the download controls kept for premium users, the
 * Wi-Fi-only rule, the delete screen from the settings, and the slice images the viewer streams.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleDownloadsTest {
    /**
     * The one module every test downloads, deletes or opens.
     */
    private static final String CODE = "dog_head_ct";

    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void setUp() throws Exception {
        // cachedList is reloaded from the local store and downloadStates is cleared. These static
        // values would otherwise carry one test's downloads into the next.
        FirstStart.done();
        // As a new process starts: the modules on the device, nothing downloading.
        FensaTorApplication.cachedList = CacheConfig.load(FensaTorApplication.getLocalStore());
        LoaderFragment.downloadStates.clear();
        Device.withFreeSpace();
        Device.onWifi();
    }

    @Test
    public void withoutPremiumTheGridOffersNoDownload() throws Exception {
        // The download screen opens from the grid's download controls, which are a premium
        // user's (ModuleGridAdapter: sizeMode 3); premium is never granted here.
        ModulesActivity activity = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        LoaderFragment grid = moduleGrid(activity);
        layout(grid.gridView);
        // Position 0 of the grid is the header's DownloadViewHolder. Its download controls stay
        // GONE without premium.
        DownloadViewHolder header = (DownloadViewHolder) grid.gridView.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, header.downloadLayout.getVisibility());
    }

    @Test
    public void wifiOnlyHoldsTheDownloadBackOnMobileData() throws Exception {
        ModulesActivity activity = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        LoaderFragment grid = moduleGrid(activity);
        // On Wi-Fi the check returns false. On mobile data it returns true and puts a
        // DIALOG_WIFI_DOWNLOAD dialog on the grid's child fragment manager, which shows once the
        // main thread idles.
        assertFalse(LoaderFragment.checkDownloadAllowed(grid, 1000));
        Device.onMobileData();
        assertTrue(LoaderFragment.checkDownloadAllowed(grid, 1000));
        idle();
        assertNotNull(grid.getChildFragmentManager().findFragmentByTag("DIALOG_WIFI_DOWNLOAD"));
    }

    @Test
    public void aDownloadedModuleIsOnTheDeviceAndDeletingItRemovesItsFiles() throws Exception {
        // The download screen's button queues the picked modules on the grid (FragmentActionListener).
        // That screen is a premium user's, which no test is: the module is queued as it does.
        ModulesActivity activity = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        moduleGrid(activity).queueDownloads(new ArrayList<>(List.of(new ContentItem(1, CODE))));
        // downloadStates keeps a progress value per module code, and the wait ends at 100.
        waitFor(() -> Integer.valueOf(100).equals(LoaderFragment.downloadStates.get(CODE)));
        File images = new File(ModuleFiles.getModulesDir(), CODE + "/" + CODE);
        // The module's image folder must hold its 7 files once the download finishes.
        assertEquals(7, images.list().length);
        assertTrue(FensaTorApplication.cachedList.contains(CODE));

        // The delete screen is three steps away: the account button opens the settings sheet, the
        // sheet holds the account container, and that container's settings_delete_modules entry
        // opens DELETE_MODULE_FRAGMENT.
        activity.findViewById(R.id.toolbar_account).performClick();
        idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
        Fragment settings = sheet.getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG");
        settings.getView().findViewById(R.id.settings_delete_modules).performClick();
        idle();
        DeleteModuleFragment screen = (DeleteModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("DELETE_MODULE_FRAGMENT");
        RecyclerView list = waitForList(screen);
        clickModule(list, CODE);
        screen.buttonDeleteModule.performClick();
        idle();
        TwoOptionDialogFragment confirm = (TwoOptionDialogFragment) screen.getChildFragmentManager().findFragmentByTag("TWO_OPTION_DIALOG_FRAGMENT_TAG");
        // The first action button of the TwoOptionDialogFragment confirms the deletion.
        confirm.getDialog().findViewById(R.id.button_action_1_relative).performClick();
        // The slice images go; the module's zip of thumbnails stays (ModuleFiles.deleteModule).
        // The module leaves cachedList last, after its files and its images' rows.
        waitFor(() -> !FensaTorApplication.cachedList.contains(CODE));
        assertFalse(images.exists());
        // Loading again from the local store shows that the stored list was rewritten as well, not
        // only the copy in memory.
        assertFalse(CacheConfig.load(FensaTorApplication.getLocalStore()).contains(CODE));
    }

    @Test
    public void theViewerStreamsItsSliceImagesUnderTheirHashNames() throws Exception {
        // Fetching first puts the module's rows in place, so the viewer can build its range from
        // the database.
        ContentFetcher.fetchItem(new ContentItem(1, CODE), null, 0L, -1L, false);
        Intent intent = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        intent.putExtras(BundleFactory.createRangeArgsFromDb(1, CODE));
        Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        File first = new File(ModuleFiles.getModulesDir(), CODE + "/" + CODE + "/" + ModuleFiles.buildImageKey(1, CODE, "contraste_", "#images-", ".jpg"));
        // getLocalSlices lists the slices stored on the device. The wait ends once slice 1 is
        // among them, and then its file must hold bytes.
        waitFor(() -> CacheConfig.getLocalSlices(FensaTorApplication.getLocalStore(), CODE).contains(1));
        assertTrue(first.length() > 0);
    }

    private static LoaderFragment moduleGrid(ModulesActivity activity) throws InterruptedException {
        // A one-element array lets the waitFor lambda hand the found fragment back to this method.
        LoaderFragment[] grid = new LoaderFragment[1];
        waitFor(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0");
            grid[0] = page instanceof LoaderFragment ? (LoaderFragment) page : null;
            // The grid counts as ready only when page 0 is a LoaderFragment whose adapter already
            // has a cursor.
            return grid[0] != null && grid[0].adapter != null && grid[0].adapter.getCursor() != null;
        });
        return grid[0];
    }

    private static RecyclerView waitForList(Fragment screen) throws InterruptedException {
        // Waits for both the view and its adapter before laying out, since the list view may exist
        // before its adapter is set.
        waitFor(() -> screen.getView() != null && ((RecyclerView) screen.getView().findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        layout(list);
        return list;
    }

    /** Taps the row of a module: rows are a header, "select all", then each region and its modules. */
    private static void clickModule(RecyclerView list, String code) {
        // Position 0 is the header and 1 is "select all". Each region then takes one position,
        // followed by its modules. For example, the first region is at 2 and its first two modules
        // are at 3 and 4.
        int position = 1;
        for (Map.Entry<?, ?> region : ((Map<?, ?>) ((DeleteOrDownloadModuleAdapter) list.getAdapter()).groups).entrySet()) {
            position++;
            for (Object module : (ArrayList<?>) region.getValue()) {
                position++;
                // The group lists are compared to the code string, so a module is found by its
                // code.
                if (module.equals(code)) {
                    list.scrollToPosition(position);
                    // Scrolling only records the target position. Laying out again binds that row,
                    // so findViewHolderForAdapterPosition returns a holder.
                    layout(list);
                    list.findViewHolderForAdapterPosition(position).itemView.performClick();
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError(code + " is not listed");
    }

    private static void layout(View view) {
        // A fixed 480 x 2000 exact size gives the list room to bind its rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }
}
