/*
 * Manages the image downloads for one module and the currently selected contrast. It reads image
 * rows from the local store and keeps a contrast-specific image in place of the base 'contraste_'
 * one. It then submits a download task for each image not yet downloaded to a fixed-size thread
 * pool. setContrast restarts this work when the contrast changes, and cancelDownloads stops the
 * pool and empties the download list, task queue and shared registry.
 */
package app.download;

import android.database.Cursor;

import app.anatomy.core.ImageDownloadTask;
import app.billing.BillingHandler;
import app.concurrent.PermitPool;
import app.database.DatabaseGateway;
import app.database.ImageDatabaseGateway;
import app.database.SqlCipherGateway;
import app.cache.CacheConfig;
import app.images.ImageEntry;
import app.sort.SortComparator;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadManager {
    public String contrast;
    public ArrayList downloads;
    public ImageListener listener;
    public String moduleCode;
    public Integer moduleId;
    public int zipVersion = 0;
    public ThreadPoolExecutor executor;
    public LinkedBlockingQueue taskQueue;
    /**
     * Static, so every DownloadManager shares this single pool built with 4.
     */
    public static final PermitPool permits = new PermitPool(4);

    /**
     * The first call only stores the value, and passing the same string again does nothing. Only a
     * real change cancels the running work and rebuilds the download list for the new contrast.
     */
    public final void setContrast(String newContrast) {
        if (this.contrast == null) {
            this.contrast = newContrast;
            return;
        }
        if (this.contrast.equals(newContrast)) {
            return;
        }
        this.contrast = newContrast;
        cancelDownloads();
        startDownloads();
    }

    public final void startDownloads() {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        // Returns early only while a live pool still has queued tasks. After cancelDownloads the
        // pool is shut down, so this check fails and a new pool is built.
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown() && !this.executor.isTerminated() && !this.taskQueue.isEmpty()) {
            return;
        }
        // The pool is fixed at one thread per available processor, with at least 1; on 8
        // processors, for example, it has 8 core and 8 maximum threads.
        int poolSize = Math.max(1, Runtime.getRuntime().availableProcessors());
        this.taskQueue = new LinkedBlockingQueue();
        this.executor = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, this.taskQueue);
        DatabaseGateway databaseGateway = FensaTorApplication.getLocalStore();
        String code = this.moduleCode;
        String currentContrast = this.contrast;
        int cacheLevel = CacheConfig.version;
        // Fetches base and current-contrast rows together, base rows first, so each base entry is
        // already in the list when its contrast-specific row arrives.
        Cursor cursor = ((ImageDatabaseGateway) databaseGateway).rawQuery2("SELECT contrast,sort_order,downloaded FROM image WHERE module_ixrivan_code = ? AND contrast in ('contraste_',?) ORDER BY CASE WHEN contrast = 'contraste_' THEN 0 ELSE 1 END, contrast, sort_order", new String[]{String.valueOf(code), String.valueOf(currentContrast)});
        ArrayList entries = new ArrayList();
        while (cursor.moveToNext()) {
            int sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
            boolean downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1;
            String entryContrast = cursor.getString(cursor.getColumnIndex("contrast"));
            ImageEntry imageEntry = new ImageEntry(entryContrast, sortOrder, downloaded);
            // For a non-base row, the code removes any entry equal to a base entry with the same
            // sort order and downloaded flag. For example, base rows 1 and 2 followed by a
            // contrast row 2 leave base 1 and contrast 2.
            if (!entryContrast.equals("contraste_")) {
                ImageEntry baseEntry = new ImageEntry("contraste_", sortOrder, downloaded);
                if (entries.contains(baseEntry)) {
                    entries.remove(baseEntry);
                }
            }
            entries.add(imageEntry);
        }
        cursor.close();
        Collections.sort(entries, new SortComparator(10));
        this.downloads = entries;
        // The module's zip version is read only while it is 0 or less; a module with no row stays
        // at 0, so the query runs again on the next start.
        if (this.zipVersion <= 0) {
            Cursor moduleCursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2("SELECT zip_version FROM module WHERE ixrivan_code = ? ", new String[]{this.moduleCode});
            this.zipVersion = moduleCursor.moveToNext() ? moduleCursor.getInt(moduleCursor.getColumnIndex("zip_version")) : 0;
            moduleCursor.close();
        }
        Iterator iterator = this.downloads.iterator();
        while (iterator.hasNext()) {
            ImageEntry entry = (ImageEntry) iterator.next();
            // Each task receives the whole downloads list together with the module code, id,
            // contrast and zip version, plus a BillingHandler bound to this manager.
            if (!entry.downloaded) {
                ImageDownloadTask imageDownloadTask = new ImageDownloadTask(this.downloads, this.moduleCode, this.moduleId, this.contrast, this.zipVersion, new BillingHandler(this, 8));
                this.executor.submit(imageDownloadTask);
            }
        }
    }

    public final void cancelDownloads() {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        if (threadPoolExecutor != null) {
            // shutdownNow interrupts running tasks and drops those still waiting in the pool.
            threadPoolExecutor.shutdownNow();
        }
        ArrayList arrayList = this.downloads;
        if (arrayList != null) {
            arrayList.clear();
        }
        LinkedBlockingQueue linkedBlockingQueue = this.taskQueue;
        if (linkedBlockingQueue != null) {
            linkedBlockingQueue.clear();
        }
        Class<DownloadRegistry> cls = DownloadRegistry.class;
        // The registry list is static, so it is cleared under a lock on the DownloadRegistry class
        // object.
        synchronized (cls) {
            ArrayList registryEntries = DownloadRegistry.entries;
            if (registryEntries != null) {
                registryEntries.clear();
            }
        }
    }
}
