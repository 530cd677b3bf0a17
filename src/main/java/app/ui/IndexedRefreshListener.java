/*
 * Stores the new percentage for a module in the fragment's download state, then redraws the whole
 * grid on the UI thread.
 */
package app.ui;

import androidx.fragment.app.FragmentActivity;

import app.download.DownloadListener;
import app.download.DownloadProgress;
import app.download.DownloadState;

import java.util.List;

/**
 * Holds the fragment and a list position, and takes a module download's progress to the grid.
 */
public final class IndexedRefreshListener implements DownloadListener {

    public final int position;

    public final LoaderFragment fragment;

    public IndexedRefreshListener(final LoaderFragment fragment, final int position) {
        this.position = position;
        this.fragment = fragment;
    }

    @Override
    public final void onProgress(String moduleCode, int percent) {
        DownloadState state = fragment.downloadState;
        if (state != null && state.progressList != null) {
            List list = (List) state.progressList;
            // indexOf compares with equals, so a match needs DownloadProgress.equals to treat an
            // entry with the same module code as equal. A miss leaves the list unchanged, but the
            // grid is still redrawn.
            int index = list.indexOf(new DownloadProgress(moduleCode));
            if (index >= 0) {
                ((DownloadProgress) list.get(index)).progress = percent;
            }
        }
        FragmentActivity activity = fragment.getActivity();
        // The redraw goes through runOnUiThread, so it runs on the main thread whatever thread
        // calls onProgress. A null activity (detached fragment) or a null adapter skips it.
        if (activity != null && fragment.adapter != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.adapter.notifyDataSetChanged();
                }
            });
        }
    }

}
