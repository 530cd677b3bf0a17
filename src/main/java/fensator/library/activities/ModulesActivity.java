/*
 * Hosts the main screen: a tabbed ViewPager of content fragments, a toolbar search box and the
 * check-ups that run as the screen comes back to the front. onCreate builds the views, attaches
 * the user database under the alias UserDbAlias if needed, and checks app link extras. onResume
 * starts module tasks and may hand off to DataActivity for a restore check. onResumeFragments
 * refreshes the grid pages, may offer the rating dialog and runs a session check-in at most every
 * ten minutes. Pager pages are looked up by the FragmentPagerAdapter tag "android:switcher:<pager
 * id>:<position>". Shared state lives in preferences keys and static fields of UserSession and
 * SubscribeDialogFragment.
 */
package fensator.library.activities;

import app.analytics.Analytics;
import app.anatomy.core.AnalyticsRegistry;
import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import app.download.DispatchRunnable;
import app.download.ModuleAsyncTask;
import app.download.ModuleListener;
import app.support.AuthAction;
import app.support.BillingHelper;
import app.support.DialogDelayTask;
import app.support.DistinctValues;
import app.support.SessionCheckIn;
import app.support.UserSession;
import app.ui.AppLinksAlertDialogFragment;
import app.ui.ContentActions;
import app.ui.GridFragment;
import app.ui.LoaderFragment;
import app.ui.PatchNoteFragment;
import app.ui.PdfWebViewFragment;
import app.ui.QuickLinksFragment;
import app.ui.RateDialogFragment;
import app.ui.SubscribeDialogFragment;
import app.ui.SubscriptionHandler;
import app.ui.SuggestionCursorAdapter;
import app.ui.WarningDialogFragment;
import app.viewer2.BackgroundTask;
import app.viewer2.ContentHost;
import app.viewer2.FragmentPagerAdapterImpl;
import app.viewer2.ModuleClickListener;
import app.viewer2.ModulesTabListener;
import app.viewer2.SearchTextWatcher;
import app.viewer2.ToolbarFocusListener;
import app.viewer2.WarningMessageCallback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.SwipeDismissConstraintLayout;

import net.ixrivan.vetanatomy.R;

import java.util.Iterator;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * viewPager stays null until onCreate assigns it. onResume, onResumeFragments, the state save and
 * restore, and back handling all dereference it, so they rely on onCreate having run first.
 */
public class ModulesActivity extends AbstractMenuActivity implements ContentActions {
    public static final int DEFAULT_VALUE = 0;
    public AppCompatEditText searchEdit;
    public RelativeLayout searchResultLayout;
    public TextView emptySearchText;
    public ImageView clearSearchButton;
    public RecyclerView searchResultList;
    public ActionMode actionMode = null;
    public ViewPager viewPager = null;
    public TabLayout tabLayout;
    public SwipeDismissConstraintLayout mobileDataDownloadView;
    /**
     * Read by onOptionsItemSelected and onBackPressed: while true, both clear the search text,
     * focus and keyboard instead of their usual action.
     */
    public boolean toolbarSearchActive = false;
    public SuggestionCursorAdapter searchResultsAdapter;
    public Cursor cursor;
    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public ExecutorService toolbarSearchExecutor = Executors.newSingleThreadExecutor();
    public Future toolbarSearchFuture;
    

    /**
     * Not cancelable, so it closes only through a button. The platform "yes" label is the negative
     * button, wired to ExitClickListener, and "no" is the positive one, wired to
     * CancelClickListener.
     */
    public static class ConfirmExitDialog extends AppCompatDialogFragment {
        @Override
        public final Dialog onCreateDialog(Bundle bundle) {
            SubscriptionHandler builder = new SubscriptionHandler(getActivity());
            builder.setTitle(R.string.confirm_exit_app);
            builder.setCancelable(false);
            builder.setMessage(R.string.confirm_exit_app_title);
            builder.setNegativeButton(android.R.string.yes, new ExitClickListener(this));
            builder.setPositiveButton(android.R.string.no, new CancelClickListener());
            Dialog create = builder.createDialog();
            create.show();
            return create;
        }
    }

    /**
     * The superclass handles the result first, then BackgroundTask mode 2 is posted to the UI
     * thread. onResumeFragments ends with the same post, and its auto-logout path also calls this
     * method, so that path posts it twice.
     */
    @Override
    public final void onResult(AuthAction authAction, boolean success) {
        super.onResult(authAction, success);
        runOnUiThread(new BackgroundTask(this, 2));
    }

    /**
     * Fulfils ContentActions by refreshing each grid page the pager has already created.
     */
    @Override
    public final void refreshContent() {
        refreshFragments();
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Position 0 of the pager; after a restore, a LoaderFragment there is told to refresh.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":0");
        if (fragment instanceof LoaderFragment) {
            ((LoaderFragment) fragment).refresh();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both async tasks start on every resume. Mode 1 gets two string arguments, and mode 0
        // gets a WarningMessageCallback bound to this activity.
        new ModuleAsyncTask(1).execute(new String[]{"10.37019/".concat("vet-Anatomy/"), "tableofcontents_investigation"});
        trackCurrentTab();
        new ModuleAsyncTask(0).execute(new ModuleListener[]{new WarningMessageCallback(this)});
        UserSession session = UserSession.getCurrent();
        // The restore check is due when more than 3600 seconds (one hour) have passed since
        // RestoreLastCheck and the gateway reports modules to check. Example: stored 1,000,000 and
        // now 1,003,601 gives 3,601 > 3,600. A missing key reads as 0, which always passes the
        // time test.
        if (System.currentTimeMillis() / 1000.0F - FensaTorApplication.getPreferences().getLong("RestoreLastCheck", 0L) > 3600.0F && SqlCipherGateway.shouldCheckModules(FensaTorApplication.getDatabase(), session)) {
            if (FensaTorApplication.isNetworkConnected()) {
                SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
                // The time is stamped before leaving, so resumes within the next hour skip the
                // check. It is stored as whole seconds through long division.
                editor.putLong("RestoreLastCheck", System.currentTimeMillis() / 1000L);
                editor.apply();
                Intent intent = new Intent(this, DataActivity.class);
                // The action is read back as an int (AbstractMenuActivity.onCreate): the automatic
                // one.
                intent.putExtra("AbstractMenuActivity_actionDone", AuthAction.ACTION_AUTO.code);
                intent.putExtra("AbstractMenuActivity_success", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // The activity closes once DataActivity starts, and return skips the rest of
                // onResume.
                finish();
                return;
            }
            // Offline, RestoreLastCheck is not updated, so this warning appears again on every
            // resume until a connected check succeeds.
            WarningDialogFragment.showWarning(this, getString(R.string.no_internet_connexion), null);
        }
    }

    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        FensaTorApplication.unusedText = null;
        // While SubscribeDialogFragment.skuPending is set, the subscribe dialog is shown again for
        // pendingSku.
        if (SubscribeDialogFragment.skuPending) {
            SubscribeDialogFragment.show(this, SubscribeDialogFragment.pendingSku);
        }
        // Ends any action mode and clears autoRefresh on the grid pages before they are refreshed.
        finishActionMode();
        refreshFragments();
        SharedPreferences preferences = FensaTorApplication.getPreferences();
        int i2 = preferences.getInt("nbOfLaunchRate", 1);
        long parseLong = System.currentTimeMillis() / 1000;
        // Three conditions must all hold: more than 864,000 seconds (10 days) since lastPopUpRate,
        // at least 10 launches (a missing count reads 1) and canProposeRate (default true). A
        // missing lastPopUpRate defaults to now, so 0 seconds have passed and the popup stays off
        // until that key is written. Example: lastPopUpRate = now − 900,000 passes.
        if ((preferences.getLong("lastPopUpRate", parseLong) + (((long) 10) * 86400)) < parseLong && i2 >= 10 && preferences.getBoolean("canProposeRate", true)) {
            boolean z;
            try {
                UserSession current = UserSession.getCurrent();

                // Only a computed action of 3 allows the popup. Any exception is logged and
                // treated as no.
                if (UserSession.computeAction(current) == 3) {
                    z = true;
                } else {
                    z = false;
                }
            } catch (Exception exception) {
                Analytics.logError(exception, "Rating popup error", false, "None", -1);
                z = false;
            }
            if (z) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                // The tag lookup keeps repeated resumes from stacking a second rating dialog.
                if (supportFragmentManager.findFragmentByTag("PleaseRateDialog") == null) {
                    RateDialogFragment rateDialogFragment = new RateDialogFragment();
                    rateDialogFragment.show(supportFragmentManager, "PleaseRateDialog");
                }
            }
        }
        // The check-in runs at most once every ten minutes
        if (UserSession.timestamp == null || (UserSession.timestamp.longValue() + 600000L) <= System.currentTimeMillis()) {
            // Stamped before the work runs, so any resume in the next 600,000 ms skips this block,
            // even if the check-in below does not start.
            UserSession.timestamp = Long.valueOf(System.currentTimeMillis());
            long currentTimeMillis = System.currentTimeMillis() / 1000L;
            UserSession current2 = UserSession.getCurrent();
            // The last check-in in seconds comes from the session's time when non-null, else from
            // ALastCheckInSecs, else 0.
            long longValue = current2.time != null ? current2.time : FensaTorApplication.getPreferences().getLong("ALastCheckInSecs", 0L);
            String str = current2.token;
            String valueOf = String.valueOf(current2.getUid());
            // Logs out when now is more than 1,209,600 seconds (14 days) before or after the last
            // check-in. Example: last 1,000,000 and now 2,300,000 exceeds 2,209,600. A last
            // check-in of 0 always triggers it. Execution continues with the token and uid read
            // before the logout.
            if (currentTimeMillis < longValue - 1209600L || currentTimeMillis > 1209600L + longValue) {
                UserSession.logout(true);
                onResult(AuthAction.ACTION_AUTO_LOGOUT, true);
            }
            long j;
            boolean institutionCheckDue;
            // Non-institution sessions are always due. Institution sessions are due only when
            // InstitutionLastCheckInSecs is 0 or missing, or more than 86,400 seconds (one day)
            // old.
            if (current2.isInstitution && (j = FensaTorApplication.getPreferences().getLong("InstitutionLastCheckInSecs", 0L)) > 0L && currentTimeMillis <= j + 86400L) {
                institutionCheckDue = false;
            } else {
                institutionCheckDue = true;
            }
            // A check-in also needs more than a day since the last check-in and a network
            // connection.
            if (currentTimeMillis > longValue + 86400L && institutionCheckDue && FensaTorApplication.isNetworkConnected()) {
                Thread refreshThread = UserSession.thread;
                // Nothing starts while an earlier session thread is still alive.
                if (refreshThread == null || !refreshThread.isAlive()) {
                    BillingClient billingClient = BillingHelper.billingClient;
                    // With no ready billing client, the check-in runs once through
                    // runWithCallback. Otherwise DialogDelayTask fires every 500 ms after a 500 ms
                    // delay and holds the Timer, so stopping it is up to that task.
                    if (!(billingClient != null && billingClient.isReady())) {
                        FensaTorApplication.runWithCallback(new SessionCheckIn(str, valueOf, this));
                    } else {
                        Timer timer = new Timer();
                        timer.schedule(new DialogDelayTask(this, str, valueOf, timer), 500L, 500L);
                    }
                }
            }
        }
        runOnUiThread(new BackgroundTask(this, 2));
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Selections are saved only when page 0 is a LoaderFragment. Each spec is stored under its
        // table name upper-cased plus "_SELECTED", so "bones" becomes "BONES_SELECTED". Tables
        // whose names differ only by case share a key, and the later one wins.
        if (getSupportFragmentManager().findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":0") instanceof LoaderFragment) {
            Iterator it = AnalyticsRegistry.getModuleSpecs().iterator();
            while (it.hasNext()) {
                DistinctValues distinctValues = (DistinctValues) it.next();
                bundle.putStringArrayList(distinctValues.table.toUpperCase() + "_SELECTED", distinctValues.items);
            }
        }
    }

    /**
     * Style 1 selects the bold font and any other value the regular one. It applies to each
     * TextView child found under tab.view.
     */
    public final void applyTabTypeface(TabLayout.Tab tab, int style) {
        for (int i2 = 0; i2 < tab.view.getChildCount(); i2++) {
            View childAt = tab.view.getChildAt(i2);
            if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                if (style == 1) {
                    textView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_bold), Typeface.NORMAL);
                } else {
                    textView.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans), Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * The action mode is finished at most once, and the field is nulled so later calls skip it.
     * Positions 0 to 2 are then scanned; pages not yet created have no tagged fragment and are
     * skipped.
     */
    public final void finishActionMode() {
        ActionMode mode = this.actionMode;
        if (mode != null) {
            mode.finish();
            this.actionMode = null;
        }
        int id = this.viewPager.getId();
        // A null adapter throws NullPointerException, so this fails before the loop
        // if the pager has no adapter.
        Objects.requireNonNull(this.viewPager.getAdapter());
        for (int i = 0; i < 3; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + id + ":" + i);
            if (fragment != null && (fragment instanceof GridFragment)) {
                ((GridFragment) fragment).autoRefresh = false;
            }
        }
    }

    /**
     * Uses the same tag scan over positions 0 to 2, so a page at position 3 or above is never
     * refreshed here.
     */
    public final void refreshFragments() {
        int id = this.viewPager.getId();
        Objects.requireNonNull(this.viewPager.getAdapter());
        for (int i = 0; i < 3; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + id + ":" + i);
            if (fragment != null && (fragment instanceof GridFragment)) {
                ((GridFragment) fragment).refresh();
            }
        }
    }

    /**
     * Called from onResume, so each return to the screen reports the page being shown.
     */
    public final void trackCurrentTab() {
        // Each of the four pages reports its screen. Any other position reports nothing.
        switch (this.viewPager.getCurrentItem()) {
            case 0:
                Analytics.trackScreen(this, "main");
                return;
            case 1:
                Analytics.trackScreen(this, "recent");
                return;
            case 2:
                Analytics.trackScreen(this, "bookmarks");
                return;
            case 3:
                Analytics.trackScreen(this, "quick_links");
                return;
            default:
                return;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only redraws the content root; no views are rebuilt.
        findViewById(android.R.id.content).invalidate();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int i = FensaTorApplication.getPreferences().getInt("patchNoteVersion", 0);
        // The patch note shows while the stored patchNoteVersion is below 69. A missing key reads
        // 0, so it shows. The tag check avoids a duplicate after recreation.
        if (i < 69) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            if (supportFragmentManager.findFragmentByTag("PatchNoteAlertFragment") == null) {
                PatchNoteFragment patchNoteFragment = new PatchNoteFragment();
                patchNoteFragment.show(supportFragmentManager, "PatchNoteAlertFragment");
            }
        }
        // On API 21 and later in light mode, the window draws its own status bar in light grey
        // with dark icons. Dark mode keeps the window defaults.
        if (Build.VERSION.SDK_INT >= 21 && !FensaTorApplication.getPreferences().getBoolean("dark_mode", false)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.light_grey_100));
            View decorView = window.getDecorView();
            WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(true);
        }
        if (getIntent().getBooleanExtra("exit", false)) {
            // finish() only schedules the close, so the rest of onCreate still runs and builds the
            // screen.
            finish();
        }
        setContentView(R.layout.activity_modules);

        // Attach the user database unless it is already attached
        SqlCipherGateway database = (SqlCipherGateway) FensaTorApplication.getDatabase();
        Cursor dbListCursor = database.rawQuery2("PRAGMA database_list", null);
        boolean hasAlias = false;
        try {
            while (dbListCursor.moveToNext()) {
                String dbName = dbListCursor.getString(dbListCursor.getColumnIndex("name"));
                if ("UserDbAlias".equals(dbName)) {
                    hasAlias = true;
                    break;
                }
            }
        } catch (Throwable th) {
            // On an exception the cursor is closed and the error rethrown, with any close failure
            // attached as suppressed. The normal path closes it after the loop.
            if (dbListCursor != null) {
                try {
                    dbListCursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        dbListCursor.close();

        // Attaching is skipped when the alias exists, because SQLite rejects attaching a second
        // database under a name already in use.
        if (!hasAlias) {
            // Throws NullPointerException before the attach when getCloudService returns null.
            Objects.requireNonNull(FensaTorApplication.getCloudService());
            String path = FensaTorApplication.instance.getDatabasePath("fensaTorUser.db").toString();
            database.execSql("ATTACH DATABASE '" + path + "' AS UserDbAlias KEY ''");
        }

        ActionBar supportActionBar = getSupportActionBar();
        ImageView accountButton = (ImageView) toolbar.findViewById(R.id.toolbar_account);
        // ModuleClickListener modes 0, 1 and 2 serve the account button, the clear-search button
        // and the allow-mobile-data button.
        accountButton.setOnClickListener(new ModuleClickListener(this, 0));
        this.searchEdit = (AppCompatEditText) toolbar.findViewById(R.id.toolbar_search_edit);
        this.searchResultLayout = (RelativeLayout) findViewById(R.id.relative_result_search);
        this.emptySearchText = (TextView) findViewById(R.id.text_result_empty_search);
        this.clearSearchButton = (ImageView) findViewById(R.id.clear_search_button);
        this.searchResultList = (RecyclerView) findViewById(R.id.recycler_result_search);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.searchResultList.setLayoutManager(linearLayoutManager);
        this.clearSearchButton.setOnClickListener(new ModuleClickListener(this, 1));
        this.searchEdit.setOnFocusChangeListener(new ToolbarFocusListener(this, accountButton, supportActionBar));
        this.searchEdit.addTextChangedListener(new SearchTextWatcher(this, 1));
        // lightTheme is the inverse of dark_mode. When the suggestions adapter already exists, its
        // dimmed flag follows the same value.
        boolean lightTheme = !FensaTorApplication.getPreferences().getBoolean("dark_mode", false);
        SuggestionCursorAdapter adapter = suggestionsAdapter;
        if (adapter != null) {
            adapter.dimmed = lightTheme;
        }
        this.lightTheme = lightTheme;
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        FragmentManager supportFragmentManager2 = getSupportFragmentManager();
        FragmentPagerAdapterImpl pagerAdapter = new FragmentPagerAdapterImpl(supportFragmentManager2);
        this.tabLayout.setTabIconTintResource(R.color.tab_layout_state_tint);
        this.viewPager = (ViewPager) findViewById(R.id.tab_content_pager);
        // The adapter must be set before setupWithViewPager, which builds one tab per adapter
        // page.
        this.viewPager.setAdapter(pagerAdapter);
        ModulesTabListener tabListener = new ModulesTabListener(this);
        this.viewPager.addOnPageChangeListener(tabListener);
        // Posting defers the DispatchRunnable until after onCreate returns and the pager is
        // attached.
        this.viewPager.post(new DispatchRunnable(1, this, tabListener));
        this.tabLayout.setupWithViewPager(this.viewPager);
        // getTabAt returns null past the last tab, hence each guard. Tabs 0 to 2 get an
        // empty-state icon and the regular typeface; any later tab gets neither here.
        if ((this.tabLayout.getTabAt(0) != null)) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(0);
            tab.setIcon(R.drawable.ic_module_tab_empty);
            applyTabTypeface(tab, 0);
        }
        if ((this.tabLayout.getTabAt(1) != null)) {
            TabLayout.Tab tab2 = this.tabLayout.getTabAt(1);
            tab2.setIcon(R.drawable.ic_recent_empty);
            applyTabTypeface(tab2, 0);
        }
        if ((this.tabLayout.getTabAt(2) != null)) {
            TabLayout.Tab tab3 = this.tabLayout.getTabAt(2);
            tab3.setIcon(R.drawable.ic_star_empty);
            applyTabTypeface(tab3, 0);
        }
        int taxonId = getIntent().getIntExtra("APP_LINK_TAXON_ID", 0);
        int taId = getIntent().getIntExtra("APP_LINK_TA_ID", 0);
        getIntent().getIntExtra("APP_LINK_STRUCTURE_ID", 0);
        // A taxon id of 0 (the default) means no app link. Both ids are then removed so later
        // getIntent calls in this instance no longer see them.
        if (taxonId > 0) {
            Intent intent = getIntent();
            intent.removeExtra("APP_LINK_TAXON_ID");
            intent.removeExtra("APP_LINK_TA_ID");
            setIntent(intent);
            DatabaseGateway gateway = FensaTorApplication.getDatabase();
            String[] strArr = new String[]{String.valueOf(taxonId), String.valueOf(taId)};
            // A match needs the taxon id and ta_id on the same row. With no row, the warning
            // dialog is shown, at most one copy by tag.
            Cursor taxonCursor = ((SqlCipherGateway) gateway).rawQuery2("SELECT _id FROM taxon WHERE _id = ? AND ta_id = ?", strArr);
            boolean taxonFound = taxonCursor.getCount() > 0;
            taxonCursor.close();
            if (!taxonFound) {
                FragmentManager supportFragmentManager3 = getSupportFragmentManager();
                if (supportFragmentManager3.findFragmentByTag("AppLinkWarningAlertFragment") == null) {
                    AppLinksAlertDialogFragment alertFragment = new AppLinksAlertDialogFragment();
                    alertFragment.show(supportFragmentManager3, "AppLinkWarningAlertFragment");
                }
            }
        }

        Analytics.setUser(UserSession.getCurrent());
        this.mobileDataDownloadView = (SwipeDismissConstraintLayout) findViewById(R.id.mobile_data_download_view);
        ((TextView) findViewById(R.id.button_allow_mobile_data)).setOnClickListener(new ModuleClickListener(this, 2));
    }



    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu is empty.
        getMenuInflater();
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home is always consumed here. With search inactive it does nothing, and super never sees
        // it.
        if (menuItem.getItemId() == android.R.id.home) {
            if (this.toolbarSearchActive) {
                hideKeyboard();
                getWindow().getDecorView().clearFocus();
                this.searchEdit.setText(null);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Precondition: some view must hold focus, since getCurrentFocus() returns null otherwise
        // and dereferencing it throws.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public final void onBackPressed() {
        if (this.toolbarSearchActive) {
            hideKeyboard();
            getWindow().getDecorView().clearFocus();
            this.searchEdit.setText(null);
            return;
        }
        int id = this.viewPager.getId();
        boolean handled = false;
        // Every adapter page is scanned. handled is reassigned for each ContentHost page, so the
        // last such page decides whether the fallback below runs.
        for (int i = 0; i < this.viewPager.getAdapter().getCount(); i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + id + ":" + i);
            if (fragment != null && fragment instanceof ContentHost) {
                QuickLinksFragment quickLinksFragment = (QuickLinksFragment) fragment;
                // Back closes the result panel when a panel exists and the menu container's
                // visibility is anything but VISIBLE.
                if (quickLinksFragment.panel != null && quickLinksFragment.menuContainer.getVisibility() != View.VISIBLE) {
                    handled = true;
                    quickLinksFragment.hideResultPanel(true);
                } else {
                    handled = false;
                }
            }
        }
        if (!handled) {
            // With no page handling back, a visible PDF web view is closed first. Only then is the
            // exit confirmation shown.
            PdfWebViewFragment webViewFragment = (PdfWebViewFragment) getSupportFragmentManager().findFragmentByTag("DOWNLOAD_PDF_WEB_VIEW_FRAGMENT");
            if (webViewFragment != null && webViewFragment.isVisible()) {
                webViewFragment.close();
            } else {
                new ConfirmExitDialog().show(getSupportFragmentManager(), "confirm_exit_dialog");
            }
        }
    }
}
