/*
 * Shows modules in a grid whose rows come from a SQL query run by a loader, and also caches icons,
 * queues downloads and checks whether a download may start. onCreateLoader builds one of two
 * queries from filterMode: a sectioned query with a header row per region and the active filters
 * applied, or a flat list ordered by last access. onCreateView wires the adapter, the drag helper
 * and the dialog observer, starts or restarts loader 0, and fills the icon cache. onLoadFinished
 * hands the cursor to the adapter and hides loading. queueDownloads and onResume share the
 * DownloadState singleton, whose single-thread executor runs the queued downloads.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.MissingExternalStorageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixrivan.vetanatomy.R;

import app.support.ModuleFiles;
import app.support.DistinctValues;
import app.support.UserSession;
import app.module.db.ModuleDatabase;
import app.database.DatabaseGateway;
import app.database.GatewayCursorLoader;
import app.anatomy.core.AnalyticsRegistry;
import unnamed.AccessLevel;
import app.download.DownloadState;
import app.dialog.TwoOptionDialog;
import app.content.ContentItem;
import app.download.DownloadProgress;
import app.download.DispatchRunnable;
import app.viewmodel.DialogViewModel;

/**
 * Lists modules in a grid backed by a loader cursor. filterMode decides which query onCreateLoader builds.
 */
public class LoaderFragment extends GridFragment implements LoaderManager.LoaderCallbacks {

    public static String filterText = "";
    public static HashMap<String, Integer> downloadStates = new HashMap<>();

    /**
     * Chooses the query in onCreateLoader, and onCreate replaces it with the value stored in the
     * arguments when there is one.
     */
    public int filterMode = 1;
    public ModuleGridAdapter adapter = null;
    /**
     * Module icons keyed by module _id, filled once per instance in onCreateView; a value is null
     * when loading that icon threw.
     */
    public SparseArray bitmapCache = null;
    public ItemTouchHelper itemTouchHelper = null;

    public TwoOptionDialogFragment dialog;

    /**
     * Result of UserSession.computeAction for the current session, computed in onCreate and again
     * in refresh.
     */
    public int sizeMode;

    /**
     * This constructor always sets filterMode to 2, whatever ignored is. The mode is kept in the
     * arguments too, so a page recreated through the no-argument constructor keeps it.
     */
    public LoaderFragment(int ignored) {
        filterMode = 2;
        Bundle arguments = new Bundle();
        arguments.putInt("filterMode", filterMode);
        setArguments(arguments);
    }

    public LoaderFragment() {

    }

    /**
     * Builds the SQL and its arguments for loader 0. The arguments array must hold one value for
     * each ? placeholder, and every placeholder is a language id compared with
     * module_translation.lang_id.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle bundle) {
        String sql = "";
        StringBuilder sqlBuilder = null;
        String[] args = null;
        String currentLangId = String.valueOf(FensaTorApplication.getDbLangId());
        // Any ordinal other than 1 takes the sectioned query, and ordinal 1 takes the flat list
        // ordered by last access.
        if (AccessLevel.ordinal(filterMode) != 1) {
            // one pair of language arguments per region sub-query
            int argsSize = (((ArrayList) AnalyticsRegistry.getSectionNames()).size() * 2);
            args = new String[argsSize];
            // For example, three section names give six arguments, all equal to the current
            // language id, since each module sub-query has two placeholders.
            for (int i = 0; i < argsSize; i++) {
                args[i] = currentLangId;
            }
            sqlBuilder = new StringBuilder();
            sqlBuilder.append("SELECT * FROM ");
            // The leading FILTER row has _id 0 and priority 0, so after ordering it comes before
            // every section.
            sqlBuilder.append("(SELECT 0 AS _id, NULL AS ixrivan_code, NULL AS value, NULL AS pack, \"FILTER\" AS region, 0 AS priority, 0 AS sort_order, 0 AS region_sort_order, NULL AS modality_name UNION ");

            int i = 0;
            for (String model : (ArrayList<String>) AnalyticsRegistry.getSectionNames()) {
                // The FILTER row already ends with UNION, so only later sections need a UNION
                // before their header row.
                if (i != 0) {
                    sqlBuilder.append(" UNION ");
                }
                i++;
                // Section i, counted from 1, gets a header row with _id -i and priority i,
                // followed by its module rows with the same priority; the second section's header
                // is _id -2 with priority 2. Header rows carry sort values of 0, so they sort
                // ahead of that section's module rows whose sort_order is positive.
                sqlBuilder.append("SELECT " +(i*-1) + " AS _id, NULL AS ixrivan_code, NULL AS value, NULL AS pack, \"" +model+ "\" AS region, " +i+ " AS priority, 0 AS sort_order, 0 AS region_sort_order, NULL AS modality_name UNION ");
                sqlBuilder.append(" SELECT _id, ixrivan_code, t.value, pack, region, " +i+ " AS priority, module.sort_order, region_sort_order, tm.value AS modality_name FROM module, module_translation t, module_translation tm");

                // Each filter with at least one selected item adds an inner join on its table, so
                // modules with no matching row there drop out; filters with null or empty items
                // are ignored.
                for (DistinctValues dv : (ArrayList<DistinctValues>) AnalyticsRegistry.getFilters()) {
                    if (dv.items != null && dv.items.size() > 0) {
                        sqlBuilder.append(" INNER JOIN ");
                        sqlBuilder.append(dv.table);
                        sqlBuilder.append(" on (");
                        sqlBuilder.append(dv.table);
                        sqlBuilder.append(".module_ixrivan_code = module.ixrivan_code)");
                    }
                }
                sqlBuilder.append(" WHERE region = \"");
                sqlBuilder.append(model);
                sqlBuilder.append("\" AND short_name_id = t.ixrivan_key AND t.lang_id = ? AND modality_name_id = tm.ixrivan_key AND tm.lang_id = ?");
                // The same active filters then limit their column to the selected items through
                // the IN clause built by ModuleDatabase.buildInClause.
                for (DistinctValues dv : (ArrayList<DistinctValues>) AnalyticsRegistry.getFilters()) {
                    if (dv.items != null && dv.items.size() > 0) {
                        sqlBuilder.append(" AND ");
                        sqlBuilder.append(dv.table);
                        sqlBuilder.append(".");
                        sqlBuilder.append(dv.column);
                        sqlBuilder.append(" " + ModuleDatabase.buildInClause(dv.items));
                    }
                }
            }
            // The second half counts, per region, the modules that pass the same filters and keeps
            // only regions with a count above 0. Joining on region then removes the header row of
            // any section left without modules.
            sqlBuilder.append(") res INNER JOIN ");
            // FILTER is added with a fixed count of 2, so the filter row always survives the join.
            sqlBuilder.append("(SELECT region from (SELECT 2 as cnt, \"FILTER\" as region UNION SELECT count(*) as cnt, region FROM module");
            for (DistinctValues dv : (ArrayList<DistinctValues>) AnalyticsRegistry.getFilters()) {
                if (dv.items != null && dv.items.size() > 0) {
                    sqlBuilder.append(" INNER JOIN ");
                    sqlBuilder.append(dv.table);
                    sqlBuilder.append(" on (");
                    sqlBuilder.append("module.ixrivan_code = ");
                    sqlBuilder.append(dv.table);
                    sqlBuilder.append(".module_ixrivan_code)");
                }
            }
            int p = 0;
            for (DistinctValues dv : (ArrayList<DistinctValues>) AnalyticsRegistry.getFilters()) {
                if (dv.items != null && dv.items.size() > 0) {
                    String colName = dv.column;
                    String tableName = dv.table;
                    // p records whether WHERE has been written: the first active filter opens it
                    // and later ones add AND.
                    if (p == 0) {
                        p++;
                        sqlBuilder.append(" WHERE ");
                        sqlBuilder.append(tableName);
                        sqlBuilder.append(".");
                        sqlBuilder.append(colName);
                        sqlBuilder.append(" " + ModuleDatabase.buildInClause(dv.items));
                    }
                    else {
                        sqlBuilder.append(" AND ");
                        sqlBuilder.append(tableName);
                        sqlBuilder.append(".");
                        sqlBuilder.append(colName);
                        sqlBuilder.append(" " + ModuleDatabase.buildInClause(dv.items));
                    }
                }
            }
            // GROUP BY _id keeps one row per _id when a filter join matches a module on several
            // rows.
            sqlBuilder.append(" GROUP BY region) where cnt > 0) as result ON res.region = result.region group by (_id) ORDER BY res.priority, res.sort_order, res.region_sort_order");
        } else {
            args = new String[] {currentLangId, currentLangId};

            sqlBuilder = new StringBuilder();
            sqlBuilder.append("SELECT m._id, m.ixrivan_code, t.value, m.pack, m.region, 1 AS priority, m.sort_order, m.region_sort_order, tm.value AS modality_name FROM module m, module_translation t, module_translation tm");
            // The left join keeps modules that were never opened, giving them a null last_access.
            sqlBuilder.append(" LEFT JOIN UserDbAlias.accessed_module ON m.ixrivan_code = UserDbAlias.accessed_module.ixrivan_code");
            sqlBuilder.append(" WHERE m.short_name_id = t.ixrivan_key AND t.lang_id = ? AND m.modality_name_id = tm.ixrivan_key AND tm.lang_id = ?");
            // Most recently accessed modules come first. A null last_access counts as 0, so
            // never-opened modules follow, ordered by sort_order and then region_sort_order.
            sqlBuilder.append(" ORDER BY CASE WHEN UserDbAlias.accessed_module.last_access IS NOT NULL THEN UserDbAlias.accessed_module.last_access ELSE 0 END DESC, m.sort_order,m.region_sort_order");

        }
        sql = sqlBuilder.toString();

        // The loader runs the query against the database from FensaTorApplication.getDatabase and
        // delivers the cursor to onLoadFinished.
        return new GatewayCursorLoader(getActivity(), FensaTorApplication.getDatabase(), sql, args);
    }

    /**
     * Detaching the cursor here leaves the adapter holding no cursor from the loader once its data
     * is reset.
     */
    @Override
    public final void onLoaderReset(Loader loader) {
        this.adapter.changeCursor(null);
    }

    /**
     * Swaps the new cursor into the adapter through changeCursor, then hides the loading state
     * shown in onCreateView.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        adapter.changeCursor(cursor);
        this.showLoading(false);
    }

    @Override
    public final void refresh() {
        // Recomputes sizeMode, then posts a redraw to the UI thread; when the fragment has no
        // activity, only sizeMode changes.
        this.sizeMode = UserSession.computeAction(UserSession.getCurrent());
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ViewUpdateTask(this, 1));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so a recreated fragment relies on the arguments bundle for
        // filterMode, and a missing key keeps the current value.
        setRetainInstance(false);
        if (getArguments() != null) {
            filterMode = getArguments().getInt("filterMode", filterMode);
        }

        this.sizeMode = UserSession.computeAction(UserSession.getCurrent());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        this.adapter = new ModuleGridAdapter(this);

        RecyclerView.LayoutManager mLayoutManager = gridView.getLayoutManager();
        ((GridLayoutManager) mLayoutManager).setSpanSizeLookup(new HeaderSpanSizeLookup(this, 0));
        gridView.setAdapter(this.adapter);

        DialogViewModel viewModel = (DialogViewModel) new ViewModelProvider(this)
                .get(DialogViewModel.class);
        viewModel.result.observe(getViewLifecycleOwner(), new DownloadDialogObserver(this));

        gridView.setOnMeasureListener(new PaddingMeasureListener(this));

        this.itemTouchHelper = new ItemTouchHelper(new GridDragCallback(this));
        this.itemTouchHelper.attachToRecyclerView(this.gridView);

        // A loader that exists and has started is restarted, so onCreateLoader rebuilds the SQL
        // from the current filterMode, filters and language. Otherwise initLoader reuses the
        // loader or creates it.
        Loader loader = LoaderManager.getInstance(this).getLoader(0);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
        else {
            if (loader.isStarted()) {
                LoaderManager.getInstance(this).restartLoader(0, null, this);
            }
            else {
                LoaderManager.getInstance(this).initLoader(0, null, this);
            }
        }
        // Loading stays visible until onLoadFinished receives a cursor.
        this.showLoading(true);

        // The cache is built once per instance, so a recreated view reuses it. Each module row
        // from queryModuleDetails adds its icon, or null when ModuleFiles.loadIcon throws, so one
        // bad icon does not stop the loop.
        if (this.bitmapCache == null) {
            this.bitmapCache = new SparseArray();
            Cursor cursor = ModuleDatabase.queryModuleDetails(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId());
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                Bitmap bm;
                String ixrivanCode = cursor.getString(cursor.getColumnIndex("ixrivan_code"));
                try {
                    bm = ModuleFiles.loadIcon(ixrivanCode);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    bm = null;
                }
                this.bitmapCache.put(_id, bm);
            }
            cursor.close();
        }
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Attaches this fragment to the shared DownloadState, creating the singleton on first use,
        // and installs a new listener of kind 0 in place of whatever listener was set before.
        if (this.downloadState == null) {
            if (DownloadState.instance == null) {
                DownloadState.instance = new DownloadState();
            }
            this.downloadState = DownloadState.instance;
        }
        this.downloadState.listener = new IndexedRefreshListener(this, 0);
    }

    /**
     * Points at DownloadState.instance once set, so it is shared with every other user of that
     * singleton.
     */
    public DownloadState downloadState;

    /**
     * Adds progress entries for the given ContentItem list and submits one DispatchRunnable per
     * item. Before any progress is reported, the listener is replaced with one of kind 1. A new
     * executor is made only when none exists or the current one is shut down or terminated.
     */
    public final void queueDownloads(List downloadItems) {
        if (this.downloadState == null) {
            if (DownloadState.instance == null) {
                DownloadState.instance = new DownloadState();
            }
            this.downloadState = DownloadState.instance;
        }
        DownloadState downloadState = this.downloadState;
        downloadState.listener = new IndexedRefreshListener(this, 1);

        // One executor for every call, so queued modules download one after another.
        if (((ExecutorService)downloadState.executor) == null || ((ExecutorService)downloadState.executor).isTerminated() || ((ExecutorService)downloadState.executor).isShutdown()) {
            downloadState.executor = Executors.newSingleThreadExecutor();
        }


        ArrayList codes = new ArrayList();
        Iterator iterator = downloadItems.iterator();
        while (iterator.hasNext()) {
            ContentItem item = (ContentItem)iterator.next();
            codes.add(item.code);
        }
        if (((List)downloadState.progressList) == null) {
            downloadState.progressList = (new ArrayList());
        }

        // Only codes found in the module table get a DownloadProgress entry in the shared progress
        // list, one per matching row, yet every item is still reported and dispatched below.
        ArrayList modules = new ArrayList();
        DatabaseGateway db = FensaTorApplication.getDatabase();
        String query = "SELECT ixrivan_code,region FROM module WHERE ixrivan_code " + ModuleDatabase.buildInClause(codes);
        Cursor cursor = db.rawQuery2(query, null);
        while (cursor.moveToNext()) {
            String code = cursor.getString(cursor.getColumnIndex("ixrivan_code"));
            cursor.getString(cursor.getColumnIndex("region"));
            modules.add(new DownloadProgress(code));
        }
        cursor.close();
        ((List)downloadState.progressList).addAll(modules);

        // Each item is reported at progress 0 through the listener before its DispatchRunnable is
        // queued.
        iterator = downloadItems.iterator();
        while (iterator.hasNext()) {
            ContentItem contentItem = (ContentItem)iterator.next();

            ((IndexedRefreshListener)downloadState.listener).onProgress(contentItem.code, 0);

            ((ExecutorService)DownloadState.instance.executor).execute(new DispatchRunnable(0, downloadState, contentItem));
        }
    }

    /**
     * Shows a dialog when the download cannot start right away.
     * Returns true when a dialog was shown, false when the download may proceed.
     */
    public static boolean checkDownloadAllowed(LoaderFragment fragment, int size) throws MissingExternalStorageException {
        // Checks run in order and the first failing one picks the dialog: storage first, then
        // network, then the Wi-Fi preference. For example, a size of 500000000 bytes with
        // 300000000 bytes free shows the storage dialog even when the device is offline.
        boolean result = true;
        String path = ModuleFiles.getModulesDir().getAbsolutePath();
        long availableSize = FensaTorApplication.getAvailableBytes(path);
        if (((long)size) > availableSize) {
            Log.e("fensaTor", "Not enough space: " +size+ " < " +availableSize);
        }
        // i is 0 when the size is larger than the free space, so allowed means the size fits; a
        // size equal to the free space is allowed.
        final int i;
        if (((long)size) > availableSize) {
            i = 0;
        } else {
            i = 1;
        }
        boolean allowed = (i != 0);
        if (!allowed) {
            fragment.dialog = TwoOptionDialog.newInstance(fragment.getString(R.string.not_enough_storage), fragment.getString(R.string.please_free_space_to_download), FensaTorApplication.instance.getString(R.string.ok), null);
            fragment.dialog.show(fragment.getChildFragmentManager(), "TWO_OPTION_DIALOG_FRAGMENT_TAG");
        }
        else if (!FensaTorApplication.isNetworkConnected()) {
            fragment.dialog = TwoOptionDialog.newInstance(fragment.getString(R.string.no_network), fragment.getString(R.string.network_is_required), FensaTorApplication.instance.getString(R.string.ok), null);
            fragment.dialog.show(fragment.getChildFragmentManager(), "TWO_OPTION_DIALOG_FRAGMENT_TAG");
        }
        else if (FensaTorApplication.getPreferences().getBoolean("download_only_wifi", true) && FensaTorApplication.getConnectionType() != 3) {
            // This check applies when the Wi-Fi-only preference is on, which is its default when
            // unset, and the connection type is anything other than 3. The second option of this
            // dialog shows the download size formatted by Formatter.formatFileSize.
            fragment.dialog = TwoOptionDialog.newInstance(fragment.getString(R.string.wifi_network_required), fragment.getString(R.string.this_module_download_with_wifi), FensaTorApplication.instance.getString(R.string.ok), String.format(fragment.getString(R.string.download_with_mobile_network), Formatter.formatFileSize(FensaTorApplication.instance, ((long)size))));
            fragment.dialog.show(fragment.getChildFragmentManager(), "DIALOG_WIFI_DOWNLOAD");
        }
        else {
            // Only this branch returns false, letting the caller start the download.
            result = false;
        }

        return result;
    }

    public List moduleItems = new ArrayList();
    public final ClickDispatcher moduleClickListener = new ClickDispatcher(this, 5);
}
