/*
 * A FrameLayout that paints a selector drawable over its children, stretched to the view's full
 * size, so pressed and other states show as an overlay. The drawable is loaded when the view
 * attaches to a window. State changes pass the view's drawable state into it and trigger a redraw.
 * It is drawn after the children, so it sits on top.
 */
package fensator.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.appcompat.content.res.AppCompatResources;

import net.ixrivan.vetanatomy.R;

public class TouchableFrameLayout extends FrameLayout{

    /**
     * Null until the view is attached; while null, nothing is painted and state changes are not
     * passed on.
     */
    protected Drawable mTouchFeedbackDrawable;

    public TouchableFrameLayout(Context context) {
        super(context);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(mTouchFeedbackDrawable != null){
            mTouchFeedbackDrawable.setBounds(0, 0, getWidth(), getHeight());
            mTouchFeedbackDrawable.draw(canvas);
        }
    }

    @Override
    public void drawableStateChanged() {
        if(mTouchFeedbackDrawable != null) {
            mTouchFeedbackDrawable.setState(getDrawableState());
            invalidate();
        }
        super.drawableStateChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTouchFeedbackDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.touchable_frame_layout_selector);
    }
}
