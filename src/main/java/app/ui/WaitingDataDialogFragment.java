/*
 * Shows a transparent, title-less dialog with a linear progress bar and a percentage label while
 * data is awaited. The instance is retained across configuration changes, and setProgress only
 * ever moves the bar forward. It keeps the CompoundButton and checked flag given to its
 * constructor in final fields.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.ixrivan.vetanatomy.R;

public final class WaitingDataDialogFragment extends DialogFragment {
    public final CompoundButton button;
    public LinearProgressIndicator progressIndicator;
    public TextView progressPercentText;

    public final boolean checked;
    public WaitingDataDialogFragment(CompoundButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle bundle) {
        // The window is changed before inflation because requestFeature only works before the
        // dialog's content is set.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View inflate = layoutInflater.inflate(R.layout.waiting_data_alert_fragment, viewGroup, false);
        progressIndicator = (LinearProgressIndicator) inflate.findViewById(R.id.progressBar);
        progressPercentText = (TextView) inflate.findViewById(R.id.progressAsPercentage);
        // On a fresh bar at 0 this call changes nothing, so the label keeps its layout text until
        // the first value above 0 arrives.
        setProgress(0);
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        Dialog dialog = getDialog();
        // Clearing the dismiss message on a retained instance keeps a configuration change from
        // dismissing the dialog along with its view.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public final void setProgress(int i) {
        // Progress only rises: with the bar at 40, setProgress(30) is ignored and setProgress(55)
        // moves it and shows "55%". Calls made before onCreateView are dropped because both views
        // are still null. The label reads the value back from the bar, so it shows what the bar
        // accepted after clamping to its range.
        if (progressIndicator != null && progressPercentText != null && i > progressIndicator.getProgress()) {
            progressIndicator.setProgress(i);
            progressPercentText.setText(progressIndicator.getProgress() + "%");
        }
    }
}
