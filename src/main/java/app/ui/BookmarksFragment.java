/*
 * Shows the saved bookmarks as a single-column list, loaded from the application's cloud service
 * through a cursor loader. onCreateView builds the adapter, touch handling, divider and drag
 * helper around the inherited grid, then starts loader 0. The finished cursor goes into the
 * adapter and ends the loading state. refresh reruns the same query. A map from module code to
 * module name is read once from the local database and kept across view rebuilds.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.carousel.CarouselItemDecoration;
import app.database.GatewayCursorLoader;
import app.module.db.ModuleDatabase;

import fensator.library.application.FensaTorApplication;

import java.util.HashMap;

import net.ixrivan.vetanatomy.R;

import app.tasks.DelayedRunnable;

public class BookmarksFragment extends GridFragment
        implements LoaderManager.LoaderCallbacks {
    public static final int DEFAULT_FLAG = 0x0;

    public BookmarkAdapter adapter = null;
    public EmptyStateObserver dataObserver = null;
    /**
     * Maps module code to display name; null until the first onCreateView builds it, then reused.
     */
    public HashMap nameByCode = null;
    public ItemTouchHelper itemTouchHelper = null;
    public boolean hasLoaded = false;

    public final ClickDispatcher loaderCallbacks = new ClickDispatcher(this, 1);

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Rows come back ordered by the stored sort_order column, so the list follows that order;
        // no selection arguments are passed.
        String query = "SELECT _id,module_code,slice_sort_order,title,data,taxon_id,ta_id,structure_id" +
                " FROM bookmarks ORDER BY sort_order";
        GatewayCursorLoader result = new GatewayCursorLoader(
                getActivity(),
                FensaTorApplication.getCloudService(),
                query, null);
        return result;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the old cursor from the adapter so rows are no longer read from a cursor the
        // loader is dropping.
        adapter.changeCursor(null);
    }

    @Override
    public void refresh() {
        FragmentActivity a = getActivity();
        // Does nothing while the fragment has no activity.
        if(a != null) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
            // The follow-up runnable runs 500 ms after the restart, on the inherited handler.
            handler.postDelayed(
                    new DelayedRunnable(3, this, true),
                    500
            );
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object ob) {
        Cursor c = (Cursor)ob;
        // Hands the new cursor to the adapter, then ends the loading state that onCreateView
        // switched on.
        adapter.changeCursor(c);
        showLoading(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result;

        // Set before calling the superclass so its view creation picks up this bookmark layout.
        layoutRes = R.layout.bookmarks_dynamic_grid;
        result = super.onCreateView(inflater, container, savedInstanceState);

        // The observer registered here is removed in onDestroyView, so each view creation is
        // paired with one removal.
        dataObserver = new EmptyStateObserver(this);
        adapter = new BookmarkAdapter(this);
        adapter.registerAdapterDataObserver(dataObserver);
        SingleColumnLayoutManager layoutManager = new SingleColumnLayoutManager();
        gridView.setLayoutManager(layoutManager);
        gridView.setColumnWidth(-1);
        gridView.setAdapter(adapter);
        gridView.addOnItemTouchListener(
                new RecyclerGestureListener(this));

        gridView.setOnMeasureListener(new GridMeasureListener(this));

        Drawable divider = AppCompatResources.getDrawable(getActivity(), R.drawable.bookmark_child_divider);
        // The divider decoration is added only when the drawable resolves; otherwise rows have no
        // divider.
        if(divider != null) {
            CarouselItemDecoration lid = new CarouselItemDecoration(
                    divider, 1);
            gridView.addItemDecoration(lid);
        }

        // Drag and swipe handling is attached to the same grid through the fragment's touch
        // callback.
        GridTouchCallback dscb = new GridTouchCallback(this);
        itemTouchHelper = new ItemTouchHelper(dscb);
        itemTouchHelper.attachToRecyclerView(gridView);

        String text = getString(R.string.no_bookmark_indication);
        String bmark = getString(R.string.add_bookmark);

        // The add-bookmark label is put into the format placeholder of the no-bookmark message
        // shown when the list is empty.
        String indication = String.format(text, bmark);
        if(emptyText != null) {
            emptyText.setText(indication);
        }

        Loader cl = LoaderManager.getInstance(this).getLoader(0);
        // A started loader 0 is restarted so this new view gets a fresh query; otherwise
        // initLoader creates the loader or reconnects to the existing one.
        if(cl != null && cl.isStarted()) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        } else {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
        // The loading state stays on until onLoadFinished delivers a cursor.
        showLoading(true);

        // Built once per fragment instance; if two rows share a code, the name from the last row
        // read is kept.
        if(nameByCode == null) {
            nameByCode = new HashMap();
            Cursor c = ModuleDatabase.queryModuleDetails(
                    FensaTorApplication.getDatabase(),
                    FensaTorApplication.getDbLangId());
            int codeIndex = c.getColumnIndex("ixrivan_code");
            int nameIndex = c.getColumnIndex("name");

            while (c.moveToNext()) {
                String code = c.getString(codeIndex);
                String name = c.getString(nameIndex);
                nameByCode.put(code, name);
            }
            c.close();
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing dataObserver means a repeated onDestroyView does not unregister twice.
        if(adapter != null && dataObserver != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
    }
}
