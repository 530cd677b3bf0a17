/*
 * Ties a FilterSpinner's open and close events to one checkbox adapter and a DistinctValues owner.
 * filterText is a static field, so every spinner using this listener writes the same value, and
 * the last one opened sets it.
 */
package app.ui;

import android.widget.Spinner;

import app.support.DistinctValues;
import fensator.library.views.FilterSpinner;
import fensator.library.views.SpinnerCheckboxAdapter;

/**
 * Sets the static LoaderFragment.filterText while the spinner is open. The adapter is then
 * notified so its rows re-read the filter.
 */
public final class SpinnerEventsListener implements FilterSpinner.OnSpinnerEventsListener {
    public final SpinnerCheckboxAdapter adapter;

    public final DistinctValues owner;

    public SpinnerEventsListener(SpinnerCheckboxAdapter adapter, DistinctValues owner) {
        this.adapter = adapter;
        this.owner = owner;
    }

    @Override
    public final void onSpinnerClosed(Spinner spinner) {
        SpinnerCheckboxAdapter adapter = this.adapter;
        adapter.isOpened();
        LoaderFragment.filterText = "";
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSpinnerOpened(Spinner spinner) {
        SpinnerCheckboxAdapter adapter = this.adapter;
        adapter.isOpened();
        // owner.table is read at each open, so a change to it shows the next time the spinner
        // opens.
        LoaderFragment.filterText = this.owner.table;
        adapter.notifyDataSetChanged();
    }

}
