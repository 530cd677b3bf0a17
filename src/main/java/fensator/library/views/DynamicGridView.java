/*
 * A RecyclerView laid out as a grid whose column count is its measured width divided by a column
 * width, plus a cursor-backed adapter and a drag callback for it. The adapter reads rows from a
 * Cursor but shows them through a list that maps each displayed position to a cursor row, so
 * onItemMove reorders items by rearranging that list without touching the data. The mapping is
 * rebuilt as identity whenever the cursor is swapped or reports a change. The callback sets how
 * fast the list scrolls while an item is dragged past its edge.
 */
package fensator.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.Collections;

public class DynamicGridView extends RecyclerView {

    /**
     * Column width in pixels from android:columnWidth or setColumnWidth; -1 means none, and
     * onMeasure then leaves the span count unchanged.
     */
    protected int mColumnWidth = -1;

    /**
     * Called at the start of each onMeasure with the incoming specs, before the span count is
     * recomputed.
     */
    protected OnMeasureListener mOnMeasureListener = null;

    public abstract static class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        private static final int INVALID_ID = -1;

        private Cursor mCursor;
        /**
         * False with no cursor or after an invalidation; getItemCount then returns 0 and getCursor
         * null.
         */
        private boolean mDataValid;
        /**
         * Index of the "_id" column, read for each stable item id.
         */
        private int mRowIdColumn;
        private DataSetObserver mDataSetObserver;

        /**
         * Maps displayed position to cursor row, e.g. [0, 2, 3, 1] after moving item 1 to position
         * 3; rebuilt lazily while mMustInitPositions is set.
         */
        private ArrayList<Integer> mItemsPositions = new ArrayList<Integer>();
        private boolean mMustInitPositions = true;


        public CursorRecyclerViewAdapter() {
            // I want stable IDs.
            setHasStableIds(true);

            mCursor = null;
            mDataValid = false;
            mRowIdColumn = -1;
            mDataSetObserver = new NotifyingDataSetObserver();
        }


        /**
         * Closes the cursor being replaced; swapCursor returns null when the same cursor is passed
         * again, so that cursor is not closed while still in use.
         */
        public void changeCursor(Cursor cursor) {
            Cursor old = swapCursor(cursor);
            if (old != null) {
                old.close();
            }
        }


        public Cursor getCursor() {
            return mDataValid ? mCursor : null;
        }


        /**
         * Translates the displayed position through the mapping and moves the shared cursor to
         * that row.
         */
        public Cursor getCursorAtExternalPosition(int external_position) {
            int internal_position = this.getItemInternalPosition(external_position);
            return this.getCursorAtInternalPosition(internal_position);
        }


        /**
         * Returns the adapter's single cursor moved to that row, so its values must be read before
         * another call moves it; throws IllegalStateException when the data is invalid or the row
         * does not exist.
         */
        public Cursor getCursorAtInternalPosition(int internal_position) {
            if (!mDataValid) {
                throw new IllegalStateException("this should only be called when the cursor is valid");
            }
            if (!mCursor.moveToPosition(internal_position)) {
                throw new IllegalStateException("couldn't move cursor to position " + internal_position);
            }

            return mCursor;
        }


        @Override
        public int getItemCount() {
            if (mDataValid && mCursor != null) {
                return mCursor.getCount();
            } else {
                return 0;
            }
        }


        @Override
        public long getItemId(int position) {
            // Positions outside 0 to getItemCount() - 1 give -1 without reaching the mapping.
            if (position < 0 || position >= this.getItemCount())
                return INVALID_ID;

            long item_id = INVALID_ID;

            int internal_position = this.getItemInternalPosition(position);

            if (mDataValid && mCursor != null && mCursor.moveToPosition(internal_position)) {
                // The id is the "_id" value of the mapped row, so an item keeps its id when it is
                // moved.
                item_id = mCursor.getLong(mRowIdColumn);

            }

            return item_id;
        }


        public Integer getItemInternalPosition(int external_position) {
            if (mMustInitPositions) {
                this.initPositions();
            }
            // ArrayList.get throws IndexOutOfBoundsException for a position beyond the mapping.
            return mItemsPositions.get(external_position);
        }



        /**
         * Builds the identity mapping 0 to n - 1 by walking every row of the valid cursor, leaving
         * the cursor past its last row; with no valid or an already closed cursor the mapping
         * stays empty. The flag is cleared first, so no rebuild happens again until swapCursor or
         * onChanged sets it.
         */
        public void initPositions() {
            int count = 0;

            mItemsPositions.clear();
            mMustInitPositions = false;

            Cursor cursor = this.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToFirst()) {
                    do {
                        mItemsPositions.add(count);

                        count++;
                    } while (cursor.moveToNext());
                }
            }
        }


        /**
         * Implemented by subclasses to bind a holder from the cursor's current row;
         * onBindViewHolder(VH, int) calls it after moving the cursor.
         */
        public abstract void onBindViewHolder(VH holder, Cursor cursor);


        @Override
        public void onBindViewHolder(VH holder, int position) {
            // moves the cursor to the item's row
            this.getCursorAtExternalPosition(position);

            onBindViewHolder(holder, mCursor);
        }


        /**
         * Shifts the moved entry one step at a time: from 1 to 3 on [0, 1, 2, 3] gives [0, 2, 1,
         * 3], then [0, 2, 3, 1], so the items in between move back by one. The new order lasts
         * until the mapping is rebuilt, and the method always returns true.
         */
        public boolean onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mItemsPositions, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mItemsPositions, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }


        @Override
        public void setHasStableIds(boolean hasStableIds) {
            // I want stable IDs.
            super.setHasStableIds(true);
        }


        public Cursor swapCursor(Cursor newCursor) {
            // Passing the current cursor again changes nothing and returns null.
            if (newCursor == mCursor) {
                return null;
            }

            // The old cursor is returned without being closed; changeCursor closes it.
            Cursor oldCursor = mCursor;
            if (oldCursor != null && mDataSetObserver != null) {
                oldCursor.unregisterDataSetObserver(mDataSetObserver);
            }

            mCursor = newCursor;
            if (newCursor != null) {
                if (mDataSetObserver != null) {
                    newCursor.registerDataSetObserver(mDataSetObserver);
                }
                // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no
                // "_id" column.
                mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                mDataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
            } else {
                mRowIdColumn = -1;
                mDataValid = false;
                // notify the observers about the lack of a data set
                notifyDataSetChanged();
            }

            // The mapping is rebuilt on next use, which drops any order made by onItemMove.
            mMustInitPositions = true;

            return oldCursor;
        }



        /**
         * Registered on each cursor that swapCursor installs and unregistered when that cursor is
         * replaced.
         */
        private class NotifyingDataSetObserver extends DataSetObserver {
            @Override
            public void onChanged() {
                super.onChanged();
                // A change marks the data valid, rebuilds the mapping on next use and refreshes
                // all items.
                mDataValid = true;
                mMustInitPositions = true;

                notifyDataSetChanged();
            }


            @Override
            public void onInvalidated() {
                super.onInvalidated();
                // After invalidation getItemCount returns 0 until the cursor reports a change or a
                // new cursor is swapped in.
                mDataValid = false;

                notifyDataSetChanged();
            }
        }
    }



    /**
     * Leaves the drag rules to subclasses and only shapes the edge autoscroll speed.
     */
    public abstract static class DynamicGridItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private static final long DRAG_SCROLL_ACCELERATION_LIMIT_TIME_MS = 100;
        private static final Interpolator sDragScrollInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input * input * input * input * input;
            }
        };
        private static final Interpolator sDragViewScrollCapInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                --input;
                return input * input * input * input * input + 1.0F;
            }
        };
        private int mCachedMaxScrollSpeed;


        public DynamicGridItemTouchHelperCallback() {
            // 8 dp is converted to pixels once.
            this.mCachedMaxScrollSpeed = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, FensaTorApplication.instance.getResources().getDisplayMetrics()));
        }


        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            int maxScroll = this.mCachedMaxScrollSpeed;
            int absOutOfBounds = Math.abs(viewSizeOutOfBounds);
            int signum = (int) Math.signum(viewSizeOutOfBounds);
            float outOfBoundsRatio = Math.min((float) 1.0F, (float) 1.0F * (float) absOutOfBounds / (float) viewSize);
            int outOfBoundsScroll = (int) (sDragViewScrollCapInterpolator.getInterpolation(outOfBoundsRatio) * (float) (signum * maxScroll));
            float timeSinceStartRatio = msSinceStartScroll > 100L ? 1.0F : (float) msSinceStartScroll / 100.0F;
            int cappedScroll = (int) (sDragScrollInterpolator.getInterpolation(timeSinceStartRatio) * (float) outOfBoundsScroll);
            // A result truncated to 0 becomes 1 for a positive overshoot and -1 otherwise, so each
            // call moves the list by at least one pixel.
            if (cappedScroll == 0) {
                cappedScroll = viewSizeOutOfBounds > 0 ? 1 : -1;
            }

            return cappedScroll;
        }
    }


    public interface OnMeasureListener {
        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);
    }


    //Constructors

    public DynamicGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }


    public DynamicGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }


    public DynamicGridView(final Context context) {
        super(context, null);
        init(context, null);
    }


    /**
     * Reads android:columnWidth as pixels, -1 when absent, and installs a one-span
     * GridLayoutManager in place of any layout manager set before.
     */
    public void init(final Context context, final AttributeSet attrs) {

        if (attrs != null) {
            // saving the column width
            final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.columnWidth
            });

            this.mColumnWidth = a.getDimensionPixelSize(0, -1);

            a.recycle();
        }
        // End saving the column width

        // We initialize the grid
        this.setLayoutManager(new GridLayoutManager(this.getContext(), 1));
    }


    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (mOnMeasureListener != null)
            mOnMeasureListener.onMeasure(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Span count is the measured width divided by the column width, at least 1: 1080 px over
        // 300 gives 3 and 250 over 300 gives 1. Only a GridLayoutManager is updated.
        if (this.mColumnWidth > 0) {
            final int spanCount = Math.max(1, this.getMeasuredWidth() / this.mColumnWidth);

            final LayoutManager layoutManager = this.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanCount(spanCount);
            }
        }
    }


    public void setColumnWidth(final int columnWidth) {
        // A positive width is applied by the next onMeasure; otherwise the span count is set to 1
        // here, because onMeasure skips the recomputation when there is no column width.
        if (columnWidth > 0) {
            this.mColumnWidth = columnWidth;
            this.invalidate();

        } else {
            this.mColumnWidth = -1;
            final LayoutManager layoutManager = this.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanCount(1);
                this.invalidate();
            }
        }
    }


    public void setOnMeasureListener(OnMeasureListener mOnMeasureListener) {
        this.mOnMeasureListener = mOnMeasureListener;
    }

}
