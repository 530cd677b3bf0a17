package app.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;

/**
 * Posted by StructureLoadTask once the card is filled. Kind 0: after layout, shows "see more" when
 * the description reaches its line limit (the same rule as ViewUpdateTask kind 2). Kind 1: scrolls
 * the card back to its top, so a newly shown structure starts at its name.
 */
public final class TextLineScrollRunnable implements Runnable {

    public final StructureCardFragment fragment;
    public final int kind;

    public TextLineScrollRunnable(StructureCardFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (fragment.getView() == null) {
            return;
        }
        if (kind == 0) {
            if (fragment.definitionView.getLineCount() >= fragment.definitionView.getMaxLines()) {
                fragment.seeMoreRelative.setVisibility(View.VISIBLE);
                fragment.definitionView.setTextIsSelectable(false);
            } else {
                fragment.seeMoreRelative.setVisibility(View.GONE);
                fragment.definitionView.setTextIsSelectable(true);
            }
        } else {
            fragment.structureDetailScroll.fullScroll(ScrollView.FOCUS_UP);
        }
    }
}
