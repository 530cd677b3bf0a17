/*
 * Switches the splash progress fragment from the please-wait state to a determinate download
 * display, with left-aligned status text and the bar reset to zero. The load task posts it once it
 * knows the byte total of the module images to download.
 */
package fensator.library.activities;

import android.view.Gravity;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.viewer2.ResultIds;

/**
 * Runnable called to update progress dialog to downloading modules images.
 */
public final class DownloadingImagesRunnable implements Runnable {

    public final SplashLoadTask task;

    public final long totalBytes;

    public DownloadingImagesRunnable(final SplashLoadTask task, final long totalBytes, final int numModules) {
        this.task = task;
        this.totalBytes = totalBytes;
    }

    @Override
    public void run() {
        // A released fragment leaves nothing to update, so the runnable returns quietly.
        final SplashScreenActivity.ProgressFragment frag = (SplashScreenActivity.ProgressFragment) task.fragmentRef.get();
        if (frag == null) {
            return;
        }
        frag.setIndeterminate(false);
        final String text = FensaTorApplication.instance.getString(R.string.downloading_images);
        frag.statusText.setText(text);
        // Text and gravity go into the fragment's fields as well as onto the views, as the other
        // status updates here also do.
        frag.message = text;
        frag.statusText.setGravity(Gravity.LEFT);
        frag.gravity = Gravity.LEFT;
        frag.progressBar.setProgress(0);
        // Starts the counter at zero processed bytes out of totalBytes.
        frag.updateProgress(new ResultIds(0, 0L, totalBytes));
    }
}
