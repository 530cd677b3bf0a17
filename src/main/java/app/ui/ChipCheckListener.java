/*
 * Rebuilds an adapter's visible list whenever the chip selection changes, copying either every
 * entry of owner.allItems or only those whose sortOrder equals the chip value, then asks the
 * adapter to redraw.
 */
package app.ui;

import fensator.library.views.ExtendedChipGroup;

import java.util.ArrayList;

public final class ChipCheckListener implements ExtendedChipGroup.OnChipCheckChangeListener
{
    public final ImageGridAdapter owner;

    public ChipCheckListener(final ImageGridAdapter _owner)
    {
        this.owner = _owner;
    }

    @Override
    public final void chipCheckChanged(int filterValue)
    {
        final ArrayList<ListItemKey> filteredAnnotations = new ArrayList<>();
        // The list is emptied first, so entries never pile up across calls.
        this.owner.items.clear();
        // A value of -1 shows everything unfiltered.
        if (filterValue == -1)
        {
            this.owner.items.addAll(this.owner.allItems);
        }
        else
        {
            for (ListItemKey listItemKey : this.owner.allItems)
            {
                if (listItemKey.sortOrder == filterValue) this.owner.items.add(listItemKey);
            }
        }
        this.owner.notifyDataSetChanged();
    }
}
