package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on a slice of the card's gallery: hands the slice (module, series, slice index) to the
 * adapter's listener, which opens the viewer there.
 */
public final class SliceOpenClickListener implements View.OnClickListener {
    public final ImageGridAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public SliceOpenClickListener(ImageGridAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int pos = holder.getAdapterPosition() - 1;
        if (pos < 0 || pos >= adapter.items.size()) {
            return;
        }
        ListItemKey item = (ListItemKey) adapter.items.get(pos);
        Bundle b = new Bundle();
        b.putInt("module_id", adapter.moduleId);
        b.putString("module_code", adapter.moduleCode);
        b.putInt("slice_index", item.typeCode);
        b.putInt("series_id", item.sortOrder);
        adapter.chipListener.onSliceSelected(b);
    }
}
