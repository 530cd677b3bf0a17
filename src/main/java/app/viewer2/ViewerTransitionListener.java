package app.viewer2;

import fensator.library.activities.ViewerActivity;

/**
 * transitionRunning is true from start until the transition ends or is cancelled. Pause and resume
 * leave it unchanged.
 */
public final class ViewerTransitionListener implements u1.w_2 {
   public final ViewerActivity activity;

   public ViewerTransitionListener(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onTransitionCancel(u1.x_2 transition) {
      this.activity.transitionRunning = false;
   }

   @Override
   public final void onTransitionEnd(u1.x_2 transition) {
      this.activity.transitionRunning = false;
   }

   @Override
   public final void onTransitionPause(u1.x_2 transition) {
   }

   @Override
   public final void onTransitionResume(u1.x_2 transition) {
   }

   @Override
   public final void onTransitionStart(u1.x_2 transition) {
      this.activity.transitionRunning = true;
   }
}
