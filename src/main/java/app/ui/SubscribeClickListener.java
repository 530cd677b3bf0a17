/*
 * Reacts to clicks in the subscribe dialog by notifying it of a subscription. Types 0 and 1 do
 * only that, while any other type also sends a support email from the dialog's activity, passing
 * "subscribe".
 */
package app.ui;

import android.view.View;

import fensator.library.application.FensaTorApplication;

public final class SubscribeClickListener implements View.OnClickListener {
  public final int actionType;
  public final SubscribeDialogFragment owner;

  public SubscribeClickListener(SubscribeDialogFragment ownerDialog, int actionType) {
    this.actionType = actionType;
    this.owner = ownerDialog;
  }

  @Override
  public final void onClick(View view) {
    switch(this.actionType) {
      case 0:
        owner.notifySubscribed();
        break;
      case 1:
        owner.notifySubscribed();
        break;
      default:
        owner.notifySubscribed();
        // getActivity() is null if the dialog is no longer attached, so this call then gets no
        // activity.
        FensaTorApplication.instance.sendSupportEmail(owner.getActivity(), null, "subscribe");
    }
  }
}
