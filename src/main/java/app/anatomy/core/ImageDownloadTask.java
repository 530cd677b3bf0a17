/*
 * Picks the module image to fetch next and streams it from the image server into the module's
 * folder. call reads the viewer's current index from DownloadRegistry under its lock and finds the
 * matching ImageEntry. It then searches outwards for the nearest entry not yet downloaded that
 * DownloadRegistry allows. loadImage fetches that entry, writes it through a temporary file,
 * records it in CacheConfig and passes the decoded bitmap to the callback. Failures go to
 * reportError, which logs a Firebase Analytics error event.
 */
package app.anatomy.core;

import android.graphics.BitmapFactory;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.application.FensaTorApplication;

import app.analytics.AnalyticsHolder;
import app.billing.BillingHandler;
import app.download.DownloadManager;
import app.download.DownloadRegistry;
import app.download.ImageListener;
import app.cache.CacheConfig;
import app.images.ImageEntry;
import app.main.ResourceMappers;
import app.module.db.ModuleDatabase;
import app.network.ServerHosts;
import app.support.ModuleFiles;
import app.viewer.FensaTorEvent;
import app.viewer.Options;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;

import net.ixrivan.vetanatomy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Streams one module image (mode 1). The billing binder call that shared this class as mode 0 is
 * the billing library's own code; the billing stand-in does that job.
 */
public final class ImageDownloadTask implements Callable {

    /**
     * version selects the v<version> folder of the download path and data holds the ImageEntry
     * list. owner is the Integer source reported as an analytics dimension. callback is cast to
     * ImageListener in loadImage, so the BillingHandler passed in must implement that interface.
     */
    public final int version;
    public final String module;
    public final Cloneable data;
    public final Object callback;
    public final Object owner;
    public final String imageKey;
    /**
     * The only constructor sets mode to 1, and call has only a default branch, so this value never
     * changes which path runs.
     */
    public final int mode;

    public ImageDownloadTask(ArrayList entries, String module, Integer source, String imageKey, int version, BillingHandler billingHandler) {
        this.mode = 1;
        this.module = module;
        this.owner = source;
        this.callback = billingHandler;
        this.imageKey = imageKey;
        this.data = entries;
        this.version = version;
    }

    public final void loadImage(int index, String name) {
        Object source = this.owner;
        String moduleName = this.module;
        String fileName;
        HttpURLConnection connection;
        int responseCode;
        try {
            // The file name is the SHA-256 hex of module#name#images-<index>.jpg, with the index
            // formatted by the DecimalFormat held in ModuleFiles. The same hash names both the
            // server object and the local file.
            DecimalFormat decimalFormat = (DecimalFormat) ModuleFiles.decimalFormat.get();
            StringBuilder sb = new StringBuilder();
            sb.append(moduleName);
            sb.append("#");
            sb.append(name);
            sb.append("#images-");
            sb.append(decimalFormat.format(index));
            sb.append(".jpg");
            fileName = ModuleDatabase.sha256Hex(sb.toString());
            StringBuilder sb2 = new StringBuilder("https://www.imagestore.example/i/s/module-images/web/images/vetanatomy/modules/");
            sb2.append(moduleName);
            sb2.append("/images/v");
            sb2.append(this.version + "/");
            sb2.append(fileName);
            // Any exception while building the URL, connecting or reading the status is reported
            // with a null status and ends the call without telling the listener.
            connection = (HttpURLConnection) ServerHosts.resolve(new URL(sb2.toString())).openConnection();
            connection.setDoInput(true);
            connection.connect();
            responseCode = connection.getResponseCode();
        } catch (Exception e) {
            Log.e("ROWAN", "EXCEPTION", e);
            reportError(e.getMessage(), null, Integer.valueOf(index), (Integer) source);
            return;
        }
        Object listener = this.callback;
        InputStream inputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // A non-200 status is reported with the server's message and code. The listener's
            // onLoadFailed gets the hashed file name, not the entry name.
            if (responseCode != 200) {
                reportError(connection.getResponseMessage(), Integer.valueOf(connection.getResponseCode()), Integer.valueOf(index), (Integer) source);
                ((ImageListener) listener).onLoadFailed(fileName);
                connection.disconnect();
                return;
            }
            inputStream = connection.getInputStream();
            File file = new File(ModuleFiles.getModulesDir() + "/" + moduleName + "/" + moduleName + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // Bytes go to <hash>_temp and are renamed only after the stream is fully written and
            // closed, so the final name never holds a half-written image. If the rename fails, the
            // method returns without marking or notifying.
            File tempFile = new File(file + "/" + fileName + "_temp");
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile), 8192);
            byte[] buffer = new byte[8192];
            // read keeps only the first chunk's size: up to 8192, or -1 for an empty body. That
            // value, not the total length, becomes onBitmapLoaded's third argument.
            int read = inputStream.read(buffer);
            int count = read;
            while (count != -1) {
                bufferedOutputStream.write(buffer, 0, count);
                count = inputStream.read(buffer);
            }
            inputStream.close();
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            connection.disconnect();
            if (!tempFile.renameTo(new File(file + "/" + fileName))) {
                return;
            }
            // Marking uses module, entry name and index rather than the hash.
            // BitmapFactory.decodeFile returns null when the saved bytes are not a readable image,
            // and that null is passed on.
            CacheConfig.markDownloaded(FensaTorApplication.getLocalStore(), moduleName, name, index);
            if (listener != null) {
                ((ImageListener) listener).onBitmapLoaded(BitmapFactory.decodeFile(file + "/" + fileName), index, read);
            }
        } catch (Exception e) {
            // A failure while streaming or writing is reported, both streams are closed with IO
            // errors ignored, and the connection is dropped; a leftover _temp file is not deleted
            // here.
            Log.e("ROWAN", "EXCEPTION", e);
            reportError(e.getMessage(), null, Integer.valueOf(index), (Integer) source);
            closeQuietly(inputStream);
            closeQuietly(bufferedOutputStream);
            connection.disconnect();
        }
    }

    /**
     * Null is skipped and only IOException from close is swallowed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public final void reportError(String message, Integer status, Integer target, Integer source) {
        // org.json leaves out a key whose value is null. A null status therefore gives debug JSON
        // such as {"message":"timeout"}, while a 404 gives {"message":"Not Found","status":404}.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("message", message);
            jSONObject.put("status", status);
        } catch (JSONException e) {
            Log.e("TAGTAG", "JSON Parsing exception for debug dimension : ", e);
        }
        FensaTorEvent fensaTorEvent = new FensaTorEvent(null, 1);
        Options userAccess = FensaTorApplication.getUserAccess();
        AnalyticsHolder analyticsHolder = FensaTorApplication.analytics;
        FensaTorApplication fensaTorApplication = FensaTorApplication.instance;
        int interfaceLanguage = ResourceMappers.languageFromName(fensaTorApplication, FensaTorApplication.getAppLanguage());
        int structureLanguage = ResourceMappers.languageFromName(FensaTorApplication.instance, FensaTorApplication.getAnatomyLangCode());
        String debugJson = jSONObject.toString();
        // A missing analytics holder throws NullPointerException here, before any event is logged.
        Objects.requireNonNull(analyticsHolder);
        Bundle params = AnalyticsHolder.buildParams(fensaTorApplication, fensaTorEvent, userAccess);
        params.putString(fensaTorApplication.getString(R.string.dimension_action), fensaTorApplication.getString(R.string.value_action_streaming));
        // Source, module and target are added only when non-null. A target always comes with the
        // fixed slice target name plus its index value.
        if (source != null) {
            params.putInt(fensaTorApplication.getString(R.string.dimension_source), source.intValue());
        }
        if (this.module != null) {
            params.putString(fensaTorApplication.getString(R.string.dimension_module), this.module);
        }
        if (target != null) {
            params.putString(fensaTorApplication.getString(R.string.dimension_target_name), fensaTorApplication.getString(R.string.value_target_name_slice));
            params.putInt(fensaTorApplication.getString(R.string.dimension_target_value), target.intValue());
        }
        params.putString(fensaTorApplication.getString(R.string.dimension_interface_language), fensaTorApplication.getString(ResourceMappers.languageCodeResource(interfaceLanguage)));
        params.putString(fensaTorApplication.getString(R.string.dimension_structure_language), fensaTorApplication.getString(ResourceMappers.languageCodeResource(structureLanguage)));
        if (debugJson != null) {
            params.putString(fensaTorApplication.getString(R.string.dimension_debug), debugJson);
        }
        String eventName = fensaTorApplication.getString(R.string.event_error);
        ((FirebaseAnalytics) analyticsHolder.firebaseAnalytics).logEvent(eventName, params);
    }

    /**
     * Returns 1 once an image was chosen, and 0 when no entry matches, none qualifies, or an
     * exception occurs.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() throws RemoteException {
        int mode = this.mode;
        Object entries = this.data;
        Integer num = 0;
        Integer done = 1;
        switch (mode) {
            default:
                try {
                    // Tags this thread's network traffic for TrafficStats before any connection is
                    // opened.
                    TrafficStats.setThreadStatsTag(280300313);
                    int current;
                    // Only this snapshot of currentIndex, taken under the lock, is used for the
                    // rest of the search.
                    synchronized (DownloadRegistry.getLock()) {
                        current = DownloadRegistry.currentIndex;
                    }
                    // indexOf relies on ImageEntry equality for the (index, key) pair. If no entry
                    // uses this task's key, the contraste_ entry at the same index is tried before
                    // returning 0.
                    int indexOf = ((ArrayList) entries).indexOf(new ImageEntry(current, this.imageKey));
                    if (indexOf == -1) {
                        indexOf = ((ArrayList) entries).indexOf(new ImageEntry(current, "contraste_"));
                    }
                    if (indexOf == -1) {
                        return num;
                    }
                    // canDownload receives the position in the list, not the entry's index field.
                    if (((ImageEntry) ((ArrayList) entries).get(indexOf)).downloaded || !DownloadRegistry.canDownload(indexOf)) {
                        // Search outwards from the current image for the nearest one still to download
                        int offset = 0;
                        // Example: five entries, start at position 2, and positions 2 and 3
                        // already downloaded. Offset 0 rejects 2, and offset 1 rejects forward 3
                        // and loads backward 1. When both sides are eligible at the same distance,
                        // the forward one wins.
                        while (true) {
                            if (offset >= ((ArrayList) entries).size()) {
                                return num;
                            }
                            int forward = indexOf + offset;
                            // This only logs when both candidates fall outside the list; the loop
                            // still runs the checks below.
                            if (forward < 0 || forward > ((ArrayList) entries).size()) {
                                int backward = indexOf - offset;
                                if (backward < 0 || backward > ((ArrayList) entries).size()) {
                                    Log.e("ROWAN", "ERROR for choosing image to download");
                                }
                            }
                            if (forward >= 0 && forward < ((ArrayList) entries).size() && !((ImageEntry) ((ArrayList) entries).get(forward)).downloaded && DownloadRegistry.canDownload(forward)) {
                                loadImage(((ImageEntry) ((ArrayList) entries).get(forward)).index, ((ImageEntry) ((ArrayList) entries).get(forward)).name);
                                break;
                            }
                            int backward = indexOf - offset;
                            if (backward >= 0 && backward <= ((ArrayList) entries).size() && !((ImageEntry) ((ArrayList) entries).get(backward)).downloaded && DownloadRegistry.canDownload(backward)) {
                                loadImage(((ImageEntry) ((ArrayList) entries).get(backward)).index, ((ImageEntry) ((ArrayList) entries).get(backward)).name);
                                break;
                            }
                            // Once offset reaches the list size, every position has been examined
                            // and 0 is returned.
                            offset++;
                        }
                    } else {
                        loadImage(((ImageEntry) ((ArrayList) entries).get(indexOf)).index, ((ImageEntry) ((ArrayList) entries).get(indexOf)).name);
                    }
                    // 1 is returned even if the download failed, because loadImage reports its own
                    // errors instead of throwing.
                    num = done;
                } catch (Exception e) {
                    Log.e("ROWAN", "EXCEPTION", e);
                }
                return num;
        }
    }
}
