/*
 * Drag callback for a side sheet that reads and updates a SideSheetBehavior. It decides which view
 * may be captured, clamps horizontal movement, and keeps the vertical position fixed. As the sheet
 * moves, it adjusts the right margin of the view held in reference p. On release it picks target
 * state 3 or 5 and passes it to the behavior's b method. Offsets come from the behavior's wrapper
 * field a and its field m.
 */
package sidesheet;

import android.view.View;
import android.view.ViewGroup;

import app.anatomy.core.ChipGroupWrapper;
import app.main.ResourceMappers;

import com.google.android.material.sidesheet.SideSheetBehavior;

import drag.DragCallback;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

import mathutil.MathHelper;

public final class SheetDragCallback extends DragCallback {

    public final SideSheetBehavior behavior;

    public SheetDragCallback(SideSheetBehavior sideSheetBehavior) {
        super();
        this.behavior = sideSheetBehavior;
    }

    @Override // DragCallback
    public final void onViewPositionChanged(View view, int left, int top) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        Reference reference = sideSheetBehavior.p;
        View siblingView = reference != null ? (View) reference.get() : null;
        if (siblingView != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) siblingView.getLayoutParams();
            if (marginLayoutParams != null) {
                ChipGroupWrapper chipGroupWrapper = sideSheetBehavior.a;
                // When the sheet's left edge is at or left of m, the referenced view's right
                // margin becomes the difference. For example, m 1000 and left 700 give a margin of
                // 300. Past m the margin is left unchanged, but the layout params are still
                // reapplied.
                int totalLeft = view.getLeft();
                view.getRight();
                SideSheetBehavior sideSheet = (SideSheetBehavior) chipGroupWrapper.host;
                int marginStart = sideSheet.m;
                if (totalLeft <= marginStart) {
                    marginLayoutParams.rightMargin = marginStart - totalLeft;
                }
                siblingView.setLayoutParams(marginLayoutParams);
            }
        }
        Set set = sideSheetBehavior.t;
        // With set t empty, the method ends here.
        if (set.isEmpty()) {
            return;
        }
        ChipGroupWrapper chipGroupWrapper = sideSheetBehavior.a;
        chipGroupWrapper.getHiddenOffset();
        chipGroupWrapper.getExpandedOffset();
        Iterator iterator = set.iterator();
        if (iterator.hasNext()) {
            ResourceMappers.requireNullObject(iterator.next());
            throw null;
        }
    }

    @Override // DragCallback
    public final void onViewReleased(View view, float velocityX, float velocityY) {
        // State 5 is the default target; 3 is the default settle state for the middle branch.
        int targetState = 5;
        SideSheetBehavior sideSheetBehavior = this.behavior;
        ChipGroupWrapper chipGroupWrapper = sideSheetBehavior.a;
        int settleState = 3;
        // Any leftward release velocity selects state 3 immediately.
        if (velocityX < 0.0d) {
            targetState = 3;
        } else if (Math.abs(view.getRight() + (((SideSheetBehavior) chipGroupWrapper.host).k * velocityX))
            > 0.5f) {
            boolean horizontal = Math.abs(velocityX) > Math.abs(velocityY);
            if (horizontal) {
                // This is true only when velocityY is strictly above 500; a mostly horizontal
                // release then settles to 5.
                if ((velocityY > 500 ? 1 : (velocityY == 500 ? 0 : -1)) <= 0 ? false : true) {
                    settleState = 5;
                }
            }
            // A left edge past half the span selects state 5. For example, with hidden offset 600
            // and expanded offset 200, the cut is at 400.
            if (view.getLeft() > (chipGroupWrapper.getHiddenOffset() + chipGroupWrapper.getExpandedOffset())
                    / 2) {
                settleState = 5;
            }
            targetState = settleState;
        } else if (velocityX != 0.0f && Math.abs(velocityX) > Math.abs(velocityY)) {
            targetState = 5;
        } else {
            // With no decisive velocity, the nearer offset wins. For example, left 250 with
            // expanded 200 and hidden 600 gives 50 < 350, so state 3; a tie stays 5.
            int left = view.getLeft();
            if (Math.abs(left - chipGroupWrapper.getExpandedOffset()) < Math.abs(left - chipGroupWrapper.getHiddenOffset())) {
                targetState = 3;
            }
        }
        sideSheetBehavior.b(view, targetState, true);
    }

    @Override // DragCallback
    public final boolean tryCaptureView(View view, int pointerId) {
        boolean captured = false;
        SideSheetBehavior sideSheetBehavior = this.behavior;
        // A view is captured only when h is not 1 and the view is the one held in reference o.
        if (sideSheetBehavior.h != 1) {
            Reference reference = sideSheetBehavior.o;
            if (reference != null && reference.get() == view) {
                captured = true;
            }
        }
        return captured;
    }

    @Override // DragCallback
    public final int clampViewPositionHorizontal(View view, int left) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        // left is passed to MathHelper.clamp with the wrapper's expanded offset and m as bounds.
        int minLeft = sideSheetBehavior.a.getExpandedOffset();
        int maxLeft = sideSheetBehavior.m;
        return MathHelper.clamp(left, minLeft, maxLeft);
    }

    @Override // DragCallback
    public final int clampViewPositionVertical(View view, int top) {
        // Returning the current top prevents any vertical movement.
        return view.getTop();
    }

    @Override // DragCallback
    public final int getViewHorizontalDragRange(View view) {
        return behavior.m;
    }

    @Override // DragCallback
    public final void onViewDragStateChanged(int dragState) {
        // On drag state 1, a(1) is called only when the behavior's g flag is set.
        if (dragState == 1) {
            SideSheetBehavior sideSheetBehavior = this.behavior;
            if (sideSheetBehavior.g) {
                sideSheetBehavior.a(1);
            }
        }
    }
}
