/*
 * Runs the splash start-up work off the main thread. It checks storage, the web service version
 * and the SSL provider, checks the main, secondary and image databases, then downloads each
 * pending module with retries. UI changes from the background are posted to a main-looper Handler
 * as small Runnables. Byte progress, including the callbacks received as ProgressListener and
 * DatabaseCallback, goes through publishProgress to onProgressUpdate. doInBackground returns null
 * when everything is ready and an error message otherwise, and onPostExecute then moves on or
 * shows the message with a resume button.
 */
package fensator.library.activities;

import app.analytics.Analytics;
import app.cache.CacheConfig;
import app.content.Checks;
import app.content.ContentFetcher;
import app.content.FetchResult;
import app.content.ContentItem;
import app.database.DatabaseCallback;
import app.database.ImageDatabaseGateway;
import app.database.UserDatabase;
import app.database.SqlCipherGateway;
import app.module.db.ModuleDatabase;
import app.viewer2.ResultIds;
import app.support.ModuleFiles;
import app.support.UserSession;
import unnamed.AccessLevel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.ixrivan.imaioswebandroid.utils.DownloadResult;
import com.ixrivan.imaioswebandroid.utils.ProgressListener;

import fensator.library.application.FensaTorApplication;
import fensator.library.application.WebServiceVersion;
import fensator.library.exceptions.MissingExternalStorageException;
import fensator.library.exceptions.NoInternetConnexionException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixrivan.vetanatomy.R;

/**
 * Asynchronous task that checks the local databases and downloads the missing module images.
 */
public final class SplashLoadTask extends AsyncTask<Void, ResultIds, String> implements ProgressListener,
        DatabaseCallback {

    private static final String LOG = "e-Anatomy";

    /**
     * Weak so the task does not keep a destroyed fragment alive; every reader must handle null.
     */
    public WeakReference<SplashScreenActivity.ProgressFragment> fragmentRef = null;

    /**
     * Source handed to the three database checks; SplashDownloadCallback passes null when its
     * download failed.
     */
    public String sourceName = null;
    public SplashLoadTask(final SplashScreenActivity.ProgressFragment fragment, final String sourceName) {
        fragmentRef = new WeakReference<>(fragment);
        this.sourceName = sourceName;
    }

    @Override
    public String doInBackground(Void... voids) {

        final Context context = FensaTorApplication.instance;
        final String lastKnownSource = sourceName;
        try {
            // Bound to the main looper so the posted runnables change the fragment's views on the
            // UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            // Check if external storage is available to write and read data
            final String state = Environment.getExternalStorageState();
            // Any state other than MEDIA_MOUNTED, read-only media included, ends the task with the
            // storage message before other work is done.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                // can't read or write
                return context.getString(R.string.missing_external_storage);
            }
            handler.post(new PleaseWaitRunnable(this));
            // Version 1 is reset and the session logged out before the current version is handed
            // to WebServiceVersion.
            if (FensaTorApplication.getWebServiceVersion() == 1) {
                FensaTorApplication.resetWebServiceVersion();
                UserSession.logout(true);
            }
            WebServiceVersion.setCurrent(FensaTorApplication.getWebServiceVersion());

            // Install the ssl provider of Google Play services
            try {
                // Failures are only logged and never stop the start-up.
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException e) {
                Log.e(LOG, "Ssl provider Google Play not reachable!", e);
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.e(LOG, "Ssl provider Google Play not available!", e);
            } catch (Exception e) {
                Log.e(LOG, "Ssl provider error!", e);
            }

            final String bundleMessage = Checks.getDeviceInfo();
            if (bundleMessage != null) {
                final SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
                editor.putString("dInfo", bundleMessage);
                // commit() writes synchronously, which is acceptable on this background thread.
                editor.commit();
            }

            // Check the main database
            final SqlCipherGateway database = (SqlCipherGateway) FensaTorApplication.getDatabase();
            String msg;
            try {
                // Each database check either returns a warning that is only logged, or throws
                // IOException, which ends the task with the exception message as the error shown.
                msg = database.checkDatabase(lastKnownSource, this);
                if (msg != null) {
                    Log.w("DBCheck1", msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Analytics.logError(e, "DBCheck1: error: " + e.getMessage(), "None");
                return e.getMessage();
            }

            // Check the secondary database
            try {
                msg = ((UserDatabase) FensaTorApplication.getCloudService()).checkSecondaryDatabase(lastKnownSource, this);
                if (msg != null) {
                    Log.w("DBCheck2", msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Analytics.logError(e, "DBCheck2: error: " + e.getMessage(), "None");
                return e.getMessage();
            }

            // Check the image database
            try {
                msg = ((ImageDatabaseGateway) FensaTorApplication.getLocalStore()).checkImageDatabase(lastKnownSource, this);
                if (msg != null) {
                    Log.w("DBCheck3", msg);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Analytics.logError(e, "DBCheck2: error: " + e.getMessage(), "None");
                return e.getMessage();
            }

            // Loaded after the image database check, from the same local store.
            FensaTorApplication.cachedList = CacheConfig.load(FensaTorApplication.getLocalStore());

            // Create the modules directory
            File dir = ModuleFiles.getModulesDir();
            // Created before the free-space query, which is given this directory's path.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Get list of modules to download
            final ArrayList<ContentItem> items = ModuleFiles.getModulesToDownload(database);

            // Get size of thumbs
            final ArrayList<String> ids = new ArrayList<>();
            for (final ContentItem item : items) {
                ids.add(item.code);
            }
            // Sizes are looked up before the empty check. With no items the task returns null and
            // onPostExecute moves straight to the next screen.
            final HashMap<String, Integer> thumbs = ModuleDatabase.getZipThumbsSizes(FensaTorApplication.getDatabase(), ids);
            if (items.size() <= 0) {
                // Nothing to download
                return null;
            }

            long totalBytes = 0;
            for (final Map.Entry<String, Integer> entry : thumbs.entrySet()) {
                // The sum of the thumb sizes is the total for every progress update that follows.
                totalBytes += entry.getValue();
            }
            // Display downloading status
            handler.post(new DownloadingImagesRunnable(this, totalBytes, items.size()));

            // Check available space before any write
            long freeSpace = FensaTorApplication.getAvailableBytes(dir.getAbsolutePath());
            // Example: thumb sizes 300 and 700 give totalBytes 1000. With 800 bytes free, the task
            // stops with the not-enough-space message before any download.
            if (totalBytes > freeSpace) {
                Log.e("fensaTor", "Not enough space: " + totalBytes + " < " + freeSpace);
                return FensaTorApplication.instance.getString(R.string.not_enough_space);
            }

            // Check the connection before downloading
            final SplashScreenActivity.ProgressFragment fragment = fragmentRef.get();
            // If the fragment is gone, the task returns null before downloading, and onPostExecute
            // then finds no fragment and does nothing.
            if (fragment == null) {
                return null;
            }
            // With canStart set, access level 2 proceeds, level 1 posts the Wi-Fi warning with the
            // byte total and cancels, and any other level throws. Without canStart, only a network
            // connection is required.
            if (fragment.canStart) {
                final int accessLevel = AccessLevel.levelOf(FensaTorApplication.getConnectionType());
                switch (accessLevel) {
                    case 2:
                        break;
                    case 1:
                        handler.post(new ProgressUpdateRunnable(fragment, totalBytes));
                        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute,
                        // so the warning stays on screen.
                        cancel(true);
                        return null;
                    default:
                        throw new NoInternetConnexionException();
                }
            } else {
                if (!FensaTorApplication.isNetworkConnected()) {
                    throw new NoInternetConnexionException();
                }
            }

            // Shows zero of totalBytes before the first fetch.
            publishProgress(new ResultIds(0, 0L, totalBytes));

            // Download each module
            long processedBytes = 0;
            for (final ContentItem item : items) {
                FetchResult result;
                try {
                    // Each module gets up to three attempts, two seconds apart. The first two turn
                    // exceptions and unsuccessful statuses into null, while the third lets its
                    // exceptions reach the handlers below.
                    result = ContentFetcher.fetchItem(item, this, processedBytes, totalBytes, true);
                    if (!result.status.success) {
                        result = null;
                    }
                } catch (Exception e) {
                    result = null;
                }
                try {
                    if (result == null) {
                        // Let's try one more time after a pause
                        try {
                            // An interruption only shortens the pause; the retry still happens.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        try {
                            result = ContentFetcher.fetchItem(item, this, processedBytes, totalBytes, true);
                            if (!result.status.success) {
                                result = null;
                            }
                        } catch (Exception e) {
                            result = null;
                        }
                        if (result == null) {
                            // Last attempt, its errors are reported
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                            }
                            // An IOException from this last attempt goes to the catch below, and
                            // an unsuccessful status goes to the else branch.
                            result = ContentFetcher.fetchItem(item, this, processedBytes, totalBytes, true);
                        }
                    }
                    final DownloadResult status = result.status;
                    if (status.success) {
                        // Recorded only after a successful fetch.
                        ModuleFiles.saveModuleVersion(item.id, item.code);
                        // The fetch's downloadedBytes replaces the running value rather than being
                        // added, so it is treated as a cumulative count across modules.
                        processedBytes = result.downloadedBytes;
                        publishProgress(new ResultIds(null, processedBytes, totalBytes));
                    } else {
                        Analytics.logDownloadError(status.error, item.code, item.id);
                        // Stops at the first failing module; the response body, when present,
                        // becomes the on-screen message.
                        return status.body != null ? status.body : FensaTorApplication.instance.getString(R.string.unknown_error);
                    }
                } catch (IOException e) {
                    ModuleFiles.getModulesDir();
                    // A lost connection is rethrown as the no-internet error, so that message is
                    // shown instead of the generic one.
                    if (!FensaTorApplication.isNetworkConnected()) {
                        throw new NoInternetConnexionException();
                    }
                    Analytics.logError(e, "Download module error", item.code);
                    return FensaTorApplication.instance.getString(R.string.unknown_error);
                }
            }
        } catch (MissingExternalStorageException e) {
            // Both exceptions carry a ready-made message that becomes the on-screen error with the
            // resume button.
            return e.getMessage();
        } catch (NoInternetConnexionException e) {
            return e.getMessage();
        }

        return null;
    }

    @Override
    public void onProgress(final Integer index, final Long bytesDownloaded, final Long totalBytes) {
        // publishProgress hands the values to onProgressUpdate on the main thread, whatever thread
        // calls this.
        publishProgress(new ResultIds(index, bytesDownloaded, totalBytes));
    }

    @Override
    public void onResult(Integer totalItems) {
        // A result carries only the item count, with both byte fields null.
        publishProgress(new ResultIds(totalItems, null, null));
    }

    @Override
    public void onPostExecute(String msg) {
        // Does nothing when cancelled or when the fragment has been released.
        if (!isCancelled() && this.fragmentRef.get() != null) {
            // Proceed to next screen, or show the error with a resume button
            if (msg == null) {
                // data is ready, proceed
                fragmentRef.get().proceedToNextScreen();
            } else {
                // update view
                final SplashScreenActivity.ProgressFragment frag = (SplashScreenActivity.ProgressFragment) fragmentRef.get();
                // Hides the progress area and shows the cancel and resume buttons. Each
                // visibility, the message and the gravity are copied into the fragment's fields,
                // as the runnables do.
                frag.progressLayout.setVisibility(View.GONE);
                frag.layoutVisibility = View.GONE;
                frag.buttonLayout.setVisibility(View.VISIBLE);
                frag.buttonVisibility = View.VISIBLE;
                frag.cancelButton.setVisibility(View.VISIBLE);
                frag.okButton.setVisibility(View.VISIBLE);
                frag.statusText.setText(msg);
                frag.message = msg;
                frag.statusText.setGravity(Gravity.CENTER);
                frag.reportLayout.setGravity(Gravity.CENTER);
                frag.gravity = Gravity.CENTER;
                frag.okButton.setText(R.string.resume);
            }
        }
    }

    @Override
    public void onProgressUpdate(final ResultIds... values) {
        if (this.fragmentRef.get() != null) {
            // Only the first value is used; every publishProgress call in this task passes exactly
            // one.
            this.fragmentRef.get().updateProgress(values[0]);
        }
    }
}
