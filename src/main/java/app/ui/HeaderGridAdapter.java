/*
 * Maps a grid's positions onto header rows followed by wrapped items. Each header fills numColumns
 * positions: the first returns the header's container and the rest return invisible placeholder
 * views. Positions from headers × numColumns onward go to the wrapped adapter, shifted down by
 * that count. An observer registered here joins both this adapter's own observable and the wrapped
 * adapter's, so the grid hears of column changes and of data changes alike. Every position
 * computation divides by numColumns, so it must match the grid's column count.
 */
package app.ui;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Wraps the adapter of a HeaderGridView: each header takes a whole row (its first cell holds the
 * header, the other cells invisible placeholders of the same height), and the wrapped adapter's
 * items follow.
 */
public final class HeaderGridAdapter implements WrapperListAdapter, Filterable {

    /** A header of the grid: the view, the full-width container it sits in, its data. */
    public static final class FixedViewInfo {
        public View view;
        public ViewGroup viewContainer;
        public Object data;
        public boolean isSelectable;
    }

    /**
     * Fired only by notifyDataSetChanged here, which setNumColumns calls; changes in the wrapped
     * data reach observers through the wrapped adapter instead.
     */
    public final DataSetObservable dataSetObservable = new DataSetObservable();
    public final ListAdapter adapter;
    public final ArrayList<FixedViewInfo> headerViewInfos;
    public final boolean isFilterable;
    /**
     * Starts at 1, so until setNumColumns is called each header takes one position.
     */
    public int numColumns = 1;

    /**
     * The header list is kept as given, not copied, so headers added to it later are counted too.
     */
    public HeaderGridAdapter(ArrayList headerViewInfos, ListAdapter adapter) {
        this.adapter = adapter;
        this.isFilterable = adapter instanceof Filterable;
        this.headerViewInfos = headerViewInfos;
    }

    public int getHeadersCount() {
        return headerViewInfos.size();
    }

    public void setNumColumns(int numColumns) {
        // Values below 1 are ignored because numColumns is used as a divisor. Observers are
        // notified only on a real change.
        if (numColumns >= 1 && this.numColumns != numColumns) {
            this.numColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    @Override
    public boolean isEmpty() {
        // A null wrapped adapter counts as having no items.
        return (adapter == null || adapter.isEmpty()) && getHeadersCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        if (adapter != null && !adapter.areAllItemsEnabled()) {
            return false;
        }
        for (FixedViewInfo info : headerViewInfos) {
            // With more than one column, a header row holds placeholder cells that are never
            // enabled.
            if (!info.isSelectable || numColumns > 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        // Example: 2 headers in 3 columns take 6 positions; with 10 wrapped items the count is 16.
        int headers = getHeadersCount() * numColumns;
        return adapter != null ? headers + adapter.getCount() : headers;
    }

    @Override
    public boolean isEnabled(int position) {
        int headers = getHeadersCount() * numColumns;
        if (position < headers) {
            // Example with 3 columns: positions 0 and 3 are the cells of headers 0 and 1.
            // Positions 1, 2, 4 and 5 are placeholders and are never enabled.
            return position % numColumns == 0 && headerViewInfos.get(position / numColumns).isSelectable;
        }
        return adapter != null && adapter.isEnabled(position - headers);
    }

    @Override
    public Object getItem(int position) {
        int headers = getHeadersCount() * numColumns;
        if (position < headers) {
            return position % numColumns == 0 ? headerViewInfos.get(position / numColumns).data : null;
        }
        return adapter != null ? adapter.getItem(position - headers) : null;
    }

    @Override
    public long getItemId(int position) {
        int headers = getHeadersCount() * numColumns;
        if (adapter != null && position >= headers) {
            return adapter.getItemId(position - headers);
        }
        // Header cells and placeholders have no id.
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter != null && adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int headers = getHeadersCount() * numColumns;
        if (position < headers) {
            ViewGroup container = headerViewInfos.get(position / numColumns).viewContainer;
            if (position % numColumns == 0) {
                return container;
            }
            // The grid takes a row's height from its last cell, so the placeholder gets the
            // header's height.
            if (convertView == null) {
                convertView = new View(parent.getContext());
            }
            convertView.setVisibility(View.INVISIBLE);
            convertView.setMinimumHeight(container.getHeight());
            return convertView;
        }
        return adapter.getView(position - headers, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeadersCount() * numColumns;
        if (position < headers && position % numColumns != 0) {
            // Placeholders use the type one past the wrapped adapter's own types, which is the
            // extra type counted in getViewTypeCount. Example: an adapter with types 0 and 1 gives
            // placeholders type 2, for 3 types in all.
            return adapter != null ? adapter.getViewTypeCount() : 1;
        }
        if (adapter != null && position >= headers) {
            return adapter.getItemViewType(position - headers);
        }
        // Header cells use the header-or-footer type, which AdapterView does not recycle, so each
        // header keeps its own container.
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public int getViewTypeCount() {
        return adapter != null ? adapter.getViewTypeCount() + 1 : 2;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
        if (adapter != null) {
            // The same observer is added to both observables, so either source of change reaches
            // it.
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public Filter getFilter() {
        // Null when the wrapped adapter is not Filterable.
        return isFilterable ? ((Filterable) adapter).getFilter() : null;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }
}
