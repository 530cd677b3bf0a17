/*
 * Makes the owner's gallery and structure containers visible once a transition ends. The start,
 * pause, resume and cancel callbacks do nothing, so the containers keep their visibility until the
 * end callback runs.
 */
package app.ui;

import android.view.View;

import androidx.transition.Transition;

public final class TransitionVisibilityListener implements Transition.TransitionListener {

    public final StructureCardFragment owner;

    public TransitionVisibilityListener(StructureCardFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        this.owner.galleryViewContainer.setVisibility(View.VISIBLE);
        this.owner.structureViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTransitionPause(Transition transition) {
    }

    @Override
    public final void onTransitionResume(Transition transition) {
    }

    @Override
    public final void onTransitionStart(Transition transition) {
    }
}
