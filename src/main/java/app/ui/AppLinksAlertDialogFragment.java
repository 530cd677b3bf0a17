package app.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.o0_2;

import net.ixrivan.vetanatomy.R;

public class AppLinksAlertDialogFragment extends o0_2 {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained like WarningDialogFragment, but here the flag is set after super.onCreate.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        if (this.B != null && getRetainInstance()) {
            this.B.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog q(Bundle savedInstanceState) {
        s(true);
        String title = getString(android.R.string.dialog_alert_title);
        String message = getString(R.string.anatomy_app_links_alert_message);

        // SubscriptionHandler acts as the dialog builder here. The cancel button uses action 1 and
        // the update button uses action 0.
        SubscriptionHandler builder = new SubscriptionHandler(getActivity());

        builder.setCancelable(true);
        ((androidx.appcompat.app.i_2) builder.params).d = title;
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, new DialogButtonClickListener(this, 1));
        builder.setPositiveButton(R.string.update, new DialogButtonClickListener(this, 0));

        return builder.create();
    }
}
