/*
 * Turns touch gestures on the viewer into slice navigation and labeling, reading and writing the
 * shared ViewerActivity's fields directly. Horizontal flings move one slice. Vertical scrolls move
 * by accumulated distance and, at the first or last slice, drive a transition to the adjacent
 * layer. Long presses on transparent mask pixels start partial labeling. Single taps either show
 * the label of the point under the finger or pulse the nearest point, depending on the access
 * level. onDown clears the long-press flag so each gesture starts fresh.
 */
package app.viewer2;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.SliceImageView;

import net.ixrivan.vetanatomy.R;

import slices.ImageData;

import unnamed.AccessLevel;

public final class ViewerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ViewerActivity activity;

    /**
     * Scratch array, reused on every scroll, that receives the nine values of the slice image
     * matrix.
     */
    public final float[] matrixValues = new float[9];

    public ViewerGestureListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are reported as consumed in every case, even when gestures are disabled or the
        // swipe is too short.
        boolean consumed = true;
        if (activity.gesturesDisabled) {
            return consumed;
        }

        // dx is positive when the finger moves left, so a leftward swipe raises the slice index.
        float dx = e1.getX() - e2.getX();
        float dy = e1.getY() - e2.getY();
        if (Math.abs(dx) > Math.abs(dy)) {
            Resources r = activity.getResources();
            // A swipe must exceed 48 dp horizontally to count. On a screen with density 2.0 that
            // is 96 pixels, so a 60 pixel swipe does nothing.
            float threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    r.getDisplayMetrics());
            if (dx > threshold) {
                // The index moves by exactly one per fling, whatever the velocity, then the slice
                // and view are updated.
                activity.sliceIndex++;
                activity.updateSlice();
                activity.refreshView();
            } else if (dx < -threshold) {
                activity.sliceIndex--;
                activity.updateSlice();
                activity.refreshView();
            }
        }
        return consumed;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each gesture starts with the long-press flag cleared; only onLongPress sets it again.
        activity.longPressActive = false;
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // With no visible bitmap mask, the press counts as transparent and labeling may start.
        boolean isTransparent = true;
        Drawable drawable = activity.maskImageView.getDrawable();
        if (activity.maskImageView.getVisibility() == View.VISIBLE && drawable != null
                && drawable instanceof BitmapDrawable) {
            // Coordinates are clamped into the bitmap so getPixel stays in range. For example, a
            // touch at x=900 on an 800-pixel-wide mask samples column 799.
            int x = Math.max(0, Math.round(e.getX()));
            int y = Math.max(0, Math.round(e.getY()));
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A drawable with no bitmap ends the long press without labeling.
            if (bitmap == null) {
                return;
            }
            int pixelX = Math.min(bitmap.getWidth() - 1, x);
            int pixelY = Math.min(bitmap.getHeight() - 1, y);
            int color = bitmap.getPixel(pixelX, pixelY);
            isTransparent = Color.alpha(color) == 0;
        }
        // Labeling starts only over a transparent pixel, with gestures enabled and access level 2
        // matching.
        if (isTransparent && !activity.gesturesDisabled && AccessLevel.matches(2, activity.accessLevel)) {
            activity.beginPartialLabeling(e);
            activity.longPressActive = true;
            // A copy of the press is changed to ACTION_DOWN and shifted into the labeling view's
            // coordinates, then dispatched there as the start of a touch sequence. The copy comes
            // from obtainNoHistory, so it is recycled afterwards.
            MotionEvent cloneEvent = MotionEvent.obtainNoHistory(e);
            cloneEvent.setAction(MotionEvent.ACTION_DOWN);
            cloneEvent.offsetLocation(-activity.labelingView.getX(), -activity.labelingView.getY());
            activity.labelingView.dispatchTouchEvent(cloneEvent);
            cloneEvent.recycle();
            activity.labelingView.setNoResize();
            // Each long press that starts labeling is logged to Firebase Analytics as
            // partial_labeling_used with source "long press".
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
            Bundle bundle = new Bundle();
            bundle.putString("source", "long press");
            firebaseAnalytics.logEvent("partial_labeling_used", bundle);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        ImageView resultView = null;
        double minDistance = -1;
        // At access level 1, tagged image children are hit-tested from last to first, so the child
        // drawn on top wins when points overlap.
        if (AccessLevel.matches(1, activity.accessLevel)) {
            float x = e.getX();
            float y = e.getY();
            int maxIndex = activity.pointsContainer.getChildCount();
            float left = 0;
            float top = 0;
            float width = 0;
            float height;
            Rect rect = new Rect();
            for (int i = maxIndex - 1; i >= 0; --i) {
                View theView = activity.pointsContainer.getChildAt(i);
                if (theView instanceof ImageView && theView.getTag() != null) {
                    left = theView.getX();
                    top = theView.getY();
                    width = theView.getWidth();
                    height = theView.getHeight();
                    rect.set(Math.round(left), Math.round(top),
                            Math.round(left + width), Math.round(top + height));
                    if (rect.contains(Math.round(x), Math.round(y))) {
                        resultView = (ImageView) theView;
                        break;
                    }
                }
            }
            // A tap that hits no point removes the shown labels. If a selection set exists, it is
            // reset to just the default structure when that was selected before, and the view is
            // refreshed.
            if (resultView == null) {
                activity.labelsContainer.removeAllViews();
                if (activity.selectedStructureIds != null) {
                    boolean containsDefault = activity.selectedStructureIds.contains(activity.defaultStructureId);
                    activity.selectedStructureIds.clear();
                    if (activity.defaultStructureId != null && containsDefault) {
                        activity.selectedStructureIds.add(activity.defaultStructureId);
                    }
                    activity.labelsChanged = true;
                    activity.refreshView();
                }
                return true;
            }
            // left, top and width still hold the matched view's bounds, because the loop breaks
            // right after setting them.
            activity.showLabel(resultView, left, top, width, true);
        } else if (AccessLevel.matches(2, activity.accessLevel) && !activity.gesturesDisabled) {
            float x = e.getX();
            float y = e.getY();
            // At access level 2, taps outside the image's horizontal span or the height of the
            // points container are ignored.
            if (x <= activity.imageLeft || x >= activity.imageRight || y <= 0 || y >= activity.pointsContainer.getHeight()) {
                return true;
            }
            int maxIndex = activity.pointsContainer.getChildCount();

            // Picks the tagged point with the smallest squared distance to the tap. minDistance
            // starts at -1, so the first candidate is accepted through the null check; with
            // squared distances 400 then 100, the second point wins.
            for (int i = 0; i < maxIndex; ++i) {
                View theView = activity.pointsContainer.getChildAt(i);
                if (theView instanceof ImageView && theView.getTag() != null) {
                    float pointX = theView.getX();
                    float pointY = theView.getY();
                    double dist = Math.pow(pointX - x, 2) + Math.pow(pointY - y, 2);
                    if (dist < minDistance || resultView == null) {
                        resultView = (ImageView) theView;
                        minDistance = dist;
                    }
                }
            }
            // The nearest point is dropped if it lies more than 48 dp away. At density 2, a point
            // 100 pixels away is beyond the 96 pixel limit and is ignored.
            if (resultView != null && Math.sqrt(minDistance) > TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 48,
                    activity.getResources().getDisplayMetrics())) {
                resultView = null;
            }
            if (resultView != null) {
                Object viewTag = resultView.getTag();
                if (viewTag != null) {
                    final LabelPoint point = (LabelPoint) viewTag;
                    // A pulse still running on the same point is cancelled first, so repeated taps
                    // do not stack animations.
                    Object viewAnimator = resultView.getTag(R.id.TAG_LABEL_POINT_ANIMATOR);
                    if (viewAnimator != null && viewAnimator instanceof Animator) {
                        ((Animator) viewAnimator).cancel();
                    }
                    // The point grows to 1.5x over 50 ms and shrinks back to 1x over 50 ms. The
                    // listener receives the point and its id, and the set is stored on the view so
                    // a later tap can cancel it.
                    ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(resultView,
                            PropertyValuesHolder.ofFloat("scaleX", 1.5f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.5f)
                    );
                    scaleUp.setDuration(50);
                    ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(resultView,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f)
                    );
                    scaleDown.setDuration(50);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleUp).before(scaleDown);
                    animatorSet.addListener(new PointAnimationListener(activity, point, point.id));
                    resultView.setTag(R.id.TAG_LABEL_POINT_ANIMATOR, animatorSet);
                    animatorSet.start();
                }
            }
        }

        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double taps are consumed with no action.
        return true;
    }

    @Override
    public boolean onScroll(
            MotionEvent downEvent, MotionEvent currentEvent,
            float distanceX, float distanceY
    ) {
        // Only mostly vertical scrolls move through slices, and only while scrolling is not
        // locked.
        if (!activity.scrollLocked
                && Math.abs(distanceX) < Math.abs(distanceY)) {
            final int viewHeight = activity.sliceImageView.getHeight();
            int round;
            // During a layer transition, accumulated distance is discarded and the slice index is
            // left alone.
            if (activity.previousTransitionActive || activity.nextTransitionActive) {
                activity.scrollDistance = 0;
            } else {
                // The step threshold is twice the view height per slice, at least 1 and at most 20
                // dp. For example, height 1000 with 100 slices gives 20; if there are more slices
                // than pixels, integer division gives 0 and the threshold becomes 1.
                round = viewHeight / activity.sliceCount;
                Resources r = activity.getResources();

                int maxThreshold = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        20, r.getDisplayMetrics()));
                int threshold = Math.min(Math.max(round * 2, 1), maxThreshold);
                // Distance builds up across scroll events. Once it reaches the threshold, the
                // index moves by the rounded number of thresholds covered and the accumulator
                // resets. With threshold 20 and 45 accumulated, Math.round(2.25) moves 2 slices
                // and the remaining 5 is dropped.
                activity.scrollDistance += Math.abs(distanceY);
                if (activity.scrollDistance >= threshold) {
                    // Positive distanceY means the finger moved up. Normal scrolling then lowers
                    // the index, and the inverted setting raises it.
                    if (distanceY > 0) {
                        if (FensaTorApplication.getInvertedScroll().booleanValue()) {
                            activity.sliceIndex += Math.round(activity.scrollDistance / threshold);
                        } else {
                            activity.sliceIndex -= Math.round(activity.scrollDistance / threshold);
                        }
                    } else {
                        if (FensaTorApplication.getInvertedScroll().booleanValue()) {
                            activity.sliceIndex -= Math.round(activity.scrollDistance / threshold);
                        } else {
                            activity.sliceIndex += Math.round(activity.scrollDistance / threshold);
                        }
                    }
                    activity.scrollDistance = 0.f;
                }
                // updateSlice runs on every qualifying scroll event, even when the threshold was
                // not reached.
                activity.updateSlice();
            }

            float currentY = currentEvent.getY();
            // With a slice order set, layer transitions are skipped entirely.
            if (activity.sliceOrder != null) {
                return true;
            }

            // Neighbouring layers are looked up by index. An out-of-range index leaves that
            // neighbour null, which blocks a transition in that direction.
            int nextSliceNumber = activity.layerIndex - 1;
            ImageData previousLayer = null;
            if (nextSliceNumber >= 0 && nextSliceNumber < activity.layers.size()) {
                previousLayer = activity.layers.get(nextSliceNumber);
            }

            nextSliceNumber = activity.layerIndex + 1;
            ImageData nextLayer = null;
            if (nextSliceNumber >= 0 && nextSliceNumber < activity.layers.size()) {
                nextLayer = activity.layers.get(nextSliceNumber);
            }

            Drawable drawable = activity.transitionImageView.getDrawable();
            // Half the transition image height, scaled by the slice matrix, sets the offset at
            // which updateTransition is called with its first flag false and its last true. The
            // view height is used when there is no drawable.
            int imageSize = drawable != null ? drawable.getIntrinsicHeight() : viewHeight;
            Matrix matrix = activity.sliceImageView.getImageMatrix();
            matrix.getValues(matrixValues);
            float scale = SliceImageView.getRealScale(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
            float imageHalfSize = imageSize * scale / 2.f;

            // The previous-side transition applies when no next-side transition runs, the
            // neighbour exists and the index sits at minSlice. Inverted scrolling swaps this to
            // the next layer and maxSlice.
            if (!activity.nextTransitionActive && (FensaTorApplication.getInvertedScroll().booleanValue() ? nextLayer != null : previousLayer != null)
                    && (FensaTorApplication.getInvertedScroll().booleanValue() ? activity.sliceIndex >= activity.maxSlice : activity.sliceIndex <= activity.minSlice)) {

                // A transition starts only on an upward finger move. It records the start Y,
                // copies the slice matrix to the transition view, and clears the target and data
                // before the first update.
                if (!activity.previousTransitionActive) {
                    if (distanceY > 0) {
                        activity.previousTransitionActive = true;
                        activity.previousTransitionStartY = currentY;
                        Matrix newMatrix = new Matrix(activity.sliceImageView.getImageMatrix());
                        newMatrix.preScale(1, 1);
                        activity.transitionImageView.setImageMatrix(newMatrix);
                        activity.transitionTarget = -1;
                        activity.transitionData = null;
                        activity.updateTransition(true, 1, currentY,
                                FensaTorApplication.getInvertedScroll().booleanValue() ? nextLayer : previousLayer, false);
                    }
                } else if (currentY <= activity.previousTransitionStartY) {
                    if (FensaTorApplication.getInvertedScroll().booleanValue()) {
                        float step = 1;
                        if (activity.transitionOffset < -Math.abs(imageHalfSize * step)) {
                            activity.updateTransition(false, 1, currentY, nextLayer, true);
                        } else {
                            activity.updateTransition(true, 1, currentY, nextLayer, false);
                        }
                    } else {
                        float step = 1;
                        if (activity.transitionOffset < -Math.abs(imageHalfSize * step)) {
                            activity.updateTransition(false, 1, currentY, previousLayer, true);
                        } else {
                            activity.updateTransition(true, 1, currentY, previousLayer, false);
                        }
                    }

                } else {
                    // Moving back below the start Y ends the transition with an update that
                    // carries no layer.
                    activity.previousTransitionActive = false;
                    activity.updateTransition(false, 1, currentY, null, false);
                }
            } else {
                // When the conditions fail, for example when the index has left the end slice, the
                // flag is cleared without calling updateTransition.
                activity.previousTransitionActive = false;
            }

            // This mirrors the previous-side logic with mode 2. It starts on a downward move,
            // tracks while currentY stays at or below the start, and compares the offset against
            // plus half the span.
            if (!activity.previousTransitionActive && (FensaTorApplication.getInvertedScroll().booleanValue() ? previousLayer != null : nextLayer != null)
                    && (FensaTorApplication.getInvertedScroll().booleanValue() ? activity.sliceIndex <= activity.minSlice : activity.sliceIndex >= activity.maxSlice)) {

                if (!activity.nextTransitionActive) {
                    if (distanceY < 0) {
                        activity.nextTransitionActive = true;
                        activity.nextTransitionStartY = currentY;
                        Matrix newMatrix = new Matrix(activity.sliceImageView.getImageMatrix());
                        newMatrix.preScale(1, 1);
                        activity.transitionImageView.setImageMatrix(newMatrix);
                        activity.transitionTarget = -1;
                        activity.transitionData = null;
                        activity.updateTransition(true, 2, currentY,
                                FensaTorApplication.getInvertedScroll().booleanValue() ? previousLayer : nextLayer, false);
                    }
                } else if (currentY >= activity.nextTransitionStartY) {
                    if (FensaTorApplication.getInvertedScroll().booleanValue()) {
                        float step = 1;
                        if (activity.transitionOffset > Math.abs(imageHalfSize * step)) {
                            activity.updateTransition(false, 2, currentY, previousLayer, true);
                        } else {
                            activity.updateTransition(true, 2, currentY, previousLayer, false);
                        }
                    } else {
                        float step = 1;
                        if (activity.transitionOffset > Math.abs(imageHalfSize * step)) {
                            activity.updateTransition(false, 2, currentY, nextLayer, true);
                        } else {
                            activity.updateTransition(true, 2, currentY, nextLayer, false);
                        }
                    }

                } else {
                    activity.nextTransitionActive = false;
                    activity.updateTransition(false, 2, currentY, null, false);
                }
            } else {
                activity.nextTransitionActive = false;
            }
        }
        return true;
    }

}
