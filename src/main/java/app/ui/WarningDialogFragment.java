/*
 * Shows a one-button warning dialog whose text comes from the warning_message argument.
 * showWarning creates and shows it under a tag. onCreate reads the argument into warningMessage,
 * and onViewCreated puts that text in the title view of the two-option layout, hiding the message
 * and second button. The fragment is retained, and view teardown clears the dialog's dismiss
 * message.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.ixrivan.vetanatomy.R;

public class WarningDialogFragment extends AppCompatDialogFragment {
    /**
     * Null until onCreate reads the arguments; it stays null if no arguments were set.
     */
    public String warningMessage = null;

    public static void showWarning(FragmentActivity activity, String message, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if(tag == null) {
            tag = "WarningDialogFragment";
        }

        // Shows nothing unless fm.findFragmentByTag(tag) is null. A null tag defaults to "WarningDialogFragment",
        // so untagged warnings share one tag.
        if(fm.findFragmentByTag(tag) == null) {
            WarningDialogFragment fragment = new WarningDialogFragment();
            Bundle args = new Bundle();
            args.putString("warning_message", message);
            fragment.setArguments(args);
            // STYLE_NO_TITLE with theme 0 keeps the default dialog theme but drops the title bar.
            fragment.setStyle(STYLE_NO_TITLE, 0);
            fragment.show(fm, tag);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps warningMessage across activity recreation, since the same
        // object survives.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            warningMessage = args.getString("warning_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent background and no-title feature are applied only when the dialog and its window
        // exist.
        if(this.getDialog() != null && this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.fragment_two_option_dialog, container, false);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, the dialog's dismiss message is cleared before the view is destroyed.
        if (this.getDialog() != null && getRetainInstance()) {
            this.getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The warning goes in the layout's title view. The message text and second button are
        // hidden, leaving only the first button, which is relabelled with the platform OK string.
        TextView tvTitle = view.findViewById(R.id.title_text);
        TextView tvMessage = view.findViewById(R.id.message_text);
        TextView tvCancel = view.findViewById(R.id.button_action_1);
        RelativeLayout rvCancel = view.findViewById(R.id.button_action_1_relative);
        TextView tvConfirm = view.findViewById(R.id.button_action_2);

        tvMessage.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.GONE);

        tvTitle.setText(warningMessage);
        tvCancel.setText(getString(android.R.string.ok));

        // The click is set on the first button's whole container and goes to ClickDispatcher with
        // action code 7.
        rvCancel.setOnClickListener(new ClickDispatcher(this, 7));
    }
}
