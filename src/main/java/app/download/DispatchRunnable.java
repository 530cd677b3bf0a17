/*
 * Runnable that does one of two jobs, chosen by kind. Kind 0 downloads one content module for a
 * DownloadState, marks it finished in the shared progress list and the fragment's state map, then
 * refreshes the UI. Any other kind replays the current ViewPager page to a page-change listener.
 * Target and argument are cast by kind, so callers must pair a DownloadState with a ContentItem
 * for kind 0, and a ModulesActivity with an OnPageChangeListener otherwise.
 */
package app.download;

import app.content.ContentFetcher;
import app.content.ContentItem;
import app.content.FetchResult;
import app.ui.IndexedRefreshListener;
import app.ui.LoaderFragment;

import androidx.viewpager.widget.ViewPager;

import fensator.library.activities.ModulesActivity;
import fensator.library.application.FensaTorApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class DispatchRunnable implements Runnable {
    public final Object argument;
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int currentKind = this.kind;
        Object argumentValue = this.argument;
        Object targetValue = this.target;
        switch (currentKind) {
            case 0: {
                DownloadState downloadState = (DownloadState) targetValue;
                ContentItem contentItem = (ContentItem) argumentValue;
                // When offline, all work for this state stops: shutdownNow interrupts the other
                // downloads and the progress list is emptied. The break skips the UI refresh
                // entirely.
                if (!FensaTorApplication.isNetworkConnected()) {
                    ExecutorService executorService = (ExecutorService) downloadState.executor;
                    if (executorService != null) {
                        executorService.shutdownNow();
                        ((List) downloadState.progressList).clear();
                    }
                    break;
                }
                String moduleCode = contentItem.code;
                boolean succeeded;
                // A code already in the application's cached list counts as a success without any
                // download.
                if (FensaTorApplication.cachedList.contains(moduleCode)) {
                    succeeded = true;
                } else {
                    FetchResult downloadResult;
                    try {
                        // An I/O error counts as a failure.
                        downloadResult = ContentFetcher.downloadModule(contentItem, new ModuleProgressListener(downloadState, contentItem), downloadState.downloadContext, -1L, false);
                    } catch (IOException exception) {
                        if (!((ExecutorService) downloadState.executor).isShutdown()) {
                            ((ExecutorService) downloadState.executor).isTerminated();
                        }
                        succeeded = false;
                        downloadResult = null;
                    }
                    // Success is taken from the status carried by the download result.
                    if (downloadResult != null) {
                        succeeded = downloadResult.status.success;
                    } else {
                        succeeded = false;
                    }
                }
                // Set to 1 only when the scan below reaches the end of the list without meeting an
                // entry under 100.
                int allComplete = 0;
                List progressList = (List) downloadState.progressList;
                // The lookup uses a new DownloadProgress built from the code, so it works because
                // equality compares the key alone. The loop then skips entries at 100 and breaks
                // at the first one below 100. For example, progress 100, 100, 40 leaves the list
                // as it is, while 100, 100, 100 empties it.
                if (progressList != null && progressList.size() > 0) {
                    ((DownloadProgress) ((List) downloadState.progressList).get(((List) downloadState.progressList).indexOf(new DownloadProgress(moduleCode)))).progress = 100;
                    Iterator iterator = ((List) downloadState.progressList).iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            if (((DownloadProgress) iterator.next()).progress == 100) {
                                continue;
                            }
                        } else {
                            allComplete = 1;
                        }
                        // Reset the list once every module has reached full progress
                        if (allComplete != 0) {
                            ((List) downloadState.progressList).clear();
                        }
                        break;
                    }
                }
                IndexedRefreshListener indexedRefreshListener = (IndexedRefreshListener) downloadState.listener;
                // Both positions act the same way: on success the module is stored at 100 in the
                // static downloadStates map, which is created on first use. The fragment is
                // refreshed whether or not the download succeeded.
                switch (indexedRefreshListener.position) {
                    case 0:
                        if (succeeded) {
                            if (LoaderFragment.downloadStates == null) {
                                LoaderFragment.downloadStates = new HashMap();
                            }
                            LoaderFragment.downloadStates.put(moduleCode, 100);
                        }
                        indexedRefreshListener.fragment.refresh();
                        break;
                    default:
                        if (succeeded) {
                            if (LoaderFragment.downloadStates == null) {
                                LoaderFragment.downloadStates = new HashMap();
                            }
                            LoaderFragment.downloadStates.put(moduleCode, 100);
                        }
                        indexedRefreshListener.fragment.refresh();
                        break;
                }
                break;
            }
            default: {
                // Calls onPageSelected with the page the pager already shows, so the listener
                // reacts as if that page had just been chosen.
                ModulesActivity modulesActivity = (ModulesActivity) targetValue;
                ((ViewPager.OnPageChangeListener) argumentValue).onPageSelected(modulesActivity.viewPager.getCurrentItem());
                break;
            }
        }
    }
}
