/*
 * Animates the settings bottom sheet while it is dragged. For each slide offset above zero, it
 * shrinks the sheet's side margins and pushes the account content down. It also fades in a shadow
 * and rebuilds the rounded background with smaller corners, storing the new shape and drawable on
 * the owning sheet. The divider is visible only at full expansion. Reaching the half-expanded
 * state closes the dialog.
 */
package app.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * @see SettingsBottomSheet
 */
public final class SheetSlideCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final SettingsBottomSheet owner;
    public final View rootView;

    public SheetSlideCallback(SettingsBottomSheet settingsBottomSheet, View rootView) {
        owner = settingsBottomSheet;
        this.rootView = rootView;
    }

    @Override
    public void onSlide(@NonNull View view, float v) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) owner.accountFragment.contentView.getLayoutParams();
        View divider = rootView.findViewById(R.id.divider);

        // v is the slide offset, which is 1 when the sheet is fully expanded.
        if (v == 1) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }

        if (v > 0) {
            // Side margins and corner size shrink linearly to zero at full expansion. With v =
            // 0.75, each side margin is marginPx × 0.25 and the top margin is horizontalPaddingPx
            // + tallMarginPx × 0.75.
            int leftMargin = (int) (owner.marginPx * (1 - v));
            params.setMarginStart(leftMargin);
            int rightMargin = (int) (owner.marginPx * (1 - v));
            params.setMarginEnd(rightMargin);
            rlParams.setMargins(0, (int) (owner.horizontalPaddingPx + owner.tallMarginPx * v), 0, 0);

            if (v >= 0.5) {
                // The shadow stays hidden for the first half of the slide and then rises to full
                // opacity; v = 0.75 gives alpha 0.5.
                owner.accountFragment.shadowView.setAlpha((float) (2 * (v - 0.5)));
            } else {
                owner.accountFragment.shadowView.setAlpha(0);
            }

            ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder(new ShapeAppearanceModel());
            // Corners go from smallPaddingPx at v = 0 to square at v = 1; v = 0.75 gives
            // smallPaddingPx × 0.25.
            float cornerSize = owner.smallPaddingPx - owner.smallPaddingPx * v;
            builder.setAllCornerSizes(cornerSize);
            owner.shapeAppearance = builder.build();
            owner.shapeDrawable = new MaterialShapeDrawable(owner.shapeAppearance);
            if (FensaTorApplication.getPreferences().getBoolean("dark_mode", false)) {
                owner.shapeDrawable.setFillColor(ContextCompat.getColorStateList(owner.getContext(), R.color.dark_grey_500));
            } else {
                owner.shapeDrawable.setFillColor(ContextCompat.getColorStateList(owner.getContext(), R.color.white));
            }

        }
        // The params and background are applied on every call. For v ≤ 0 they are the unchanged
        // params and the last drawable stored on the owner.
        owner.accountFragment.contentView.setLayoutParams(rlParams);
        view.setLayoutParams(params);
        owner.accountFragment.backgroundView.setBackground(owner.shapeDrawable);
    }

    @Override
    public void onStateChanged(@NonNull View view, int i) {
        if (i == BottomSheetBehavior.STATE_HALF_EXPANDED) {
            owner.getDialog().dismiss();
        }
    }
}
