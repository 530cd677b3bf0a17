package app.ui;

import java.util.ArrayList;

import app.support.DistinctValues;

import fensator.library.views.SpinnerCheckboxAdapter;

/**
 * A filter spinner's choice: the checked values become the filter's items and the grid reloads;
 * "clear filters" empties them.
 */
public final class SpinnerFilterCallback implements SpinnerCheckboxAdapter.ListFilterCallback {
    public final ModuleGridAdapter adapter;
    public final DistinctValues filter;

    public SpinnerFilterCallback(ModuleGridAdapter adapter, DistinctValues filter) {
        this.adapter = adapter;
        this.filter = filter;
    }

    @Override
    public void listFilterChanged(ArrayList<String> listState) {
        filter.items = listState;
        adapter.host.refresh();
    }

    @Override
    public void clearFilter() {
        filter.items = null;
        adapter.host.refresh();
    }
}
