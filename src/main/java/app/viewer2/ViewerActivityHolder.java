/*
 * Wraps a ViewerActivity as an ActivityCallback, keeping only the reference and adding no
 * behavior.
 */
package app.viewer2;

import app.callbacks.ActivityCallback;

import fensator.library.activities.ViewerActivity;

public final class ViewerActivityHolder implements ActivityCallback {
    public final ViewerActivity activity;

    public ViewerActivityHolder(ViewerActivity viewerActivity) {
        this.activity = viewerActivity;
    }
}
