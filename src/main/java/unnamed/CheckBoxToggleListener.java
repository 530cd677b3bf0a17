/*
 * Flips a CheckBox's checked state whenever the attached view is clicked.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxToggleListener implements View.OnClickListener {
    /**
     * Both switch branches in onClick do the same thing, so this value does not change the
     * behavior.
     */
    public final int mode;

    public final CheckBox checkBox;

    public CheckBoxToggleListener(CheckBox checkBox, int index) {
        mode = index;
        this.checkBox = checkBox;
    }

    /**
     * Reads the current state and sets its opposite; clicking twice restores the original state.
     */
    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        CheckBox checkBox = this.checkBox;

        switch (mode) {
            case 0:
                checkBox.setChecked(!checkBox.isChecked());
                break;

            default:
                checkBox.setChecked(!checkBox.isChecked());
                break;
        }
    }
}
