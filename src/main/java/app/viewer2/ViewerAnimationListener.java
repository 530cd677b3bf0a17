/*
 * Finishes a viewer animation: when it ends, the activity completes the transition for the stored
 * index and callback, then clears animationRunning. Start and repeat do nothing.
 */
package app.viewer2;

import android.view.animation.Animation;

import fensator.library.activities.ViewerActivity;

import app.animation.TransitionCallback;

public final class ViewerAnimationListener implements Animation.AnimationListener {
   public final TransitionCallback callback;
   public final int index;
   public final ViewerActivity activity;

   public ViewerAnimationListener(ViewerActivity activity, int index, TransitionCallback callback) {
      this.activity = activity;
      this.index = index;
      this.callback = callback;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      ViewerActivity activity = this.activity;
      activity.completeTransition(this.index, this.callback);
      // The flag is cleared after completeTransition returns, so it is still set while that call
      // runs.
      activity.animationRunning = false;
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
