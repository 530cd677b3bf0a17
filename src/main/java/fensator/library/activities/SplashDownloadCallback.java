/*
 * Download status callback that starts the splash load task for the given progress fragment as
 * soon as a status arrives.
 */
package fensator.library.activities;

import android.os.AsyncTask;

import app.download.StatusListener;

/**
 * Callback that starts the splash load task.
 */
public final class SplashDownloadCallback implements StatusListener {

    public final SplashScreenActivity.ProgressFragment fragment;

    public SplashDownloadCallback(final SplashScreenActivity.ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatusChanged(final String fullUrl, final boolean success) {
        // A failed download still starts the task, but with a null source.
        final String s = success ? fullUrl : null;
        final SplashLoadTask task = new SplashLoadTask(fragment, s);
        task.execute();
    }
}
