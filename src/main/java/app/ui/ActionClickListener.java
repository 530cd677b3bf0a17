/*
 * Handles clicks for a results fragment, choosing by the action type fixed at construction. Type 0
 * hides the result panel through the owner's header listener, and any other type defers work on
 * the clicked view's tag bundle.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.tasks.DelayedClickRunnable;

public final class ActionClickListener implements View.OnClickListener {
  public final int actionType;
  public final QuickLinksResultFragment owner;

  public ActionClickListener(QuickLinksResultFragment fragment, int actionType) {
    this.actionType = actionType;
    this.owner = fragment;
  }

  @Override
  public final void onClick(
      View view) {
    switch (this.actionType) {
      case 0:
        SubscriptionHandler headerListener = owner.headerClickListener;
        // With no header listener set, a type 0 click does nothing.
        if (headerListener != null) {
          ((QuickLinksFragment)headerListener.target).hideResultPanel(true);
        }
        break;
      default:
        Bundle data = (Bundle) view.getTag();
          // The Handler binds to the calling thread's looper, so the runnable runs on the click
          // thread about 100 ms later.
          new Handler().postDelayed(new DelayedClickRunnable(13, this, data), 100L);
        break;
    }

  }
}
