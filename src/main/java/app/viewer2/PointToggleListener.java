/*
 * A click listener with three modes picked by kind. Kinds 0 and 1 toggle a structure point between
 * hidden and shown in the ViewerActivity, reached directly or through a StructureCardFragment's
 * activity, and update a label and icon to offer the opposite action. Kind 2 comes only from the
 * thickness constructor and selects a thickness row in a ThicknessAdapter, tells the adapter's
 * owner, and rebinds the list. The fields view and icon hold different types per mode, so each
 * case casts them to the types it expects.
 */
package app.viewer2;

import app.paint.tools.Thickness;
import app.paint.tools.ThicknessAdapter;
import app.paint.tools.ThicknessViewHolder;
import app.ui.StructureCardFragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public final class PointToggleListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;
    public final Object view;
    public final Object icon;

    /**
     * target must be a ViewerActivity for kind 0 or a StructureCardFragment for kind 1, or the
     * cast in onClick throws.
     */
    public PointToggleListener(Object target, int position, TextView view, ImageView icon, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
        this.view = view;
        this.icon = icon;
    }

    /**
     * Fixes kind at 2 and reuses view for the row's holder and icon for the chosen Thickness.
     */
    public PointToggleListener(ThicknessAdapter adapter, ThicknessViewHolder holder, int position, Thickness thickness) {
        this.kind = 2;
        this.target = adapter;
        this.view = holder;
        this.position = position;
        this.icon = thickness;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                ViewerActivity activity = (ViewerActivity) target;
                int position = this.position;
                // The label and icon show the next action: a hidden point becomes shown and now
                // offers "hide", and a shown point becomes hidden and offers "show".
                if (activity.isStructureHidden(position)) {
                    ((TextView) view).setText(FensaTorApplication.instance.getString(R.string.hide));
                    activity.showPoint(position);
                    ((ImageView) icon).setImageResource(R.drawable.ic_point_hide);
                } else {
                    ((TextView) view).setText(FensaTorApplication.instance.getString(R.string.show));
                    ((ImageView) icon).setImageResource(R.drawable.ic_point_show);
                    activity.hidePoint(position);
                }
                // Only the activity mode closes the option popup; the card mode leaves its
                // fragment open.
                activity.optionPopup.dismiss();
                break;
            case 1:
                Fragment fragment = (StructureCardFragment) target;
                int position2 = this.position;
                // The fragment must be attached to a ViewerActivity, since getActivity returns
                // null when it is detached and the calls below would then throw.
                if (((ViewerActivity) fragment.getActivity()).isStructureHidden(position2)) {
                    ((TextView) view).setText(FensaTorApplication.instance.getString(R.string.hide));
                    ((ViewerActivity) fragment.getActivity()).showPoint(position2);
                    ((ImageView) icon).setImageResource(R.drawable.ic_point_hide);
                } else {
                    ((TextView) view).setText(FensaTorApplication.instance.getString(R.string.show));
                    ((ImageView) icon).setImageResource(R.drawable.ic_point_show);
                    ((ViewerActivity) fragment.getActivity()).hidePoint(position2);
                }
                break;
            default:
                ((ThicknessViewHolder) view).thicknessRect.setSelectView(true);
                ThicknessAdapter adapter = (ThicknessAdapter) target;
                adapter.selected = this.position;
                adapter.owner.onThicknessSelected((Thickness) icon);
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
