/*
 * Enables the owner fragment's subscribe button while the watched compound button is checked and
 * disables it when it is unchecked, on every check change.
 */
package app.ui;

import android.widget.CompoundButton;

public final class EnableOnCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final SubscribePresentationFragment owner;

    public EnableOnCheckedListener(SubscribePresentationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton carton, boolean isChecked) {
        owner.subscribeButton.setEnabled(isChecked);
    }
}
