package app.ui;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * One lookup serves two owners, chosen by type. Type 0 requires a LoaderFragment owner, and
 * any other type requires a StructureCardFragment owner, or the cast fails.
 */
public final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final Fragment owner;
    public final int type;

    public HeaderSpanSizeLookup(Fragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public int getSpanSize(int position) {
        int result = 1;
        Fragment owner = this.owner;
        switch(this.type) {
            case 0:
                LoaderFragment mlf = (LoaderFragment)owner;
                int type = mlf.adapter.getItemViewType(position);
                // View types 0 and 1 take the size read from the grid's layout manager; every
                // other view type takes one span.
                if(type == 0 || type == 1) {
                    GridLayoutManager glm = (GridLayoutManager)mlf.gridView.getLayoutManager();
                    return glm.getSpanCount();
                }
                break;
            default:
                // Position 0 spans columnCount columns, giving a full-width first row. Every later
                // item takes one span.
                return position == 0 ? ((StructureCardFragment)owner).columnCount : 1;
        }
        return result;
    }
}
