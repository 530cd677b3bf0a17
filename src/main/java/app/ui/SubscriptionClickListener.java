/*
 * Routes clicks on the subscription presentation to its fragment. The subscribe action checks the
 * accept box first. It then opens SubscribeDialogFragment with the annual or monthly period, as
 * annualSelected picks. The two plan actions set annualSelected and redraw the selection.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * One listener for four buttons, chosen by action: 0 calls dismiss(), 1 subscribes, 2
 * selects annual, and any other value selects monthly.
 */
public final class SubscriptionClickListener implements View.OnClickListener {
    public final int action;
    public final SubscribePresentationFragment dialog;

    public SubscriptionClickListener(final SubscribePresentationFragment subscribePresentationFragment, final int action) {
        this.action = action;
        this.dialog = subscribePresentationFragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0: {
                dialog.dismiss();
                return;
            }

            case 1: {
                // An unchecked accept box is shaken and the click stops there, so nothing opens
                // until the box is checked.
                if (!dialog.acceptCheckBox.isChecked()) {
                    SubscribePresentationFragment.shake(dialog, dialog.acceptCheckBox);
                    return;
                }
                // annualSelected is set true by action 2 and false by the default branch.
                if (dialog.annualSelected) {
                    // With no attached activity the click is ignored. A null period shows an error
                    // and skips dismiss().
                    final FragmentActivity activity = dialog.getActivity();
                    if (activity != null) {
                        if (dialog.annualPeriod == null) {
                            dialog.showError("Error: unknown annually sku");
                        }
                        else {
                            // dismiss() runs before the subscribe dialog opens with the
                            // chosen period.
                            dialog.dismiss();
                            // The activity read before dismiss() is the one handed to show.
                            SubscribeDialogFragment.show(activity, dialog.annualPeriod);
                        }
                    }
                }
                else {
                    // The monthly path mirrors the annual one: with no activity the click is
                    // ignored, a null monthlyPeriod shows an error, and otherwise dismiss() runs
                    // before the dialog opens.
                    final FragmentActivity activity2 = dialog.getActivity();
                    if (activity2 != null) {
                        if (dialog.monthlyPeriod == null) {
                            dialog.showError("Error: unknown monthly sku");
                        }
                        else {
                            dialog.dismiss();
                            SubscribeDialogFragment.show(activity2, dialog.monthlyPeriod);
                        }
                    }
                }
                return;
            }

            case 2: {
                dialog.annualSelected = true;
                // updatePlanSelection runs after the flag changes, so the display follows the new
                // value.
                dialog.updatePlanSelection();
                return;
            }

            default: {
                dialog.annualSelected = false;
                dialog.updatePlanSelection();
            }
        }
    }
}
