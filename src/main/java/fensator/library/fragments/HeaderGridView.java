package fensator.library.fragments;

import app.ui.GridHeaderLayout;
import app.ui.HeaderGridAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Implementation of grid view with headers.
 * When header views are present, the given adapter is wrapped in a header adapter.
 * Children of this view are never clipped.
 */
public class HeaderGridView extends GridView {

    /**
     * setAdapter reads this list only when it is called, so headers have to be here before the
     * adapter is set.
     */
    public final ArrayList headerViews;

    /**
     * Constructor for the header grid view.
     * 
     * @param context App's current context.
     * @param attrs Android attributes from XML associated to this view.
     */
    public HeaderGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        headerViews = new ArrayList();

        // Children are never clipped.
        super.setClipChildren(false);
    }

    /**
     * Accessing the number of page headers.
     * 
     * @return headers count
     */
    public int getHeaderViewCount() {
        return headerViews.size();
    }

    /**
     * Adds a view above the grid, as wide as the grid, that cannot be selected. Headers must be
     * added before setAdapter.
     *
     * @param v The view to add.
     */
    public void addHeaderView(View v) {
        addHeaderView(v, null, false);
    }

    /**
     * Adds a view above the grid, as wide as the grid.
     *
     * @param v The view to add.
     * @param data What the adapter returns as the header's item.
     * @param isSelectable Whether the header can be selected and clicked.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        final GridHeaderLayout container = new GridHeaderLayout(this, getContext());
        container.addView(v);
        final HeaderGridAdapter.FixedViewInfo info = new HeaderGridAdapter.FixedViewInfo();
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        headerViews.add(info);
        // An adapter already wrapped is told of the new header.
        final ListAdapter adapter = super.getAdapter();
        if (adapter instanceof HeaderGridAdapter) {
            ((HeaderGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Always a no-op, so the constructor calls super.setClipChildren directly for the setting to
     * take effect.
     */
    @Override
    public void setClipChildren(boolean clipChildren) {
        // method overridden as no cliping of children is required at any time in the current
        // implementation.
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // calling super method for getting proper sizing
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // on new measure the number of column may have change, and needs to be
        // updated in the
        // adapter in case it is set.
        final ListAdapter adapter = super.getAdapter();
        // Only the header wrapper tracks a column count. An adapter set without headers is left
        // untouched.
        if (adapter != null && adapter instanceof HeaderGridAdapter) {
            ((HeaderGridAdapter) adapter).setNumColumns(super.getNumColumns());
        }

    }

    @Override
    public void setAdapter(final ListAdapter adapter) {

        // With no headers the adapter is passed through unwrapped.
        if (headerViews.size() > 0) {
            final HeaderGridAdapter headerAdapter = new HeaderGridAdapter(headerViews,
                    adapter);
            // Only a count above one is forwarded here. Otherwise the wrapper keeps its own value
            // until the next measure updates it.
            if (super.getNumColumns() > 1) {
                headerAdapter.setNumColumns(super.getNumColumns());
            }
            super.setAdapter(headerAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

}
