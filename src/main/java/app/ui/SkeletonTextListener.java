/*
 * Forwards SkeletonTextView events to a StructureCardFragment. Opacity changes fade the fragment's
 * seeMoreRelative view along with the text. When display starts, the definition view's minimum
 * drops to one line and a ViewUpdateTask of kind 2 is posted to it. Full display does nothing.
 */
package app.ui;

import fensator.library.views.SkeletonTextView;

public final class SkeletonTextListener implements SkeletonTextView.SkeletonTextViewListener {

    public final StructureCardFragment owner;

    public SkeletonTextListener(StructureCardFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void textIsFullyDisplayed() {
    }

    @Override
    public final void textOpacityDidChange(float opacity) {
        StructureCardFragment owner = this.owner;
        if (owner.definitionView != null) {
            owner.seeMoreRelative.setAlpha(opacity);
        }
    }

    @Override
    public final void textStartedToBeDisplayed() {
        this.owner.definitionView.setMinLines(1);
        if (this.owner.definitionView != null) {
            this.owner.definitionView.post(new ViewUpdateTask(this, 2));
        }
    }
}
