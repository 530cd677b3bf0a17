package app.viewer2;

import android.view.KeyEvent;
import android.view.View;

import fensator.library.activities.ViewerActivity;

public final class BackKeyListener implements View.OnKeyListener {
    public final ViewerActivity activity;

    public BackKeyListener(ViewerActivity viewerActivity) {
        this.activity = viewerActivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        ViewerActivity viewerActivity = this.activity;
        // Back key released
        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            // The activity decides whether the release is consumed, while the key-down is not
            // consumed.
            return viewerActivity.handleBackKey();
        }
        return false;
    }
}
