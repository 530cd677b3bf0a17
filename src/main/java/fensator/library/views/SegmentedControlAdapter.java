/*
 * A BaseAdapter that renders SegmentedControlInfo items as cells of a segmented control laid out
 * in rows of one, two or three columns. getView inflates a cell or reuses one through its
 * CellHolder tag. It then applies the item's enabled state, text, font-tag styling and touch
 * listener. Finally it picks edge backgrounds from the column (position modulo column count), from
 * the selected position and from the selected cell's neighbours. setCurrentSelectedPosition stores
 * the selection and triggers a full rebind. When retention is on, bound views are kept by position
 * so setTemporaryPressedBackground and updateTextOfViewWithPosition can restyle them without a
 * rebind.
 */
package fensator.library.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.HashMap;
import java.util.List;

import net.ixrivan.vetanatomy.R;

import android.util.TypedValue;

public class SegmentedControlAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<SegmentedControlsLayout.SegmentedControlInfo> dataList;
    /**
     * -1 means nothing is selected. The next-neighbour rule would then match position 0, but it is
     * blocked because column 0 is excluded. The previous-neighbour rule cannot match at all.
     */
    private int currentSelectedPosition = -1;
    /**
     * Only 1, 2 and 3 select an edge-styling method in getView. Any other value skips edge styling
     * completely.
     */
    private int numCollums;
    /**
     * Only the four-argument constructor can turn this on.
     */
    private boolean shouldRetainsView = false;

    /**
     * Retained views of this adapter instance, keyed by position.
     */
    private HashMap<Integer, View> views = new HashMap<>();

    /**
     * Loaded once per adapter, and the same instances are assigned to every cell.
     */
    private Drawable leftRounded;
    private Drawable rigthRounded;
    private Drawable topBottomFull;
    private Drawable leftBar;
    private Drawable rigthBar;
    private Drawable leftRoundedSelected;
    private Drawable rigthRoundedSelected;



    // COLORES
    private int borderBlue;
    /**
     * Colours are resolved once at construction, so theme changes after that are not picked up.
     */
    private int backgroundBlue;
    private int defaultBackground;
    private int defaultColor;

    /**
     * Same setup as the four-argument constructor, but with view retention left off.
     */
    public SegmentedControlAdapter(Context context, List<SegmentedControlsLayout.SegmentedControlInfo> dataList, int numCollums) {
        this.context = context;
        this.dataList = dataList;
        this.layoutInflater = LayoutInflater.from(context);
        this.numCollums = numCollums;

        leftRounded = AppCompatResources.getDrawable(context, R.drawable.left_rounded);
        rigthRounded = AppCompatResources.getDrawable(context, R.drawable.right_rounded);
        topBottomFull = AppCompatResources.getDrawable(context, R.drawable.top_bottom_full);
        leftBar = AppCompatResources.getDrawable(context, R.drawable.left_bar);
        rigthBar = AppCompatResources.getDrawable(context, R.drawable.right_bar);
        leftRoundedSelected = AppCompatResources.getDrawable(context, R.drawable.left_rounded_selected);
        rigthRoundedSelected = AppCompatResources.getDrawable(context, R.drawable.rigth_rounded_selected);

        borderBlue = context.getResources().getColor(R.color.segmented_border_selected);
        backgroundBlue = context.getResources().getColor(R.color.segmented_background_selected);
        defaultBackground = context.getResources().getColor(R.color.segmented_background_default);
        defaultColor = context.getResources().getColor(R.color.segmented_border_default);
    }

    public SegmentedControlAdapter(Context context, List<SegmentedControlsLayout.SegmentedControlInfo> dataList, int numCollums, boolean shouldRetainsView) {
        this.context = context;
        this.dataList = dataList;
        this.layoutInflater = LayoutInflater.from(context);
        this.numCollums = numCollums;

        leftRounded = AppCompatResources.getDrawable(context, R.drawable.left_rounded);
        rigthRounded = AppCompatResources.getDrawable(context, R.drawable.right_rounded);
        topBottomFull = AppCompatResources.getDrawable(context, R.drawable.top_bottom_full);
        leftBar = AppCompatResources.getDrawable(context, R.drawable.left_bar);
        rigthBar = AppCompatResources.getDrawable(context, R.drawable.right_bar);
        leftRoundedSelected = AppCompatResources.getDrawable(context, R.drawable.left_rounded_selected);
        rigthRoundedSelected = AppCompatResources.getDrawable(context, R.drawable.rigth_rounded_selected);

        borderBlue = context.getResources().getColor(R.color.segmented_border_selected);
        backgroundBlue = context.getResources().getColor(R.color.segmented_background_selected);
        defaultBackground = context.getResources().getColor(R.color.segmented_background_default);
        defaultColor = context.getResources().getColor(R.color.segmented_border_default);
        this.shouldRetainsView = shouldRetainsView;
    }

    /**
     * Starts a row: the left edge is rounded and the right edge is flat, so it joins the next
     * cell.
     */
    private void handleFirstCell(CellHolder cellHolder) {
        cellHolder.rigth.setBackground(topBottomFull);
        cellHolder.left.setBackground(leftRounded);
    }

    private void handleViewDisabled(CellHolder cellHolder) {
        cellHolder.title.setBackgroundColor(context.getResources().getColor(R.color.grey_200));
        cellHolder.left.setBackgroundColor(context.getResources().getColor(R.color.grey_200));
        cellHolder.rigth.setBackgroundColor(context.getResources().getColor(R.color.grey_200));
    }

    /**
     * In a single column each cell is its own row, so both ends are rounded. A selected cell shows
     * no connecting end bars.
     */
    private void handleViewHolderWithOneColumns(CellHolder cellHolder, int position) {
        resetCellState(cellHolder);
        cellHolder.left.setBackground(leftRounded);
        cellHolder.rigth.setBackground(rigthRounded);
        if (position == currentSelectedPosition) {
            handleViewSelected(cellHolder, false, false);
        }
    }

    /**
     * Example with three items and position 1 selected. Cell 0 gets a rounded left and a flat
     * right. Cell 1 gets the selected drawables plus left end bars that join it to cell 0. Cell 2,
     * alone in its row, ends up rounded on both sides.
     */
    private void handleViewHolderWithTwoColumns(CellHolder cellHolder, int position) {
        resetCellState(cellHolder);

        int positionsMod2 = position % 2;
        // Si es la primera se pone redonda
        if (positionsMod2 == 0) {
            handleFirstCell(cellHolder);
        }

        // The second column, and a last item wherever it falls, closes its row with a rounded
        // right edge.
        if (positionsMod2 == 1 || position == dataList.size() - 1) {
            cellHolder.left.setBackground(leftBar);
            cellHolder.rigth.setBackground(rigthRounded);
        }

        if (position == dataList.size() - 1) {
            cellHolder.rigth.setBackground(rigthRounded);
        }

        if (position == currentSelectedPosition) {
            // Left end bars show unless the cell starts a row. Right end bars show only when the
            // cell is in column 0 and not last, so a neighbour follows in the same row.
            handleViewSelected(cellHolder, positionsMod2 != 0, positionsMod2 != 1 && position != dataList.size() - 1);
        }

        // Redondeamos el siguiente al seleccionado
        if (position == currentSelectedPosition + 1 && positionsMod2 != 0) {
            cellHolder.left.setBackground(topBottomFull);
        }

        // Redondeamos el anterior al seleccionado
        if (position == currentSelectedPosition - 1 && currentSelectedPosition % 2 == 1) {
            cellHolder.rigth.setBackground(topBottomFull);
        }

        // A last item alone in its row gets its rounded left edge back, overriding the bar set
        // above.
        if (position == dataList.size() - 1 && positionsMod2 == 0) {
            cellHolder.left.setBackground(leftRounded);
        }
    }

    /**
     * Three-column variant: the middle column gets bars on both sides. With five items, cell 4
     * falls in the middle column and is last, so it ends up with a left bar and a rounded right
     * edge.
     */
    private void handleViewHolderWithThreeColumns(CellHolder cellHolder, int position) {
        resetCellState(cellHolder);

        int positionsMod3 = position % 3;
        // Si es la primera se pone redonda
        if (positionsMod3 == 0) {
            handleFirstCell(cellHolder);
        }

        if (positionsMod3 == 2 || position == dataList.size() - 1) {
            cellHolder.left.setBackground(topBottomFull);
            cellHolder.rigth.setBackground(rigthRounded);
        }

        if (positionsMod3 == 1) {
            cellHolder.rigth.setBackground(rigthBar);
            cellHolder.left.setBackground(leftBar);
        }

        if (position == dataList.size() - 1) {
            cellHolder.rigth.setBackground(rigthRounded);
        }

        if (position == currentSelectedPosition) {
            // Left end bars show unless the cell starts a row. Right end bars show unless the cell
            // ends a row or is the last item.
            handleViewSelected(cellHolder, positionsMod3 != 0, positionsMod3 != 2 && position != dataList.size() - 1);
        }

        // Redondeamos el siguiente al seleccionado
        if (position == currentSelectedPosition + 1 && positionsMod3 != 0) {
            cellHolder.left.setBackground(topBottomFull);
        }

        // Redondeamos el anterior al seleccionado
        if (position == currentSelectedPosition - 1 && currentSelectedPosition % 3 == 2) {
            cellHolder.rigth.setBackground(topBottomFull);
        }

        if (position == dataList.size() - 1 && positionsMod3 == 0) {
            cellHolder.left.setBackground(leftRounded);
        }

        // Runs after selection styling, so a disabled cell shows the disabled colour even when it
        // is selected.
        if (!cellHolder.title.isEnabled()) {
            cellHolder.title.setBackgroundColor(context.getResources().getColor(R.color.segmented_background_disabled));
        }
    }

    // Casos esquina(
    private void handleViewSelected(CellHolder cellHolder, boolean showLeftEnding, boolean showRightEnding) {
        cellHolder.left.setBackground(leftRoundedSelected);
        cellHolder.rigth.setBackground(rigthRoundedSelected);
        cellHolder.top.setBackgroundColor(borderBlue);
        cellHolder.bottom.setBackgroundColor(borderBlue);
        cellHolder.title.setBackgroundColor(backgroundBlue);
        if (showLeftEnding) {
            cellHolder.topLeft.setVisibility(View.VISIBLE);
            cellHolder.bottomLeft.setVisibility(View.VISIBLE);
        }
        if (showRightEnding) {
            cellHolder.topRigth.setVisibility(View.VISIBLE);
            cellHolder.bottomRigth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needed because reused cells keep their earlier colours and bar visibility. The left and
     * right backgrounds are not reset here, because each column method sets them itself.
     */
    private void resetCellState(CellHolder cellHolder) {
        cellHolder.top.setBackgroundColor(defaultColor);
        cellHolder.bottom.setBackgroundColor(defaultColor);
        cellHolder.title.setBackgroundColor(defaultBackground);

        cellHolder.topLeft.setVisibility(View.GONE);
        cellHolder.bottomLeft.setVisibility(View.GONE);
        cellHolder.topRigth.setVisibility(View.GONE);
        cellHolder.bottomRigth.setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final CellHolder cellHolder;

        if (view == null) {
            view = layoutInflater.inflate(R.layout.segmented_control_cell, null);
            cellHolder = new CellHolder();

            cellHolder.title = view.findViewById(R.id.title);
            cellHolder.left =  view.findViewById(R.id.left);
            cellHolder.rigth = view.findViewById(R.id.rigth);

            cellHolder.top = view.findViewById(R.id.top_bar);
            cellHolder.bottom = view.findViewById(R.id.bottom_bar);

            cellHolder.topLeft = view.findViewById(R.id.top_left_ending_bar);
            cellHolder.bottomLeft = view.findViewById(R.id.bottom_left_ending_bar);

            cellHolder.topRigth = view.findViewById(R.id.top_rigth_ending_bar);
            cellHolder.bottomRigth = view.findViewById(R.id.bottom_rigth_ending_bar);

            cellHolder.defaultGravity = cellHolder.title.getGravity();
            cellHolder.defaultPaddingLeft = cellHolder.title.getPaddingLeft();
            cellHolder.defaultPaddingTop = cellHolder.title.getPaddingTop();
            cellHolder.defaultPaddingRight = cellHolder.title.getPaddingRight();
            cellHolder.defaultPaddingBottom = cellHolder.title.getPaddingBottom();
            cellHolder.defaultTypeface = cellHolder.title.getTypeface();

            view.setTag(cellHolder);
        } else {
            cellHolder = (CellHolder) view.getTag();
        }

        // Every sub-view gets the item's enabled flag, so any state-dependent background follows
        // it.
        view.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.title.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.left.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.rigth.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.top.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.bottom.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.topLeft.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.bottomLeft.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.topRigth.setEnabled(dataList.get(i).mIsEnabled);
        cellHolder.bottomRigth.setEnabled(dataList.get(i).mIsEnabled);

        // Set Data
        cellHolder.title.setText(dataList.get(i).mText);
        // Restores the defaults before font tags apply. Otherwise a reused FONT_MINUS cell would
        // keep its bottom gravity and padding.
        cellHolder.title.setGravity(cellHolder.defaultGravity);
        cellHolder.title.setPadding(cellHolder.defaultPaddingLeft, cellHolder.defaultPaddingTop, cellHolder.defaultPaddingRight, cellHolder.defaultPaddingBottom);
        cellHolder.title.setTypeface(cellHolder.defaultTypeface);
        // All three tags force a normal typeface. Only FONT_MINUS also aligns the text to the
        // bottom, with 6 dp of bottom padding.
        if (dataList.get(i).mData != null && (dataList.get(i).mData.equals("FONT_MINUS") || dataList.get(i).mData.equals("FONT_PLUS") || dataList.get(i).mData.equals("FONT_FORCED"))) {
            if (dataList.get(i).mData.equals("FONT_MINUS")) {
                cellHolder.title.setGravity(Gravity.BOTTOM);
                int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics()));
                cellHolder.title.setPadding(0, 0, 0, padding);
            }

            cellHolder.title.setTypeface(null, Typeface.NORMAL);
        }

        // A null listener clears the view's current touch listener.
        if (dataList.get(i).mOnTouchListener != null) {
            view.setOnTouchListener(dataList.get(i).mOnTouchListener);
        } else {
            view.setOnTouchListener(null);
        }

        // Edge styling runs last, after the enabled state is set, because the three-column method
        // reads the title's enabled flag.
        if (numCollums == 1) {
            handleViewHolderWithOneColumns(cellHolder, i);
        } else if (numCollums == 2) {
            handleViewHolderWithTwoColumns(cellHolder, i);
        } else if (numCollums == 3) {
            handleViewHolderWithThreeColumns(cellHolder, i);
        }
        if (shouldRetainsView) {
            // The same position may be rebound to a different view, and the newest view replaces
            // the old one.
            views.put(i, view);
        }
        return view;
    }

    /**
     * notifyDataSetChanged rebinds every cell, so the selected cell's neighbours also update their
     * joining edges.
     */
    public void setCurrentSelectedPosition(int position) {
        currentSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Requires a retained view for this position. The selected look is applied directly, without
     * end bars, and lasts until the next getView rebinds the cell.
     */
    public void setTemporaryPressedBackground(int position) {
            ((CellHolder)views.get(position).getTag()).left.setBackground(leftRoundedSelected);
            ((CellHolder)views.get(position).getTag()).rigth.setBackground(rigthRoundedSelected);
            ((CellHolder)views.get(position).getTag()).top.setBackgroundColor(borderBlue);
            ((CellHolder)views.get(position).getTag()).bottom.setBackgroundColor(borderBlue);
            ((CellHolder)views.get(position).getTag()).title.setBackgroundColor(backgroundBlue);
    }

    /**
     * Does nothing when the position has no retained view. The next getView rebinds the title from
     * the item's mText.
     */
    public void updateTextOfViewWithPosition(String text, int viewPosition) {
        if (views != null && views.get(viewPosition) != null) {
            ((TextView)views.get(viewPosition).findViewById(R.id.title)).setText(text);
        }
    }

    /**
     * Stored as the cell view's tag. The default fields record the title's inflated styling.
     */
    public static class CellHolder {
        public TextView title;
        public View left, rigth;
        public View top, bottom;
        public View topLeft, bottomLeft;
        public View topRigth, bottomRigth;
        int defaultGravity, defaultPaddingLeft, defaultPaddingTop, defaultPaddingRight, defaultPaddingBottom;
        Typeface defaultTypeface;
    }
}
