/*
 * When the popup it listens to is dismissed, clears the owner fragment's pending flag and puts the
 * more-options icon back to the pin color on its rounded close background.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.widget.PopupWindow;

import net.ixrivan.vetanatomy.R;

import androidx.core.content.ContextCompat;

public final class PinPopupDismissListener implements PopupWindow.OnDismissListener {
    public final StructureCardFragment owner;

    public PinPopupDismissListener(StructureCardFragment structureDialogFragment2) {
        this.owner = structureDialogFragment2;
    }

    @Override
    public final void onDismiss() {
        StructureCardFragment owner = this.owner;
        owner.pending = false;
        // SRC_IN keeps the icon's shape but paints all of it in the tint color.
        owner.moreOptionDetails.setColorFilter(ContextCompat.getColor(owner.getContext(), R.color.pin_color), PorterDuff.Mode.SRC_IN);
        owner.moreOptionDetails.setBackgroundResource(R.drawable.rounded_close_icon);
    }
}
