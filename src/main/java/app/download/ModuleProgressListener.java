/*
 * Forwards only the percent, tagged with the module code, to the queue's shared listener; the byte
 * counts are dropped.
 */
package app.download;

import app.content.ContentItem;

import com.ixrivan.imaioswebandroid.utils.ProgressListener;

/**
 * Hands a module download's progress to the listener of the download queue.
 */
public final class ModuleProgressListener implements ProgressListener {
    public final DownloadState state;
    public final ContentItem item;

    public ModuleProgressListener(DownloadState state, ContentItem item) {
        this.state = state;
        this.item = item;
    }

    @Override
    public void onProgress(Integer percent, Long downloadedSize, Long totalSize) {
        // instanceof is false for a null listener, so a queue without one, or a report without a
        // percent, is skipped.
        if (state.listener instanceof DownloadListener && percent != null) {
            ((DownloadListener) state.listener).onProgress(item.code, percent);
        }
    }
}
