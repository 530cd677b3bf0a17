package app.ui;

import android.content.DialogInterface;

/**
 * The premium alert's buttons: 0 subscribe opens the offer screen, 1 skip closes the alert, 2 try
 * now opens the module's free part in the viewer.
 */
public final class SourceDialogClickListener implements DialogInterface.OnClickListener {
    public final PremiumAlertFragment fragment;
    public final int kind;

    public SourceDialogClickListener(PremiumAlertFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                SubscribePresentationFragment.show(fragment.requireActivity());
                return;
            case 1:
                fragment.dismiss();
                return;
            default:
                PremiumAlertFragment.launchViewer(fragment.requireActivity(), fragment.moduleBundle);
        }
    }
}
