/*
 * Keeps the viewer's transitionRunning flag in step with a transition: set on start, cleared on
 * end or cancel. Pause and resume leave it as it is, so a paused transition still counts as
 * running.
 */
package app.viewer2;

import fensator.library.activities.ViewerActivity;

public final class ViewerTransitionListener implements androidx.transition.Transition.TransitionListener {
   public final ViewerActivity activity;

   public ViewerTransitionListener(ViewerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onTransitionCancel(androidx.transition.Transition transition) {
      this.activity.transitionRunning = false;
   }

   @Override
   public final void onTransitionEnd(androidx.transition.Transition transition) {
      this.activity.transitionRunning = false;
   }

   @Override
   public final void onTransitionPause(androidx.transition.Transition transition) {
   }

   @Override
   public final void onTransitionResume(androidx.transition.Transition transition) {
   }

   @Override
   public final void onTransitionStart(androidx.transition.Transition transition) {
      this.activity.transitionRunning = true;
   }
}
