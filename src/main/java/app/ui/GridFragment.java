/*
 * Base fragment for grid screens: it inflates a layout holding a grid, an empty view and a
 * progress bar, and subclasses supply the content through refresh(). showLoading switches between
 * grid and progress bar. While loading it posts a delayed task on the handler, and hiding the
 * loader clears every pending callback on that handler.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fensator.library.views.DynamicGridView;

import net.ixrivan.vetanatomy.R;

public abstract class GridFragment extends Fragment {
    public DynamicGridView gridView = null;
    public View emptyView = null;
    public TextView emptyText = null;
    public View gridContent = null;
    public ProgressBar progressBar = null;
    /**
     * Subclasses may change this before onCreateView runs; any id missing from the layout leaves
     * its field null.
     */
    public int layoutRes = R.layout.dynamic_grid;
    public boolean autoRefresh = false;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    public final Handler handler = new Handler();
    public boolean refreshScheduled = false;

    public abstract void refresh();

    // Swaps the grid content for the progress bar while loading
    public final void showLoading(boolean loading) {
        if (loading) {
            if (!refreshScheduled) {
                // Nothing is posted when refreshScheduled is already true; otherwise the task runs
                // after 5000 ms unless showLoading(false) comes first.
                handler.postDelayed(new ViewUpdateTask(this, 0), 5000L);
            }
        } else {
            // A null token removes all pending callbacks and messages on this handler, not only
            // the delayed task.
            handler.removeCallbacksAndMessages(null);
            refreshScheduled = false;
        }
        // Both views stay null before onCreateView, so earlier calls only touch the handler.
        if (gridContent != null && progressBar != null) {
            if (loading) {
                gridContent.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                gridContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(layoutRes, container, false);
        gridView = rootView.findViewById(R.id.dynamic_grid);
        gridContent = rootView.findViewById(R.id.dynamic_grid_content);
        progressBar = rootView.findViewById(R.id.progressbar_loading);
        emptyView = rootView.findViewById(R.id.dynamic_grid_empty_view);
        emptyText = rootView.findViewById(R.id.dynamic_grid_empty_text);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity();
    }
}
