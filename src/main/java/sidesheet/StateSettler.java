/*
 * Command that moves a side sheet to a requested state. States 1 and 2 are rejected with an
 * IllegalArgumentException. If the sheet view reference is missing or cleared, the state goes
 * straight to the behavior's a method. Otherwise a DeferredAction for the state either runs now or
 * is posted to the sheet view.
 */
package sidesheet;

import accessibility.ViewCommand;

import android.support.v4.media.d_2;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

import tasks.DeferredAction;

import viewsupport.ViewLayoutState;

public final class StateSettler implements ViewCommand {

    public final int state;
    public final SideSheetBehavior behavior;

    public StateSettler(SideSheetBehavior sideSheetBehavior, int state) {
        this.behavior = sideSheetBehavior;
        this.state = state;
    }

    @Override // ViewCommand
    public final boolean perform(View view) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        int state = this.state;
        if (state == 1 || state == 2) {
            // The message names state 1 DRAGGING and state 2 SETTLING, the two states callers may
            // not request.
            throw new IllegalArgumentException(d_2.e(new StringBuilder("STATE_"),
                    state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }

        Reference reference = sideSheetBehavior.o;
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.a(state);
        } else {
            View sheetView = (View) sideSheetBehavior.o.get();
            DeferredAction settleAction = new DeferredAction(state, 1, this.behavior);
            ViewParent parent = sheetView.getParent();
            // Wait for the pending layout pass before settling
            if (!(parent != null && parent.isLayoutRequested())
                || !ViewLayoutState.isLaidOut(sheetView)) {
                // The action runs at once when the parent has no pending layout request or the
                // sheet view has not been laid out yet.
                settleAction.run();
            } else {
                // For a laid-out sheet whose parent requested layout, the action is queued on the
                // view to run later.
                sheetView.post(settleAction);
            }
        }
        // Once past the state check, the command reports success.
        return true;
    }


}
