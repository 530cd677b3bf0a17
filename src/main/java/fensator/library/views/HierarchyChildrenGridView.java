/*
 * Shows a list of child names as a two-column grid that can be cut to its first six entries or
 * opened to all of them. The view and its adapter share one setting: setExpanded writes the
 * adapter's limit, and getItemCount uses that limit to cut the list. The adapter therefore has to
 * be set before setExpanded runs, or the limit stays at its collapsed default. switchExpandStatus
 * then tells the listener whether the grid still offers the toggle. Each row takes its tap and
 * long-press handling from a TouchableClickSpan inside its text.
 */
package fensator.library.views;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.TouchableClickSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * The children grid of the structure card: two columns of child names. Collapsed, it shows the
 * first COLLAPSED_COUNT children; switchExpandStatus shows all of them or collapses again. A tap on
 * a child runs the click of the TouchableClickSpan its text carries, a long press its long click.
 */
public class HierarchyChildrenGridView extends RecyclerView {

    public static final int COLUMNS = 2;
    public static final int COLLAPSED_COUNT = 6;

    public interface OnExpandableStateChange {
        void onExpandableStateChange(boolean state);
    }

    public boolean expanded = false;
    public OnExpandableStateChange onExpandableStateChange;

    public HierarchyChildrenGridView(Context context) {
        this(context, null);
    }

    public HierarchyChildrenGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Nested scrolling is off, so the grid does not take part in its parent's nested
        // scrolling.
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        setNestedScrollingEnabled(false);
    }

    public void setOnExpandableStateChange(OnExpandableStateChange listener) {
        this.onExpandableStateChange = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * True when there are more children than the collapsed grid shows, or the grid is expanded.
     */
    public boolean isExpandable() {
        // Example: six children while collapsed give false and seven give true. Once expanded it
        // stays true whatever the count, so the user can still collapse. An adapter of any other
        // type counts as not expandable unless the grid is expanded.
        Adapter adapter = getAdapter();
        return expanded || (adapter instanceof HierarchyChildrenRecyclerViewAdapter
                && ((HierarchyChildrenRecyclerViewAdapter) adapter).children.size() > COLLAPSED_COUNT);
    }

    /**
     * Unlike switchExpandStatus, this does not notify the listener.
     */
    public void collapse() {
        setExpanded(false);
    }

    public void switchExpandStatus() {
        setExpanded(!expanded);
        // The listener hears isExpandable only after the new limit has been applied.
        callbackOnExpandableStateChange();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        Adapter adapter = getAdapter();
        if (adapter instanceof HierarchyChildrenRecyclerViewAdapter) {
            ((HierarchyChildrenRecyclerViewAdapter) adapter).limit = expanded ? Integer.MAX_VALUE : COLLAPSED_COUNT;
            adapter.notifyDataSetChanged();
        }
    }

    public void callbackOnExpandableStateChange() {
        if (onExpandableStateChange != null) {
            onExpandableStateChange.onExpandableStateChange(isExpandable());
        }
    }

    public static class HierarchyChildrenRecyclerViewAdapter extends RecyclerView.Adapter<HierarchyChildrenRecyclerViewAdapter.ChildViewHolder> {
        public final List<CharSequence> children = new ArrayList<>();
        public int limit = COLLAPSED_COUNT;

        public void setHierarchyChildren(List<CharSequence> children) {
            // The names are copied into the adapter's own list, and null simply empties it. The
            // current limit is kept, so a new list shows as many rows as the present state allows.
            this.children.clear();
            if (children != null) {
                this.children.addAll(children);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: ten children give six rows while collapsed and ten while expanded.
            return Math.min(children.size(), limit);
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // 4dp is converted to pixels for the screen's density and used as padding on every
            // side.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, parent.getResources().getDisplayMetrics());
            text.setPadding(pad, pad, pad, pad);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ChildViewHolder(text);
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, int position) {
            CharSequence name = children.get(position);
            holder.text.setText(name);
            TouchableClickSpan span = null;
            // Only the first TouchableClickSpan is used. Text without one gets null listeners,
            // which also clears those left on a recycled holder.
            if (name instanceof Spanned) {
                TouchableClickSpan[] spans = ((Spanned) name).getSpans(0, name.length(), TouchableClickSpan.class);
                if (spans.length > 0) {
                    span = spans[0];
                }
            }
            final TouchableClickSpan childSpan = span;
            // A tap anywhere on the row, not just on the spanned text, runs the span's click.
            holder.text.setOnClickListener(childSpan == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childSpan.onClick(v);
                }
            });
            // With no span, or a span without a long-click listener, the long press is cleared.
            holder.text.setOnLongClickListener(childSpan == null || childSpan.longClickListener == null ? null : childSpan.longClickListener);
        }

        public static class ChildViewHolder extends RecyclerView.ViewHolder {
            public final TextView text;

            public ChildViewHolder(TextView text) {
                super(text);
                this.text = text;
            }
        }
    }
}
