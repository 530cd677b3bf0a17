/*
 * Tells a GridLayoutManager how many columns each adapter position spans in a module list grouped
 * by region, for one of two dialog fragments chosen by kind. Positions are counted by walking the
 * owner's regions map in its iteration order: one header, then that region's modules. The owner
 * must be the fragment type that kind selects, or the cast throws a ClassCastException.
 */
package app.ui;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.Map;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    /**
     * 0 reads regions from a DeleteModuleFragment owner; any other value reads them from a
     * DownloadModuleFragment.
     */
    public final int kind;

    public final GridLayoutManager gridManager;
    public final AppCompatDialogFragment owner;

    public GridSpanSizeLookup(final GridLayoutManager grid_layout_manager, final AppCompatDialogFragment _owner, int _kind)
    {
        super();
        this.kind = _kind;
        this.gridManager = grid_layout_manager;
        this.owner = _owner;
    }

    @Override
    public final int getSpanSize(int p1)
    {
        switch (this.kind) {
            case 0: {
                // Positions 0 and 1, and every region header, get gridManager.getSpanCount(). Each module gets
                // 1. For regions {A:[m1,m2], B:[m3]}: 2=A, 3=m1, 4=m2, 5=B, 6=m3. Any position
                // past the end returns 0.
                if (p1 == 0 || p1 == 1) return this.gridManager.getSpanCount();

                int index = 1;
                for (Map.Entry<String, ArrayList<String>> entry : ((DeleteModuleFragment)this.owner).regions.entrySet()) {
                    index++;
                    if (index == p1) return this.gridManager.getSpanCount();
                    for (String module : entry.getValue()) {
                        index++;
                        if (index == p1) return 1;
                    }
                }

                return 0;
            }
            // Same position rule as case 0, read from the download fragment's regions.
            default: {
                if (p1 == 0 || p1 == 1) return this.gridManager.getSpanCount();

                int index = 1;
                for (Map.Entry<String, ArrayList<String>> entry : ((DownloadModuleFragment)this.owner).regions.entrySet()) {
                    index++;
                    if (index == p1) return this.gridManager.getSpanCount();
                    for (String module : entry.getValue()) {
                        index++;
                        if (index == p1) return 1;
                    }
                }

                return 0;
            }
        }
    }
}
