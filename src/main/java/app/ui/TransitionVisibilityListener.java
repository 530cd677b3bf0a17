package app.ui;

import android.view.View;

/**
 * Only the end of a transition changes anything. Both containers become visible, while cancel,
 * pause, resume and start leave visibility as it is.
 */
public final class TransitionVisibilityListener implements u1.w_2 {

    public final StructureDialogFragment2 owner;

    public TransitionVisibilityListener(StructureDialogFragment2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onTransitionCancel(u1.x_2 transition) {
    }

    @Override
    public final void onTransitionEnd(u1.x_2 transition) {
        this.owner.galleryViewContainer.setVisibility(View.VISIBLE);
        this.owner.structureViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTransitionPause(u1.x_2 transition) {
    }

    @Override
    public final void onTransitionResume(u1.x_2 transition) {
    }

    @Override
    public final void onTransitionStart(u1.x_2 transition) {
    }
}
