/*
 * At the end of an animation, kind 0 hides the viewer's hint banner, and any other kind shows it
 * and then posts a BackgroundTask to run four seconds later. The Handler is created on the calling
 * thread, so the task runs on that thread's looper.
 */
package app.viewer2;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import fensator.library.activities.ViewerActivity;

public final class FadeAnimationListener implements Animation.AnimationListener {
    public final int kind;
    public final Object target;

    public FadeAnimationListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onAnimationEnd(Animation animation) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Any kind other than 0 expects target to be the ViewerActivity itself; another type
            // fails with ClassCastException.
            default:
                ((ViewerActivity) target).hintBanner.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new BackgroundTask(this, 4), 4000L);
                break;
            // Kind 0 reaches the activity through two layers: its target is a BackgroundTask,
            // whose target is a FadeAnimationListener, whose target is the ViewerActivity.
            case 0:
                ((ViewerActivity) ((FadeAnimationListener) ((BackgroundTask) target).target).target).hintBanner.setVisibility(View.INVISIBLE);
        }
    }

    @Override public final void onAnimationStart(Animation animation) {}
    @Override public final void onAnimationRepeat(Animation animation) {}
}
