/*
 * Checks, under Robolectric with a plain Application, that a header added to a three-column grid
 * view takes a full row in the adapter the grid hands back, ahead of the five string items set on
 * it. The header row's positions are disabled, and the items follow after them in order.
 */
package fensator.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tablet slice grid's title row: the header takes a whole row of the grid, the slices follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeaderGridViewTest {
    @Test
    public void aHeaderFillsTheFirstRowAndTheSlicesFollow() {
        HeaderGridView grid = new HeaderGridView(RuntimeEnvironment.getApplication(), null);
        grid.setNumColumns(3);
        TextView title = new TextView(RuntimeEnvironment.getApplication());
        grid.addHeaderView(title);
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1,
                new String[]{"s1", "s2", "s3", "s4", "s5"}));
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));

        ListAdapter adapter = grid.getAdapter();
        // The header row gives one position per column, so the count is 3 + 5 = 8.
        assertEquals(3 + 5, adapter.getCount());
        // Positions 0 to 2 form the header row, and none of them is clickable. Only the first and
        // last are checked.
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(2));
        // Position 3 holds the first item, so item i of the set adapter sits at 3 + i.
        assertTrue(adapter.isEnabled(3));
        assertEquals("s1", adapter.getItem(3));
        // The view at position 0 is a container whose first child is the very TextView that was
        // added as the header.
        assertEquals(title, ((android.view.ViewGroup) adapter.getView(0, null, grid)).getChildAt(0));
    }
}
