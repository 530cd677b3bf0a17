package app.ui;

import app.download.DownloadListener;

/**
 * Holds only the fragment and a list position; it adds no methods of its own.
 */
public final class IndexedRefreshListener implements DownloadListener {

    public final int position;

    public final LoaderFragment fragment;

    public IndexedRefreshListener(final LoaderFragment fragment, final int position) {
        this.position = position;
        this.fragment = fragment;
    }

}
