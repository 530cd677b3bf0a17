/*
 * A spinner that tells an optional listener when its selection list opens and when it closes. A
 * click sets mOpenInitiated and reports the opening. The closing is reported when the spinner's
 * window regains focus while that flag is set, or when performClosedEvent is called directly, and
 * either way the flag is cleared.
 */
package fensator.library.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import net.ixrivan.vetanatomy.R;

public class FilterSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {

        void onSpinnerOpened(Spinner spinner);

        void onSpinnerClosed(Spinner spinner);
    }

    // VARIABLES
    private OnSpinnerEventsListener mListener;
    /**
     * Set by performClick and cleared by performClosedEvent; without a prior click, a focus change
     * reports no close.
     */
    private boolean mOpenInitiated = false;

    // CONSTRUCTION
    public FilterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, -1);
    }

    public FilterSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
    }

    public FilterSpinner(Context context, AttributeSet attrs, int defStyle, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyle, mode, popupTheme);
    }

    public FilterSpinner(Context context) {
        super(context, null);
    }

    public FilterSpinner(Context context, int mode) {
        super(context, null, R.attr.spinnerStyle, mode);
    }

    // PROPERTY GETTERS
    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    // OVERRIDDEN METHODS
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // Only a gain of focus after a click counts as the list closing; a loss of focus is
        // ignored.
        if (this.hasBeenOpened() && hasFocus) {

            // Spinner closed
            this.performClosedEvent();
        }
    }

    @Override
    public boolean performClick() {

        // Spinner opened
        mOpenInitiated = true;
        if (mListener != null) {

            mListener.onSpinnerOpened(this);
        }
        // The listener hears of the opening before the base spinner handles the click.
        return super.performClick();
    }

    public void performClosedEvent() {

        mOpenInitiated = false;
        if (mListener != null) {

            mListener.onSpinnerClosed(this);
        }
    }

    // METHODS
    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {

        mListener = onSpinnerEventsListener;
    }
}
