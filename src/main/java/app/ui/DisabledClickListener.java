/*
 * Handles taps on a disabled button by calling the owner fragment's static shake helper on that
 * fragment's acceptCheckBox.
 */
package app.ui;

import fensator.library.views.ButtonWithDisabledClickWorking;

public final class DisabledClickListener implements ButtonWithDisabledClickWorking.IOnClickWhenDisabledListner {

    public final SubscribePresentationFragment owner;

    public DisabledClickListener(SubscribePresentationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClickWhenDisabled() {
        SubscribePresentationFragment.shake(owner, owner.acceptCheckBox);
    }
}
