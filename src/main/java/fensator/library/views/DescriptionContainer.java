/*
 * A FrameLayout that takes every touch gesture for itself, so its children never receive touch
 * events.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DescriptionContainer extends FrameLayout {


    public enum EXPAND_STATUS {PREPARING, LOADING, EXPANDED, COLLAPSED}


    public DescriptionContainer(Context context) {
        super(context);
    }


    public DescriptionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public DescriptionContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Returning true for each event sends the whole gesture, from its down event on, to this
     * view's own onTouchEvent.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }
}
