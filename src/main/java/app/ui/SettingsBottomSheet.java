/*
 * Shows a settings panel as a Material bottom sheet. onCreateView inflates the layout, embeds an
 * AccountFragment sized from the screen width into a child container, wires the close button, and
 * configures the dialog's BottomSheetBehavior with a slide callback and a peek height.
 * onViewCreated then styles the sheet's parent container with side margins and a rounded
 * background whose fill follows the dark_mode preference. The dp-to-pixel fields are filled in
 * onCreateView and read in onViewCreated, so that call order matters. onAccountChanged forwards
 * session changes to the embedded fragment.
 */
package app.ui;

import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

public class SettingsBottomSheet extends BottomSheetDialogFragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Taken from the hosting BottomSheetDialog in onCreateView and stays null before that.
     */
    public BottomSheetBehavior bottomSheetBehavior = null;
    /**
     * Parent container of the inflated layout, assigned in onViewCreated; it receives the margins
     * and background instead of the layout itself.
     */
    public View sheetView = null;
    public ShapeAppearanceModel shapeAppearance = null;
    public MaterialShapeDrawable shapeDrawable = null;
    /**
     * Sizes of 16, 18, 64 and 8 dp converted to pixels in onCreateView and truncated by the int
     * cast; at a density of 2.75, 18 dp gives 49 px.
     */
    public int horizontalPaddingPx = 0;
    public int marginPx = 0;
    public int tallMarginPx = 0;
    public int smallPaddingPx = 0;
    /**
     * Created in onCreateView, so it is null before then; onAccountChanged checks for that.
     */
    public AccountFragment accountFragment;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.bottom_sheets_settings, viewGroup, false);
        // The screen size in pixels drives both the peek height and the width handed to the
        // account panel.
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int heightForBottomSheet = Math.round(point.y * 1.0f);
        // The account content is limited to 80% of the screen width, so a 1080 px wide screen
        // gives 864.
        int widthForConstraint = (int) (((float) point.x) * 0.8f);
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("isSmartphone", true);
        bundle2.putInt("widthForConstraint", widthForConstraint);
        // The bundle selects the smartphone layout and carries the width limit into the fragment.
        accountFragment = new AccountFragment(bundle2);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.account_container_fragment, accountFragment, "ACCOUNT_CONTAINER_FRAGMENT_TAG");
        // The commit is asynchronous, so the fragment is added after the returned layout, which
        // holds the container, is attached.
        transaction.commit();
        ImageView imageView = (ImageView) inflate.findViewById(R.id.close);
        imageView.setOnClickListener(new ClickDispatcher(this, 2));
        // DialogFragment builds the dialog before onCreateView, so getDialog() is already the
        // BottomSheetDialog and the cast holds.
        bottomSheetBehavior = ((BottomSheetDialog) getDialog()).getBehavior();

        horizontalPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
        marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, getResources().getDisplayMetrics());
        tallMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, getResources().getDisplayMetrics());
        smallPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
        SheetSlideCallback slideCallback = new SheetSlideCallback(this, inflate);
        // Register the callback once on the behavior's callback list
        bottomSheetBehavior.addBottomSheetCallback(slideCallback);
        // The sheet peeks at 85% of the screen height, so a 2000 px tall screen gives 1700 px.
        bottomSheetBehavior.setPeekHeight((int) (((double) heightForBottomSheet) * 0.85d));
        BottomSheetBehavior bottomSheetBehavior2 = this.bottomSheetBehavior;
        // With fitToContents off, the sheet's expanded height is not tied to its content height,
        // and a half-expanded state becomes available.
        bottomSheetBehavior2.setFitToContents(false);
        return inflate;
    }

    /**
     * After a login, registration or logout (MessageDispatchHandler) the panel shows the new
     * session's rows.
     */
    public final void onAccountChanged() {
        // Calls made before onCreateView find no fragment and are ignored.
        if (accountFragment != null) {
            accountFragment.updateAccountViews();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View view2;
        // Margins go on the parent container that hosts the sheet, not on the inflated layout. Its
        // layout params are cast to CoordinatorLayout.LayoutParams, so a different parent type
        // would throw ClassCastException.
        sheetView = view2 = (View) v.getParent();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view2.getLayoutParams();
        layoutParams.setMarginStart(marginPx);
        layoutParams.setMarginEnd(marginPx);
        sheetView.setLayoutParams(layoutParams);
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel();
        ShapeAppearanceModel.Builder builder = new ShapeAppearanceModel.Builder(shapeAppearanceModel);
        // All four corners are rounded by the 8 dp size in pixels.
        builder.setAllCornerSizes((float) this.smallPaddingPx);
        this.shapeAppearance = builder.build();
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(this.shapeAppearance);
        this.shapeDrawable = materialShapeDrawable;
        // The fill follows the stored dark_mode flag and is white when the flag is unset.
        if (FensaTorApplication.getPreferences().getBoolean("dark_mode", false)) {
            this.shapeDrawable.setFillColor(ContextCompat.getColorStateList(getContext(), R.color.dark_grey_500));
        } else {
            this.shapeDrawable.setFillColor(ContextCompat.getColorStateList(getContext(), R.color.white));
        }
        sheetView.setBackground(shapeDrawable);
    }
}
