/*
 * A LinearLayout that paints its own speech-bubble background, with an arrow that can point at the
 * centre of another view. setTarget stores a weak reference to the target and the side the arrow
 * sits on. Neither takes effect until the next onSizeChanged with a positive width and height
 * calls setUp. setUp reads the screen positions of the target and of this layout, slides the arrow
 * along its edge to line up with the target's centre, and adds the arrow's size to the padding on
 * that side. It then builds a fresh TooltipBackgroundDrawable and sets it as the background.
 */
package fensator.library.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.lang.ref.WeakReference;

import net.ixrivan.vetanatomy.R;

public class LabelTooltipLinearLayout extends LinearLayout {
    /**
     * Replaced with a new instance on every setUp, so it always matches the latest size and arrow
     * settings.
     */
    private TooltipBackgroundDrawable bubbleDrawable;

    /**
     * Pixel offset of the arrow along its edge. It starts at 50 and is recomputed from the
     * target's centre only while a target is still reachable.
     */
    private float mArrowPosition;
    private float mArrowHeight;
    private float mArrowWidth;
    private float mAngle;

    private TooltipBackgroundDrawable.ArrowLocation mArrowLocation;

    private int mFillColor;
    private int mStrokeColor;


    /**
     * A weak reference, so the tooltip does not keep the target alive. Once the target is
     * collected, the last computed arrow position stays in use.
     */
    private WeakReference<View> mTarget = null;
    private int[] mTargetLocation = new int[2];
    private int[] mThisLocation = new int[2];
    private Rect mTargetRect = new Rect();
    private Rect mThisRect = new Rect();

    /**
     * Padding captured at construction. setUpPadding adds the arrow size to these values rather
     * than to the current padding, so repeated setUp calls do not make the padding grow.
     */
    private int mInitialPaddingLeft;
    private int mInitialPaddingRight;
    private int mInitialPaddingTop;
    private int mInitialPaddingBottom;

    public LabelTooltipLinearLayout(final Context context) {
        super(context);
        initView();
    }

    public LabelTooltipLinearLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Defaults are a 25 by 25 px arrow on the left edge at offset 50. Padding is captured here,
     * before any arrow padding has been added.
     */
    private void initView() {
        mArrowWidth = 25f;
        mArrowHeight = 25f;
        mAngle = 1.0f;
        mArrowPosition = 50f;

        mFillColor = ResourcesCompat.getColor(getResources(), R.color.color_primary, null);
        mStrokeColor = ResourcesCompat.getColor(getResources(), R.color.divider_color, null);

        mArrowLocation = TooltipBackgroundDrawable.ArrowLocation.LEFT;
        mInitialPaddingLeft = getPaddingLeft();
        mInitialPaddingRight = getPaddingRight();
        mInitialPaddingTop = getPaddingTop();
        mInitialPaddingBottom = getPaddingBottom();
    }

    private void setUp(int width, int height) {
        if (mTarget != null) {
            View target = mTarget.get();
            if (target != null) {
                target.getLocationOnScreen(mTargetLocation);
                this.getLocationOnScreen(mThisLocation);

                // Screen coordinates of the target's centre. Only the axis that matches the arrow
                // side is used below.
                int targetX = mTargetLocation[0] + Math.round(target.getWidth() * 0.5f);
                int targetY = mTargetLocation[1] + Math.round(target.getHeight() * 0.5f);

                switch (mArrowLocation) {
                    case TOP:
                    case BOTTOM:
                        // For example, a target centre at x=300 on screen, this layout at x=100
                        // and an arrow width of 25 gives 300-100-12.5=187.5. The arrow's midpoint
                        // then sits under the target centre.
                        mArrowPosition = targetX - mThisLocation[0] - mArrowWidth * 0.5f;
                        break;
                    case LEFT:
                    case RIGHT:
                        mArrowPosition = targetY - mThisLocation[1] - mArrowHeight * 0.5f;
                        break;
                }
            }
        }

        // Converts a 4 dp stroke to pixels for the current screen density.
        float strokeWidth =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Update padding:
        setUpPadding();

        // Insets the bubble 10 px on every side. For example, width 200 and height 100 give a rect
        // of (10,10,190,90).
        final RectF rect = new RectF(10, 10, width - 10, height-10);
        bubbleDrawable = new TooltipBackgroundDrawable.Builder()
                .rect(rect)
                .arrowLocation(mArrowLocation)
                .angle(mAngle)
                .arrowHeight(mArrowHeight)
                .arrowWidth(mArrowWidth)
                .arrowPosition(mArrowPosition)
                .fillColor(mFillColor)
                .strokeColor(mStrokeColor)
                .strokeWidth(strokeWidth)
                .build();

        setBackground(bubbleDrawable);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Zero sizes are skipped, which avoids building a drawable with an inverted rect.
        if (width > 0 && height > 0) setUp(width, height);
    }


    /**
     * Sets the target and arrow location.
     *
     * @param target          the target view that the arrow point.
     * @param arrowLocation   the arrow location of this tool tip.
     */
    public void setTarget(View target, TooltipBackgroundDrawable.ArrowLocation arrowLocation) {
        // Nothing is redrawn here. The arrow moves only when a later size change runs setUp.
        mTarget = new WeakReference<>(target);
        mArrowLocation = arrowLocation;
    }

    /**
     * Keeps children clear of the arrow. For example, LEFT with an initial left padding of 8 gives
     * 8+25=33. The compound assignment narrows the float sum back to an int.
     */
    private void setUpPadding() {
        int left = mInitialPaddingLeft;
        int right = mInitialPaddingRight;
        int top = mInitialPaddingTop;
        int bottom = mInitialPaddingBottom;
        switch (mArrowLocation) {
            case LEFT:
                left += mArrowWidth;
                break;
            case RIGHT:
                right += mArrowWidth;
                break;
            case TOP:
                top += mArrowHeight;
                break;
            case BOTTOM:
                bottom += mArrowHeight;
                break;
        }
        setPadding(left, top, right, bottom);
    }
}
