/*
 * Draws item dividers or debug lines for a RecyclerView, in one of three modes fixed at
 * construction. In modes 0 and 1, getItemOffsets reserves room beside each qualifying child: to
 * the right in mode 0 and on top in mode 1. onDraw then paints the drawable into that gap, and
 * shouldDrawItem picks the qualifying children for both steps. Mode 2 keeps a Paint and a list and
 * draws vertical lines in onDrawOver. payload and bounds change type with the mode, so every use
 * casts them.
 */
package app.carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ixrivan.vetanatomy.R;

public final class CarouselItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Any value other than 0, 1 or 2 falls to the default branches, which add no offsets and draw
     * nothing of their own.
     */
    public final int mode;
    public final Object payload;
    /**
     * In modes 0 and 1 this is a scratch Rect that onDraw overwrites for each child. In mode 2 it
     * is the list that onDrawOver iterates.
     */
    public Object bounds;

    // Mode 0 skips the last column and the last item; other modes skip the first row.
    public boolean shouldDrawItem(View child, RecyclerView parent, RecyclerView.State state) {
        switch (this.mode) {
            case 0:
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                // Without a holder or a GridLayoutManager there are no spans to test, so the child
                // counts as needing a divider.
                if (holder == null || layoutManager == null || !(layoutManager instanceof GridLayoutManager)) return true;

                int spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
                // Example: with 3 spans, a child at span index 2 with span size 1 ends at 3, so it
                // gets no right divider. The cast relies on the child having been laid out by the
                // grid manager.
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
                if (lp.getSpanIndex() + lp.getSpanSize() == spanCount) return false;

                // The final adapter item is skipped even when it does not sit in the last column.
                int itemCount = state.getItemCount();
                return holder.getLayoutPosition() != itemCount - 1;
            default:
                // Modes 1 and above reach this branch, but mode 2 never calls this method.
                RecyclerView.ViewHolder childHolder = parent.getChildViewHolder(child);
                RecyclerView.LayoutManager childLayoutManager = parent.getLayoutManager();
                if (childHolder == null || childLayoutManager == null || !(childLayoutManager instanceof GridLayoutManager)) return true;

                // Children whose adapter position is below the span count are skipped. With 3 spans, positions 0
                // to 2 get nothing. A child without a position reports -1 and is also skipped.
                return parent.getChildAdapterPosition(child) >= ((GridLayoutManager)childLayoutManager).getSpanCount();
        }
    }

    /**
     * For every mode, stores the drawable and a fresh Rect. The mode alone decides which side gets
     * dividers.
     */
    public CarouselItemDecoration(Drawable payload, int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 1:
                this.bounds = new Rect();
                this.payload = payload;
                break;
            default:
                this.bounds = new Rect();
                this.payload = payload;
        }
    }

    /**
     * Sets up mode 2 with a stroke-5 Paint and an empty unmodifiable list. onDrawOver replaces the
     * stroke width later.
     */
    public CarouselItemDecoration() {
        this.mode = 2;
        this.payload = new Paint();
        this.bounds = Collections.unmodifiableList(new ArrayList());
        ((Paint)this.payload).setStrokeWidth(5.0f);
        ((Paint)this.payload).setColor(-65281);
    }

    /**
     * The offsets must match what onDraw paints. Children that are skipped get an explicit zero
     * rect.
     */
    @Override
    public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
        switch (this.mode) {
            default:
                super.getItemOffsets(outRect, child, parent, state);
                break;
            case 1:
                if (this.shouldDrawItem(child, parent, state)) {
                    outRect.set(0, ((Drawable)this.payload).getIntrinsicHeight(), 0, 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
                break;
            case 0:
                if (this.shouldDrawItem(child, parent, state)) {
                    outRect.set(0, 0, ((Drawable)this.payload).getIntrinsicWidth(), 0);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        switch (this.mode) {
            default:
                super.onDraw(c, parent, state);
                break;
            case 1:
                if (parent.getLayoutManager() != null) {
                    // The clip keeps dividers out of the parent's padding. restore must pair with
                    // save so the clip does not reach later drawing on the same canvas.
                    c.save();
                    int l = parent.getPaddingLeft();
                    int t = parent.getPaddingTop();
                    int r = parent.getWidth() - parent.getPaddingRight();
                    int b = parent.getHeight() - parent.getPaddingBottom();
                    c.clipRect(l, t, r, b);
                    int i = 0;

                    for(int count = parent.getChildCount(); i < count; ++i) {
                        View child = parent.getChildAt(i);
                        if (this.shouldDrawItem(child, parent, state)) {
                            // Decorated bounds include the top inset, so the divider fills exactly
                            // that gap. Example: intrinsic height 2, child top 100 and no margins
                            // give a bounds top of 98, so the divider covers 98 to 100.
                            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, (Rect)this.bounds);
                            int top = ((Rect)this.bounds).top;
                            ((Drawable)this.payload).setBounds(l, top, r, ((Drawable)this.payload).getIntrinsicHeight() + top);
                            ((Drawable)this.payload).draw(c);
                        }
                    }
                    c.restore();
                }
                break;
            case 0:
                if (parent.getLayoutManager() != null) {
                    c.save();
                    int top = parent.getPaddingTop();
                    int bottom = parent.getHeight() - parent.getPaddingBottom();
                    c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
                    int i = 0;

                    for(int count = parent.getChildCount(); i < count; ++i) {
                        View child = parent.getChildAt(i);
                        if (this.shouldDrawItem(child, parent, state)) {
                            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, (Rect)this.bounds);
                            // Adding translationX keeps the divider attached to a shifted child.
                            // Example: decorated right 300, translation 0 and intrinsic width 4
                            // give a divider from x 296 to 300.
                            int right = ((Rect)this.bounds).right + Math.round(child.getTranslationX());
                            ((Drawable)this.payload).setBounds(right - ((Drawable)this.payload).getIntrinsicWidth(), top, right, bottom);
                            ((Drawable)this.payload).draw(c);
                        }
                    }
                    c.restore();
                }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        switch (this.mode) {
            case 2:
                super.onDrawOver(c, parent, state);
                ((Paint)this.payload).setStrokeWidth(parent.getResources().getDimension(R.dimen.m3_carousel_debug_keyline_width));

                for(Object keyline : (List)this.bounds) {
                    // Blends magenta into blue at fraction 0, which leaves magenta.
                    float ratio = 1.0F - 0.0F;
                    float alpha = Color.alpha(-16776961) * 0.0F + Color.alpha(-65281) * ratio;
                    float red = Color.red(-16776961) * 0.0F + Color.red(-65281) * ratio;
                    float green = Color.green(-16776961) * 0.0F + Color.green(-65281) * ratio;
                    float blue = Color.blue(-16776961) * 0.0F + Color.blue(-65281) * ratio;
                    ((Paint)this.payload).setColor(Color.argb((int)alpha, (int)red, (int)green, (int)blue));
                    // Each line runs at x 0 from the top padding to the height minus the bottom
                    // padding. The cast requires a CarouselLayoutManager; any other manager throws
                    // ClassCastException.
                    float start = ((CarouselLayoutManager)parent.getLayoutManager()).getPaddingTop();
                    RecyclerView.LayoutManager manager = (CarouselLayoutManager)parent.getLayoutManager();
                    float end = manager.getHeight() - manager.getPaddingBottom();
                    Paint paint = (Paint)this.payload;
                    c.drawLine(0.0F, start, 0.0F, end, paint);
                }
                break;
            default:
                super.onDrawOver(c, parent, state);
        }
    }
}
