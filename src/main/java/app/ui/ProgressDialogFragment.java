/*
 * Shows a non-cancelable, untitled progress dialog whose state lives in fields, so it survives
 * view recreation (the instance is retained) and is pushed to the views by updateViews. Callers
 * set the message, gravity, progress and visibility fields or call setProgress; updateViews(true)
 * first restores the defaults. setIndeterminate switches between a bar without a value and a bar
 * with fraction and percentage text. setProgress makes the area visible and determinate and never
 * moves the bar backwards.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import net.ixrivan.vetanatomy.R;

public class ProgressDialogFragment extends AppCompatDialogFragment {
    /**
     * View references are null until onCreateView runs and are replaced each time the view is
     * recreated.
     */
    public TextView statusText;
    public RelativeLayout progressLayout;
    public RelativeLayout reportLayout;
    public LinearProgressIndicator progressBar;
    public TextView fractionText;
    public TextView percentText;
    public LinearLayout buttonLayout;
    public Button cancelButton;
    public Button okButton;

    public String message = null;
    /**
     * The progress area starts shown and the buttons hidden.
     */
    public int gravity = Gravity.LEFT;
    /**
     * Stays indeterminate until setProgress or setIndeterminate(false) is called.
     */
    public boolean indeterminate = true;
    /**
     * A null value leaves the bar's position unchanged in setProgress.
     */
    public Integer progressValue = null;
    public String progressLabel = null;
    public int layoutVisibility = View.VISIBLE;
    public int buttonVisibility = View.GONE;
    public boolean reportVisible = false;

    public ProgressDialogFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = 0;
        // A theme of 0 keeps the default theme for the no-title style.
        this.setStyle(STYLE_NO_TITLE, theme);
        this.setRetainInstance(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Window changes apply only when shown as a dialog; when the fragment is embedded
            // getDialog() is null.
            if (dialog.getWindow() != null) {
                Dialog dialogWindow = this.getDialog();
                // A transparent background, so only the inflated layout is drawn.
                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                dialogWindow.getWindow().setBackgroundDrawable(drawable);
                // The title is removed here, before the inflated view becomes the dialog's
                // content, which requestFeature requires.
                this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        View rootView = inflater.inflate(R.layout.dialog_progress_bar, container);
        TextView statusTextView = (TextView) rootView.findViewById(R.id.statusText);
        this.statusText = statusTextView;
        RelativeLayout progressLayout = (RelativeLayout) rootView.findViewById(R.id.progressLayout);
        this.progressLayout = progressLayout;
        LinearProgressIndicator progressBar = (LinearProgressIndicator) rootView.findViewById(R.id.progressBar);
        this.progressBar = progressBar;
        TextView fractionTextView = (TextView) rootView.findViewById(R.id.progressAsFraction);
        this.fractionText = fractionTextView;
        TextView percentTextView = (TextView) rootView.findViewById(R.id.progressAsPercentage);
        this.percentText = percentTextView;
        LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.buttonLayout);
        this.buttonLayout = buttonLayout;
        Button cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        this.cancelButton = cancelButton;
        Button okButton = (Button) rootView.findViewById(R.id.okButton);
        this.okButton = okButton;
        RelativeLayout reportLayout = (RelativeLayout) rootView.findViewById(R.id.reportRelativeLayout);
        this.reportLayout = reportLayout;
        // Reapplies the stored fields to the new views, so a recreated view shows the state it had
        // before.
        this.updateViews(false);
        return rootView;
    }

    public void onDestroyView() {
        Dialog current = this.getDialog();
        if (current != null && this.getRetainInstance()) {
            current.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        this.setCancelable(false);
        return dialog;
    }

    public void updateViews(boolean reset) {
        // Reset restores the same defaults as the field initialisers before anything is drawn.
        if (reset) {
            this.message = null;
            this.gravity = Gravity.LEFT;
            this.indeterminate = true;
            this.progressValue = null;
            this.progressLabel = null;
            this.reportVisible = false;
            this.layoutVisibility = View.VISIBLE;
            this.buttonVisibility = View.GONE;
        }

        View layout = this.progressLayout;
        // Before onCreateView the layout is null and only the fields change; they are applied once
        // the view exists.
        if (layout != null) {
            layout.setVisibility(this.layoutVisibility);
            this.buttonLayout.setVisibility(this.buttonVisibility);
            // With no message the default "please wait" text is shown and gravity is forced back
            // to LEFT, overriding any gravity set.
            if (this.message == null) {
                this.statusText.setText(R.string.please_wait);
                this.gravity = Gravity.LEFT;
            } else {
                this.statusText.setText(this.message);
            }

            this.statusText.setGravity(this.gravity);
            this.reportLayout.setGravity(this.gravity);
            this.setIndeterminate(this.indeterminate);
            // The stored label and value are redrawn only when the area is visible and
            // determinate.
            if (this.progressLayout.getVisibility() == View.VISIBLE && !this.indeterminate) {
                String label = this.progressLabel;
                Integer value = this.progressValue;
                this.setProgress(label, value);
            }
        }

    }

    /**
     * Stores the flag as well, so a later updateViews reapplies it.
     */
    public final void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (indeterminate) {
            this.progressBar.setIndeterminate(true);
            this.fractionText.setVisibility(View.GONE);
            this.percentText.setVisibility(View.GONE);
        } else {
            this.progressBar.setIndeterminate(false);
            this.fractionText.setVisibility(View.VISIBLE);
            this.percentText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Example: setProgress("3/10", 30) with the bar at 20 moves it to 30 and shows "3/10" and
     * "30%"; a later setProgress(null, 25) keeps the bar at 30, hides the fraction and still shows
     * "30%".
     */
    public final void setProgress(String label, Integer value) {
        this.progressValue = value;
        this.progressLabel = label;
        // Calling setProgress always reveals the progress area and records that in
        // layoutVisibility.
        if (this.progressLayout.getVisibility() != View.VISIBLE) {
            this.progressLayout.setVisibility(View.VISIBLE);
            this.layoutVisibility = View.VISIBLE;
        }

        // Checks both the stored flag and the bar itself, so either being indeterminate switches
        // to determinate.
        if (this.indeterminate || this.progressBar.isIndeterminate()) {
            this.setIndeterminate(false);
        }

        // The bar only moves forward
        if (this.progressValue != null && this.progressValue.intValue() > this.progressBar.getProgress()) {
            LinearProgressIndicator bar = this.progressBar;
            int newProgress = this.progressValue.intValue();
            bar.setProgress(newProgress);
        }

        if (this.progressLabel != null) {
            this.fractionText.setText(this.progressLabel);
            this.fractionText.setVisibility(View.VISIBLE);
        } else {
            this.fractionText.setVisibility(View.GONE);
        }

        TextView percentView = this.percentText;
        // The percentage comes from the bar's current progress, not the requested value, so it
        // never drops either.
        int progress = this.progressBar.getProgress();
        String percentLabel = progress + "%";
        percentView.setText(percentLabel);
    }
}
