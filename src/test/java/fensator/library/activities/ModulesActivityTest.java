/*
 * Builds ModulesActivity with the server rule and checks the module grid, its filter and drag
 * reordering, the search provider, settings rows, start-up dialogs and the quick links tab through
 * real views. Tests wait on background loading with idle and waitFor, or with waitForGrid, which
 * polls until the first tab's LoaderFragment has a cursor. Lists are laid out at a fixed size by
 * hand so that their view holders exist and can be clicked. Grid positions are told apart from
 * other rows by a positive _id, which moduleRows, firstModulePosition and moduleCode share.
 * tearDown resets static filter items and the night mode, which would otherwise carry over into
 * later tests.
 */
package fensator.library.activities;

import static net.ixrivan.vetanatomy.MainThread.idle;
import static net.ixrivan.vetanatomy.MainThread.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.anatomy.core.AnalyticsRegistry;
import app.support.DistinctValues;
import app.tasks.DelayedClickRunnable;
import app.ui.AccountFragment;
import app.ui.DownloadViewHolder;
import app.ui.LoaderFragment;
import app.ui.MessageViewHolder;
import app.ui.ModuleItemViewHolder;
import app.ui.QuickLinksFragment;

import fensator.library.application.FensaTorApplication;
import fensator.library.providers.AnatomicalSuggestionsProvider;
import fensator.library.views.FilterSpinner;
import fensator.library.views.SpinnerCheckboxAdapter;

import net.ixrivan.vetanatomy.FirstStart;
import net.ixrivan.vetanatomy.Gesture;
import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.server.ServerRule;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The modules screen from its start, with the databases set up as the splash does: the grid and
 * its filters, reordering by a long press and drag, the search suggestions, two settings rows, the
 * start and resume tasks and the quick links tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesActivityTest {
    /**
     * The start test adds a server message through this rule before it builds a second screen.
     */
    @Rule public final ServerRule server = new ServerRule();
    /**
     * Kept so tests can drive the lifecycle: the start test stops the screen and the language test
     * pauses and resumes it.
     */
    private ActivityController<ModulesActivity> controller;
    private ModulesActivity activity;

    @Before
    public void setUp() throws Exception {
        FirstStart.done();
        // setup() takes the activity through create, start and resume before any test looks up its
        // fragments.
        controller = Robolectric.buildActivity(ModulesActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The registry's filters are static, so their items are cleared after each test and the
        // species tick made in the filter test does not reach later tests.
        for (DistinctValues filter : AnalyticsRegistry.getFilters()) {
            filter.items = null;
        }
        // The dark mode row changes the night mode for the whole process; setting it back keeps
        // later tests in the light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void gridShowsSampleModulesAndFilterNarrowsIt() throws Exception {
        LoaderFragment grid = waitForGrid();
        // The sample content holds three modules; rows with an _id of zero or below are not
        // counted.
        assertEquals(3, moduleRows(grid));

        // Tick "cat" in the species spinner of the grid's header row.
        RecyclerView list = grid.gridView;
        // Adapter position 0 is the header row that holds the filter spinners.
        DownloadViewHolder header = (DownloadViewHolder) list.findViewHolderForAdapterPosition(0);
        FilterSpinner species = header.linearSpinner.findViewWithTag("module_species").findViewById(R.id.spinner_filter);
        // getDropDownView builds the checkbox row for entry 1, cat, and its click ticks that
        // species as a tap in the open dropdown would.
        View row = ((SpinnerCheckboxAdapter) species.getAdapter()).getDropDownView(1, null, (ViewGroup) species.getParent());
        row.performClick();
        // The grid reloads asynchronously, so this polls until only the cat module is left.
        waitFor(() -> moduleRows(grid) == 1);
        assertEquals("cat_abdomen_mri", moduleCode(grid, firstModulePosition(grid)));
    }

    @Test
    public void aLongPressAndDragSavesTheNewOrder() throws Exception {
        LoaderFragment grid = waitForGrid();
        // dog_head_ct (sort 1) and dog_thorax_rx (sort 2) share a region; drag the second onto the
        // first (upwards, so the tile stays inside the list and the list does not scroll on its edge).
        int first = firstModulePosition(grid);
        assertEquals("dog_head_ct", moduleCode(grid, first));
        RecyclerView list = grid.gridView;
        // Dragging the next tile onto the first swaps the two modules' order.
        Gesture.longPressAndDrag(list, list.findViewHolderForAdapterPosition(first + 1).itemView, list.findViewHolderForAdapterPosition(first).itemView);

        // The new order is written to both databases: dog_head_ct gets sort order 2 in the content
        // database, and dog_thorax_rx gets order 1 in the saved order table.
        Cursor module = FensaTorApplication.getDatabase().rawQuery2("SELECT sort_order FROM module WHERE ixrivan_code = ?", new String[]{"dog_head_ct"});
        assertTrue(module.moveToFirst());
        assertEquals(2, module.getInt(0));
        module.close();
        Cursor saved = FensaTorApplication.getCloudService().rawQuery2("SELECT sort_order FROM ModuleSave WHERE ixrivan_code = ?", new String[]{"dog_thorax_rx"});
        assertTrue(saved.moveToFirst());
        assertEquals(1, saved.getInt(0));
        saved.close();
    }

    @Test
    public void aFreeModuleOpensTheViewerAndAPremiumOneTheAlert() throws Exception {
        LoaderFragment grid = waitForGrid();
        int first = firstModulePosition(grid);
        // dog_head_ct is free, dog_thorax_rx premium; the tile click is handed on after 100 ms.
        grid.gridView.findViewHolderForAdapterPosition(first).itemView.performClick();
        // Advancing the main looper by 200 ms runs the delayed click, which fires after 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("dog_head_ct", viewer.getStringExtra("module_code"));
        // Its last access is kept for the Recent tab.
        Cursor access = FensaTorApplication.getCloudService().rawQuery2("SELECT last_access FROM accessed_module WHERE ixrivan_code = ?", new String[]{"dog_head_ct"});
        // A positive last_access shows the click stored a timestamp.
        assertTrue(access.moveToFirst() && access.getLong(0) > 0);
        access.close();

        // The next tile is the premium dog_thorax_rx, so its click adds the premium alert instead
        // of starting the viewer.
        grid.gridView.findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PContentAlertFragment"));
    }

    @Test
    public void searchFindsASampleStructure() {
        // Within a module (the viewer hands its module to the provider), a free module's
        // structures are searched; on the modules screen a non-premium user gets the
        // not-allowed row.
        ContentProviderClient client = activity.getContentResolver().acquireContentProviderClient(DelayedClickRunnable.SUGGESTIONS);
        // The provider instance is taken from the client so the test can set its speciesId
        // directly.
        AnatomicalSuggestionsProvider provider = (AnatomicalSuggestionsProvider) client.getLocalContentProvider();
        // "mandib" goes in as a selection argument; with no species set, one NOT_ALLOWED row comes
        // back.
        Cursor none = activity.getContentResolver().query(DelayedClickRunnable.SUGGESTIONS, null, null, new String[]{"mandib"}, null);
        assertTrue(none.moveToFirst());
        assertEquals("NOT_ALLOWED", none.getString(none.getColumnIndex("search_type")));
        none.close();

        provider.speciesId = 1;
        Cursor found = activity.getContentResolver().query(DelayedClickRunnable.SUGGESTIONS, null, null, new String[]{"mandib"}, null);
        boolean mandible = false;
        // Every row is checked, since the match may be at any position in the results.
        while (found.moveToNext()) {
            mandible |= found.getInt(found.getColumnIndex("suggest_intent_data")) == 2;
        }
        found.close();
        // speciesId and the client are reset before the assertion, so a failure leaves neither
        // behind.
        provider.speciesId = null;
        client.release();
        assertTrue(mandible);
    }

    @Test
    public void darkModeAndWifiOnlyRowsChangeTheirPreferences() {
        AccountFragment settings = settings();

        // The Wi-Fi only preference reads as true by default, and a click on its row stores false.
        assertTrue(FensaTorApplication.getPreferences().getBoolean("download_only_wifi", true));
        settings.getView().findViewById(R.id.settings_wifi_only).performClick();
        assertFalse(FensaTorApplication.getPreferences().getBoolean("download_only_wifi", true));

        assertFalse(FensaTorApplication.getPreferences().getBoolean("dark_mode", false));
        // The dark mode click stores true and restarts ModulesActivity, which shows as the next
        // started intent.
        settings.getView().findViewById(R.id.settings_dark_mode).performClick();
        assertTrue(FensaTorApplication.getPreferences().getBoolean("dark_mode", false));
        // The screen starts again in the new theme.
        assertEquals(ModulesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartShowsPatchNotesTheLinkWarningAndTheServersMessages() throws Exception {
        // Only the screen opened here lists the message (a stopped screen shows none).
        controller.pause().stop();
        // The message is added after the first screen has stopped, and patchNoteVersion is reset
        // so the patch notes step runs on the new screen's start.
        server.server().addMessage("m1", "A new module", "The cat abdomen is out.");
        FensaTorApplication.getPreferences().edit().putInt("patchNoteVersion", 0).commit();
        // These app link extras make the new screen show AppLinkWarningAlertFragment at start.
        Intent link = new Intent(activity, ModulesActivity.class).putExtra("APP_LINK_TAXON_ID", 9999).putExtra("APP_LINK_TA_ID", 1);
        ModulesActivity screen = Robolectric.buildActivity(ModulesActivity.class, link).setup().get();
        idle();
        // No patch notes to list: they close at once, marked seen.
        assertEquals(69, FensaTorApplication.getPreferences().getInt("patchNoteVersion", 0));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AppLinkWarningAlertFragment"));

        // Messages come from the server asynchronously, so this polls until their dialog has been
        // added.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("MessagesDialogFragment") != null);
        Fragment messages = screen.getSupportFragmentManager().findFragmentByTag("MessagesDialogFragment");
        RecyclerView list = messages.getView().findViewById(R.id.recycler_module);
        // The list is laid out by hand so the view holder at position 0 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("A new module", ((MessageViewHolder) list.findViewHolderForAdapterPosition(0)).titleView.getText().toString());
        // Showing the message records its id in messagesSeen.
        assertTrue(FensaTorApplication.getPreferences().getString("messagesSeen", "").contains("m1"));
    }

    @Test
    public void aQuickLinksZoneShowsAndOpensItsModulesAndBackReturnsToTheZones() {
        activity.viewPager.setCurrentItem(3);
        idle();
        // The tag follows the pager adapter's naming of "android:switcher:", the pager id and the
        // page position.
        QuickLinksFragment links = (QuickLinksFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":3");
        assertEquals("file:///android_asset/quick_links_webview.html", shadowOf(links.webView).getLastLoadedUrl());

        // A tap on the thorax zone of the page.
        shadowOf(links.webView).getWebViewClient().shouldOverrideUrlLoading(links.webView, "quicklink://2");
        // 400 ms lets the zone's result fragment be shown and filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(activity.getString(R.string.quick_links_thorax), links.resultFragment.titleView.getText().toString());
        // The result adapter holds module codes; only dog_thorax_rx belongs to this zone.
        assertEquals(List.of("dog_thorax_rx"), links.resultFragment.adapter.data);
        RecyclerView grid = links.resultFragment.resultGrid;
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals("Dog thorax", ((ModuleItemViewHolder) grid.findViewHolderForAdapterPosition(0)).title.getText().toString());
        // A tap on the module: a premium one, so the premium alert.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PContentAlertFragment"));

        // The first back closes the result and shows the zones menu again without asking to leave.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, links.menuContainer.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("confirm_exit_dialog") == null);
        // With the zones shown, back asks to leave the app.
        activity.onBackPressed();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("confirm_exit_dialog"));
        // Another tab chosen, the quick links tab no longer shows the selected icon.
        activity.viewPager.setCurrentItem(0);
        idle();
        // Leaving the quick links tab clears its icon.
        assertNull(activity.tabLayout.getTabAt(3).getIcon());
    }

    @Test
    public void theAboutRowShowsTheAppVersion() {
        settings().getView().findViewById(R.id.settings_about).performClick();
        idle();
        Fragment about = activity.getSupportFragmentManager().findFragmentByTag("ABOUT_FRAGMENT_TAG");
        assertEquals("4.1.4", ((TextView) about.getView().findViewById(R.id.text_app_version)).getText().toString());
    }

    @Test
    public void choosingFrenchInTheLanguagePickerShowsTheModulesInFrench() throws Exception {
        LoaderFragment grid = waitForGrid();
        settings().getView().findViewById(R.id.settings_ui_language).performClick();
        // The language row only records the intent it starts, so the picker is built here from
        // that intent.
        SelectLangActivity picker = Robolectric.buildActivity(SelectLangActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView languages = picker.findViewById(R.id.recycler_selected_lang);
        // measure(0, 0) measures the list unconstrained before it is laid out at 480 by 800.
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 800);
        TextView french = (TextView) languages.getLayoutManager().findViewByPosition(1);
        assertEquals("Français", french.getText().toString());
        french.performClick();
        // A pick finishes the picker.
        assertTrue(picker.isFinishing());

        // Back on the modules screen: the free module's tile in French, its name from the content.
        controller.pause().resume();
        waitFor(() -> {
            // The grid rebinds while it reloads, so each poll lays it out again before reading the
            // tile.
            grid.gridView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.gridView.layout(0, 0, 480, 2000);
            ModuleItemViewHolder tile = (ModuleItemViewHolder) grid.gridView.findViewHolderForAdapterPosition(firstModulePosition(grid));
            return "Tête du chien".contentEquals(tile.title.getText()) && "GRATUIT".contentEquals(tile.status.getText());
        });
    }

    /** The settings panel, opened by the toolbar's account button. */
    private AccountFragment settings() {
        activity.findViewById(R.id.toolbar_account).performClick();
        idle();
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("BOTTOM_SHEETS_SETTINGS_FRAGMENT_TAG");
        assertNotNull(sheet);
        AccountFragment settings = (AccountFragment) sheet.getChildFragmentManager().findFragmentByTag("ACCOUNT_CONTAINER_FRAGMENT_TAG");
        assertNotNull(settings);
        return settings;
    }

    /**
     * Polls up to 200 times, 20 ms apart, for tab 0's LoaderFragment to have an adapter with a
     * cursor, then lays its grid out at 480 by 2000 so tiles have view holders; if it never loads,
     * the test fails with an AssertionError.
     */
    private LoaderFragment waitForGrid() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":0");
            if (page instanceof LoaderFragment && ((LoaderFragment) page).adapter != null
                    && ((LoaderFragment) page).adapter.getCursor() != null) {
                LoaderFragment grid = (LoaderFragment) page;
                grid.gridView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                grid.gridView.layout(0, 0, 480, 2000);
                return grid;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the module grid did not load");
    }

    private static int moduleRows(LoaderFragment grid) {
        int rows = 0;
        for (int i = 0; i < grid.adapter.getItemCount(); i++) {
            // getCursorAtExternalPosition maps an adapter position to its cursor row; only rows
            // with a positive _id count as modules.
            Cursor row = grid.adapter.getCursorAtExternalPosition(i);
            if (row.getInt(row.getColumnIndex("_id")) > 0) {
                rows++;
            }
        }
        return rows;
    }

    /**
     * Returns the first position whose _id is positive, or -1 if no module row is loaded.
     */
    private static int firstModulePosition(LoaderFragment grid) {
        for (int i = 0; i < grid.adapter.getItemCount(); i++) {
            Cursor row = grid.adapter.getCursorAtExternalPosition(i);
            if (row.getInt(row.getColumnIndex("_id")) > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads ixrivan_code at the given position, so callers pass a module row's position.
     */
    private static String moduleCode(LoaderFragment grid, int position) {
        Cursor row = grid.adapter.getCursorAtExternalPosition(position);
        return row.getString(row.getColumnIndex("ixrivan_code"));
    }
}
