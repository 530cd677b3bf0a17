/*
 * Handles taps in the module grid, with the constructor's action code choosing one of three
 * behaviours: 0 asks in a yes/no dialog whether to cancel pending downloads, 1 opens the module
 * download dialog when the database holds other modules, and any other code shows a tooltip beside
 * the tapped view. All three reach the screen through the adapter's host fragment.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.TwoOptionDialog;
import app.module.db.ModuleDatabase;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class DownloadClickListener implements View.OnClickListener {
    /**
     * Fixed per instance; only 0 and 1 have their own branches, and every other value takes the
     * tooltip branch.
     */
    public final int action;
    public final ModuleGridAdapter fragment;

    public DownloadClickListener(ModuleGridAdapter fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                // The dialog is stored on the host so the host keeps a reference to it; title and
                // message come from the host, the yes and no labels from the application.
                fragment.host.dialog = TwoOptionDialog.newInstance(fragment.host.getString(R.string.cancel_downloads), fragment.host.getString(R.string.cancel_pending_downloads), FensaTorApplication.instance.getString(R.string.yes), FensaTorApplication.instance.getString(R.string.no));
                fragment.host.dialog.show(fragment.host.getChildFragmentManager(), "DIALOG_STOP_DOWNLOAD");
                break;
            case 1:
                // When this check is false the tap does nothing.
                if (ModuleDatabase.hasOtherModules(FensaTorApplication.getDatabase(), FensaTorApplication.cachedList)) {
                    new DownloadModuleFragment(new ActionListener(this)).show(fragment.host.getActivity().getSupportFragmentManager(), "DOWNLOAD_MODULE_FRAGMENT");
                    break;
                }
                break;
            default:
                final String tooltipText = fragment.host.getString(R.string.offline_module_info);

                final float WIDTH = fragment.host.getResources().getDimension(R.dimen.downloaded_module_tooltip_width);
                final float HEIGHT = fragment.host.getResources().getDimension(R.dimen.downloaded_module_tooltip_height);

                LayoutInflater inflater = LayoutInflater.from(fragment.host.getActivity());
                // Inflated without a parent, so the popup window sizes it from WIDTH and HEIGHT.
                View tooltipLayout = inflater.inflate(R.layout.downloaded_module_tooltip, null, false);
                final TextView titleText = (TextView) tooltipLayout.findViewById(R.id.title);
                titleText.setText(tooltipText);

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                // Tooltip sits to the left of the clicked view, vertically centred on it
                PopupWindow popupWindow = new PopupWindow(this.fragment.host.getContext());
                popupWindow.setWidth((int)WIDTH);
                popupWindow.setHeight((int)HEIGHT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                popupWindow.setContentView(tooltipLayout);
                popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                // Example: a 200x80 tooltip for a 60-tall view at (500, 300) gets x 300 and y 30 +
                // 260 = 290. Its right edge then meets the view's left edge, and both centres sit
                // at 330.
                popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, (int)(x - WIDTH), v.getHeight() / 2 + (int)(y - HEIGHT / 2.0F));
                break;
        }
    }
}
