/*
 * A panel that slides into view, hides itself after five seconds and can be dragged down to
 * dismiss. makeViewAppearFromY animates the translation from a given offset back to the resting
 * offset initialY and starts the timer. dismissView slides the panel below its resting place,
 * hides it and restores the resting offset. Touch handling cancels the timer and follows the
 * finger downward; on release the panel either dismisses or slides back, and sliding back restarts
 * the timer.
 */
package fensator.library.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.ranges.RangesKt;

import net.ixrivan.vetanatomy.R;

public final class SwipeDismissConstraintLayout extends ConstraintLayout {

    /**
     * Resting translation. It stays 0, and both the show and the dismiss paths return the view to
     * it.
     */
    private float initialY = 0f;
    /**
     * Raw Y of the touch-down. It is not updated during moves, so each move measures the total
     * finger travel since the touch began.
     */
    private float lastY = 0f;
    private float dragStartY = 0f;
    private boolean isSwiping = false;

    private CountDownTimer timer;
    private GestureDetector gestureDetector;

    public void dismissView() {

        if (timer != null) {
            timer.cancel();
        }

        // The target offset is the toast height plus its bottom margin, both taken from dimension
        // resources, so the panel ends that far below its resting offset.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(
                        this,
                        "translationY",
                        getTranslationY(),
                        getResources().getDimension(R.dimen.allow_mobile_data_toast_height) + getResources().getDimension(R.dimen.allow_mobile_data_toast_bottom_margin));
        animator.setDuration(200);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                setVisibility(View.GONE);
                // Resetting after hiding leaves the hidden view at its resting translation.
                setTranslationY(initialY);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * The parameter is the start offset and shadows the field, which stays the end point. Each
     * call replaces any running timer, so the five-second countdown starts over.
     */
    public void makeViewAppearFromY(float initialY, long animationLength) {
        setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", initialY, this.initialY);
        animator.setDuration(animationLength);
        animator.start();

        //Resets the countdown timer
        if (timer != null) {
            timer.cancel();
        }
        //after 5 seconds we dismiss this toast
        timer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                dismissView();
            }
        };

        timer.start();

    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        // Any touch stops the auto-dismiss. Only a release after a drag either dismisses the panel
        // or restarts the timer through the slide-back path, so a tap with no move leaves the
        // timer stopped.
        if (timer != null) {
            timer.cancel();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The translation at touch start is where the drag begins from.
                dragStartY = getTranslationY();
                lastY = event.getRawY();
                isSwiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - lastY;
                float newY = dragStartY + dy;

                // Clamped to the range 0 to height: the panel can move down by up to its own
                // height but never above its resting place.
                setTranslationY(RangesKt.coerceIn(newY, 0.0f, getHeight()));
                isSwiping = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSwiping) {
                    isSwiping = false;
                    // Compares against half the height in integer division. With a height of 200,
                    // a release at 100 or more dismisses, while a release at 60 slides the panel
                    // back from 60 to 0 over 200 ms.
                    if (this.getTranslationY() >= (getHeight() / 2)) {
                        dismissView();
                    } else {
                        makeViewAppearFromY(getTranslationY(), 200);
                    }
                }
                return true;
            default:
                return true;
        }
    }


    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(@NonNull MotionEvent event) {
            return true;
        }
    }

    public SwipeDismissConstraintLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public SwipeDismissConstraintLayout(@NonNull Context context,
                                        @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDismissConstraintLayout(@NonNull Context context,
                                        @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }
}
