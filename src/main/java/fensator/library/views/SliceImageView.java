package fensator.library.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.application.FensaTorApplication;

/**
 * SliceImageView is a View that displays an image and is able to scale and
 * move this image inside its bounds.
 * <p>
 * It supports the four rotations of the image, each of them optionally
 * mirrored.
 * <p>
 * Main features of this view are:
 * <ul>
 * <li>Double tap to zoom in and out;
 * <li>Drag to move the image;
 * <li>Pinch to scale.
 * </ul>
 */
public class SliceImageView extends AppCompatImageView {

	/**
	 * Default values of the minimum zoom factor and of the maximum zoom.
	 */
	public static final float MIN_ZOOM = 0.8f;
	public static final float MAX_ZOOM = 10f;

	public float[] mPostTransformsInitialMatrixValues = new float[9];

	/**
	 * Optional canvas width the image is fitted into before the border rect.
	 */
	public Integer mCanvasWidth = null;
	/**
	 * Optional canvas height the image is fitted into before the border rect.
	 */
	public Integer mCanvasHeight = null;
	/**
	 * Forces the transformation to be recomputed on the next update.
	 */
	public boolean mMustReset = true;

	/**
	 * Minimum and maximum zoom defines the limits of image scaling.
	 * They are recomputed whenever the transformations are applied.
	 */
	public float mMinZoom = MIN_ZOOM;
	public float mMaxZoom = MAX_ZOOM;

	/**
	 * defaultZoom is the image initial zoom and currentZoom is
	 * the current value.
	 */
	public float mDefaultZoom = 1.0f;
	public float mCurrentZoom = 1.0f;

	/**
	 * These values are used to extend the minimum or maximum zoom limit if
	 * the image original scale require greater or lower values to it bounds.
	 * It won't change the minZoom and maxZoom values.
	 */
	public float mTemporaryMinZoom = mMinZoom;
	public float mTemporaryMaxZoom = mMaxZoom;

	/**
	 * This matrix hold all the movement, zoom, rotation and scaling data
	 * of the image.
	 */
	public Matrix mTransformMatrix = new Matrix();

	/**
	 * Used to model the convertion from the image original size to the initial
	 * fitted size in the view.
	 */
	public RectF mDrawableRect = new RectF();

	/**
	 * Used to model the convertion from the image fitted to the initial size of
	 * the view, to the size of the layout bounds of the view (width and height).
	 */
	public RectF mCanvasRect = new RectF();

	/**
	 * The rect the image is fitted into by default.
	 */
	public RectF mBorderViewRect = new RectF();

	/**
	 * Used to define the scale and translation from the image original size
	 * to the layout bounds of the view (width and height values).
	 */
	public Matrix mCanvasTransformMatrix = new Matrix();

	/**
	 * Used to hold the values of the Canvas transform matrix.
	 */
	public float[] mCanvasInitialMatrixValues = new float[9];

	public interface OnUpdateListener {
		void onUpdated();
	}

	public OnUpdateListener mOnUpdateListener = null;

	public interface OnStartZoomListener {
		void onStartZoom();
	}

	public OnStartZoomListener mOnStartZoomListener = null;

	public interface OnResetZoomListener {
		void onResetZoom();
	}

	public OnResetZoomListener mOnResetZoomListener = null;

	public boolean mCurrentGestureHasZoomed = false;
	public boolean mCurrentGestureHasScrolled = false;

	/**
	 * Used as temporary values to a new transformations before applying to
	 * the transformation matrix.
	 * Is mainly used when changes the image scale and translation values, and
	 * is able to keep the image inbounds.
	 */
	public Matrix mTempMatrix = new Matrix();
	public float[] mNewValues = new float[9];

	/**
	 * Defines a orientation of the image.
	 * This values are used to define the image current rotation and mirror
	 * status.
	 * Is used to the image rotation and mirror.
	 */
	public enum ORIENTATION {
		UP,
		DOWN,
		LEFT,
		RIGHT,
		UP_MIRRORED,
		DOWN_MIRRORED,
		LEFT_MIRRORED,
		RIGHT_MIRRORED;

		/**
		 * Indexes follow declaration order, so reordering the values changes stored orientations.
		 * Out-of-range values give UP.
		 */
		public static ORIENTATION fromValue(int value) {
			if (value < 0 || value >= ORIENTATION.values().length) {
				return UP;
			}
			return ORIENTATION.values()[value];
		}
	}

	public ORIENTATION mCurrentOrientation = ORIENTATION.UP;

	/**
	 * Used to detect the scaling resolution.
	 */
	public ScaleGestureDetector mScaleDetector;

	/**
	 * Those 4 values are used to track the active pointers and the previous
	 * mid point between them.
	 */
	public int mFirstActivePointerId = -1;
	public int mSecondActivePointerId = -1;
	public float mPreviousMidPointX = 0f;
	public float mPreviousMidPointY = 0f;

	/**
	 * Used to control the image reset routine.
	 * The first 4 variables are compared to the widths and heights to
	 * identify the resize of both canvas and the image.
	 * Those changed values trigger the resizing of the image.
	 */
	public int mPreviousWidth = 0;
	public int mPreviousHeight = 0;
	public int mPreviousIntrinsicWidth = 0;
	public int mPreviousIntrinsicHeight = 0;

	/**
	 * The region is pending until the next draw.
	 */
	public boolean mWaitingForROI = false;
	public int mROI_X = 0;
	public int mROI_Y = 0;
	public int mROI_W = 0;
	public int mROI_H = 0;
	public int mROI_ORIENTATION = 0;

	public final float[] mSliceMiddleCoordinates = new float[2];
	public final Matrix mPostTransformsInitialMatrix = new Matrix();
	public ORIENTATION mPreviousOrientation = ORIENTATION.UP;

	public GestureDetector mInternalGestureDetector;
	public GestureDetector.SimpleOnGestureListener mGestureListener;

	public SliceImageView(Context context) {
		this(context, null, 0);
	}

	public SliceImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SliceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// ImageView only uses the image matrix with ScaleType.MATRIX.
		setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mInternalGestureDetector = new GestureDetector(context, new GestureListener());
	}

	public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
		mOnUpdateListener = onUpdateListener;
	}

	public void setCanvasSize(Integer width, Integer height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
	}

	/**
	 * Only widens the limits. Example: with 0.8 and 10, a value of 0.5 gives 0.5 to 10.
	 */
	public void setTemporaryMinMaxZoom(float value) {
		mTemporaryMinZoom = Math.min(mMinZoom, value);
		mTemporaryMaxZoom = Math.max(mMaxZoom, value);
	}

	/**
	 * Scale of a matrix that holds only rotation and uniform scale, and the sign of a mirror is
	 * lost. Examples: scale 2 turned 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2. Turned 45
	 * degrees it has 1.414 and 1.414, still 2. Mirrored, -2 and 0 also give 2.
	 */
	public static float getRealScale(float scaleX, float rotX) {
		return (float) Math.sqrt(scaleX * scaleX + rotX * rotX);
	}

	/**
	 * Differences under 0.01 count as not zoomed.
	 */
	public boolean isZoomed() {
		return !(Math.abs(mDefaultZoom - mCurrentZoom) < 0.01);
	}

	/**
	 * Gets the currently defined orientation.
	 * This value is used to control the image rotation and mirror.
	 */
	public ORIENTATION getCurrentOrientation() {
		return mCurrentOrientation;
	}

	public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		mGestureListener = listener;
	}

	//region ScaleListener Class
	protected class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		public float mInitialDistance = 0f;
		public float mScaleTriggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, getResources().getDisplayMetrics());

		public ScaleListener() {
		}

		/**
		 * Compared with the span at the last applied step, so a step needs more than 2 dp of span
		 * change.
		 */
		private boolean gestureTolerance(ScaleGestureDetector detector) {
			float newDistance = detector.getCurrentSpan();
			return (Math.abs(mInitialDistance - newDistance) > mScaleTriggerDistance);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// SUPPRESS RIDICULOUS SCALING
			if (gestureTolerance(detector)) {
				mInitialDistance = detector.getCurrentSpan();
				scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
			// Not consumed, so the detector keeps accumulating the factor until the next step.
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (mOnStartZoomListener != null) {
				mOnStartZoomListener.onStartZoom();
			}
			mInitialDistance = detector.getCurrentSpan();
			return true;
		}
	}
	//endregion

	//region GestureListener Class
	protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public GestureListener() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// True without an external listener so the detector keeps tracking the gesture.
			return mGestureListener == null || mGestureListener.onDown(e);
		}

		/**
		 * For external listeners that want to run fling
		 * when this View also scroll.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Fling goes out only when this gesture was handed to external scrolling.
			if (mGestureListener == null || !mCurrentGestureHasScrolled) {
				return true;
			}

			return mGestureListener.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mGestureListener == null || mCurrentGestureHasZoomed || mCurrentGestureHasScrolled) {
				return;
			}

			mGestureListener.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The external listener gets the scroll only when the gesture has not zoomed. When
			// FensaTorApplication.isFingerAlwaysScroll() is false, the image must also be at its default zoom. Once
			// set, the flag holds until up or cancel.
			if (mGestureListener != null) {
				if (FensaTorApplication.isFingerAlwaysScroll()) {
					if (!mCurrentGestureHasZoomed) {
						mCurrentGestureHasScrolled = true;
					}
				} else {
					if (!mCurrentGestureHasZoomed && !isZoomed()) {
						mCurrentGestureHasScrolled = true;
					}
				}
				if (mCurrentGestureHasScrolled) {
					return mGestureListener.onScroll(e1, e2, distanceX, distanceY);
				}
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (mGestureListener != null) {
				mGestureListener.onShowPress(e);
			}
		}

		/**
		 * Forwarded to the external listener only for single pointer taps
		 * made without zooming or scrolling.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mGestureListener == null || mCurrentGestureHasZoomed || mCurrentGestureHasScrolled
					|| e.getPointerCount() != 1) {
				return true;
			}

			return mGestureListener.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (mGestureListener != null) {
				return mGestureListener.onSingleTapUp(e);
			}
			return true;
		}

		/**
		 * This method controls the DOUBLE TAP animations:
		 * <ul>
		 * <li>If the image is not zoomed, animates the scale to three times the
		 * current zoom around the tapped point;</li>
		 * <li>Otherwise animates back to the default transformation and resets
		 * the image;</li>
		 * </ul>
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (!isZoomed()) {
				if (mOnStartZoomListener != null) {
					mOnStartZoomListener.onStartZoom();
				}
				final float focusX = event.getX();
				final float focusY = event.getY();
				// Targets three times the current zoom, and setImageZoom clamps each frame.
				// Example: 4 would aim at 12 and stop at the maximum, 10 by default.
				ValueAnimator animator = ValueAnimator.ofFloat(mCurrentZoom, mCurrentZoom * 3f);
				animator.setDuration(500);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (float) animation.getAnimatedValue();
						setImageZoom(value, focusX, focusY);
					}
				});
				animator.start();
			} else {
				// Arguments in the order translation X, translation Y, scale X, scale Y, skew X,
				// skew Y of the default matrix. The image is reset only when the animation ends,
				// not when it is cancelled.
				ValueAnimator animator = createSliceAnimation(500, mPostTransformsInitialMatrixValues[2],
						mPostTransformsInitialMatrixValues[5], mPostTransformsInitialMatrixValues[0],
						mPostTransformsInitialMatrixValues[4], mPostTransformsInitialMatrixValues[1],
						mPostTransformsInitialMatrixValues[3]);
				animator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						resetImage();
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
				animator.start();
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return isZoomed()
					|| mGestureListener == null
					|| mGestureListener.onDoubleTapEvent(e);
		}


	}

	// region Private methods

	/**
	 * Logs the current orientation to analytics.
	 */
	private void analyticsFirebaseLogOrientation() {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
		String valueString = null;
		Bundle bundle = new Bundle();
		switch (mCurrentOrientation) {
			case DOWN:
				valueString = "down";
				break;
			case DOWN_MIRRORED:
				valueString = "down mirrored";
				break;
			case LEFT:
				valueString = "left";
				break;
			case LEFT_MIRRORED:
				valueString = "left mirrored";
				break;
			case RIGHT:
				valueString = "right";
				break;
			case RIGHT_MIRRORED:
				valueString = "right mirrored";
				break;
			case UP:
				valueString = "normal";
				break;
			case UP_MIRRORED:
				valueString = "normal mirrored";
				break;
		}
		bundle.putString("orientation", valueString);
		bundle.putString("module", FensaTorApplication.unusedText);
		mFirebaseAnalytics.logEvent("image_orientation_changed", bundle);
	}


	//endregion Private methods
	/**
	 * Applies the transform matrix to the image once both the drawable and
	 * the view have a size, recomputing it first when a reset is pending.
	 **/
	public void updateImage() {
		Drawable drawable = getDrawable();
		int intrinsicWidth = 0;
		int intrinsicHeight = 0;
		if (drawable != null) {
			intrinsicWidth = drawable.getIntrinsicWidth();
			intrinsicHeight = drawable.getIntrinsicHeight();
		}
		float drawWidth = getWidth();
		float drawHeight = getHeight();
		// Needs a drawable and a laid-out view. Until then a pending reset stays set and onDraw
		// retries it.
		if (intrinsicWidth != 0 && intrinsicHeight != 0 && drawWidth != 0 && drawHeight != 0) {
			if (mMustReset) {
				applyTransformations(true);
				mMustReset = false;

				if (mOnResetZoomListener != null) {
					mOnResetZoomListener.onResetZoom();
				}
			}
			// Set on every update because panning and zooming change mTransformMatrix in place.
			setImageMatrix(mTransformMatrix);

			if (mOnUpdateListener != null) {
				mOnUpdateListener.onUpdated();
			}
		}
	}

	@SuppressWarnings("SuspiciousNameCombination")
	public void applyTransformations(boolean fromDefault) {

		final Drawable drawable = getDrawable();
		int intrinsicWidth = 0;
		int intrinsicHeight = 0;
		if (drawable != null) {
			intrinsicWidth = drawable.getIntrinsicWidth();
			intrinsicHeight = drawable.getIntrinsicHeight();
		}

		// Keeps the user's pan and zoom across an orientation change. The image is turned back out
		// of mPreviousOrientation about the point where the drawable's centre now shows on screen,
		// so that point stays fixed. The second switch, further down, then applies
		// mCurrentOrientation the same way.
		if (!fromDefault) {
			// HANDLE ORIENTATION TRANSFORMATION CORRECTLY
			mTransformMatrix.getValues(mNewValues);
			// Centre of the drawable in its own pixels, mapped to view coordinates to act as the
			// pivot. For example, a 400x300 drawable gives (200,150) before mapping.
			mSliceMiddleCoordinates[0] = (float) intrinsicWidth * 0.5f;
			mSliceMiddleCoordinates[1] = (float) intrinsicHeight * 0.5f;
			mTransformMatrix.mapPoints(mSliceMiddleCoordinates);
			float previousZoom = getRealScale(mNewValues[Matrix.MSCALE_X],
					mNewValues[Matrix.MSKEW_Y]);

			switch (mPreviousOrientation) {
				case UP:
					break;
				case DOWN:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(180f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				case LEFT:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				case RIGHT:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(-90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				// preScale flips about the drawable's own left edge, which moves the image one
				// scaled width to the left. The postTranslate moves it back: a 400 px wide image
				// at zoom 0.5 shifts by 200 px.
				case UP_MIRRORED:
					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(-intrinsicWidth * previousZoom, 0f);
					break;
				case DOWN_MIRRORED:
					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(intrinsicWidth * previousZoom, 0f);

					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(180f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				case LEFT_MIRRORED:
					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(0f, intrinsicWidth * previousZoom);

					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				case RIGHT_MIRRORED:
					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(0f, -intrinsicWidth * previousZoom);

					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(-90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
			}
		}

		float width;
		float height;
		// The canvas size is only used for the unturned orientations. Quarter turns leave these
		// null and fit straight into the border rect.
		Integer layoutWidth = null;
		Integer layoutHeight = null;
		switch (mCurrentOrientation) {
			case LEFT:
			case RIGHT:
			case LEFT_MIRRORED:
			case RIGHT_MIRRORED:
				width = intrinsicHeight;
				height = intrinsicWidth;
				break;
			default:
				width = intrinsicWidth;
				height = intrinsicHeight;
				layoutWidth = mCanvasWidth;
				layoutHeight = mCanvasHeight;
				break;
		}
		mDrawableRect.set(0f, 0f, width, height);

		// Two-step fit. The drawable is first centred into the canvas size, then the canvas into
		// the border rect; the pre calls make the canvas step run first. Example: a 200x100
		// drawable in a 400x400 canvas gets scale 2 and offset (0,100). That canvas in a border of
		// (0,0,800,400) gets offset (200,0). Drawable pixel (0,0) therefore ends at (200,100).
		if (layoutWidth != null && layoutHeight != null) {
			// fit into the canvas size first, then into the border rect
			mCanvasRect.set(0f, 0f, layoutWidth, layoutHeight);
			mCanvasTransformMatrix.setRectToRect(mDrawableRect, mCanvasRect, Matrix.ScaleToFit.CENTER);
			mCanvasTransformMatrix.getValues(mCanvasInitialMatrixValues);
			mPostTransformsInitialMatrix.setRectToRect(mCanvasRect, mBorderViewRect, Matrix.ScaleToFit.CENTER);
			mPostTransformsInitialMatrix.preTranslate(mCanvasInitialMatrixValues[2], mCanvasInitialMatrixValues[5]);
			mPostTransformsInitialMatrix.preScale(mCanvasInitialMatrixValues[0], mCanvasInitialMatrixValues[4]);
		} else {
			mPostTransformsInitialMatrix.setRectToRect(mDrawableRect, mBorderViewRect, Matrix.ScaleToFit.CENTER);
		}

		// Each orientation is applied in drawable space before the fit, and the translate that
		// follows moves the turned image back to start at (0,0). For DOWN, pixel (0,0) goes to
		// (w,h) and (w,h) goes to (0,0), so the image fills the same [0,w]x[0,h] box that
		// mDrawableRect was fitted from. This switch must match the one in
		// fitWithRegionOfInterest.
		switch (mCurrentOrientation) {
			case UP:
				break;
			case DOWN:
				// ROTATE 180 DEGREES
				mPostTransformsInitialMatrix.preRotate(180f);
				mPostTransformsInitialMatrix.preTranslate(-intrinsicWidth, -intrinsicHeight);
				break;
			case LEFT:
				mPostTransformsInitialMatrix.preRotate(-90f);
				mPostTransformsInitialMatrix.preTranslate(-intrinsicWidth, 0f);
				break;
			case RIGHT:
				mPostTransformsInitialMatrix.preRotate(90f);
				mPostTransformsInitialMatrix.preTranslate(0f, -intrinsicHeight);
				break;
			case UP_MIRRORED:
				mPostTransformsInitialMatrix.preScale(-1f, 1f);
				mPostTransformsInitialMatrix.preTranslate(-intrinsicWidth, 0f);
				break;
			case DOWN_MIRRORED:
				mPostTransformsInitialMatrix.preScale(1f, -1f);
				mPostTransformsInitialMatrix.preTranslate(0f, -intrinsicHeight);
				break;
			// No translate is needed here: mirroring and then turning by -90 maps (x,y) to (y,x),
			// which already lands in [0,h]x[0,w].
			case LEFT_MIRRORED:
				// ROTATE 270 DEGREES
				//noinspection SuspiciousNameCombination
				mPostTransformsInitialMatrix.preRotate(-90f);
				// MIRROR
				mPostTransformsInitialMatrix.preScale(-1f, 1f);
				break;
			case RIGHT_MIRRORED:
				mPostTransformsInitialMatrix.preRotate(90f);
				mPostTransformsInitialMatrix.preScale(-1f, 1f);
				mPostTransformsInitialMatrix.preTranslate(-intrinsicWidth, -intrinsicHeight);
				break;
		}

		mPostTransformsInitialMatrix.getValues(mPostTransformsInitialMatrixValues);
		if (fromDefault) {
			mTransformMatrix.setValues(mPostTransformsInitialMatrixValues);
		} else {
			// HANDLE ORIENTATION TRANSFORMATION CORRECTLY
			mTransformMatrix.getValues(mNewValues);
			mSliceMiddleCoordinates[0] = (float) intrinsicWidth * 0.5f;
			mSliceMiddleCoordinates[1] = (float) intrinsicHeight * 0.5f;
			mTransformMatrix.mapPoints(mSliceMiddleCoordinates);
			float newZoom = getRealScale(mNewValues[Matrix.MSCALE_X],
					mNewValues[Matrix.MSKEW_Y]);

			switch (mCurrentOrientation) {
				case UP:
					break;
				case DOWN:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(180f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				case LEFT:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(-90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				case RIGHT:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);
					break;
				case UP_MIRRORED:
					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(intrinsicWidth * newZoom, 0f);
					break;
				case DOWN_MIRRORED:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(180f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);

					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(-intrinsicWidth * newZoom, 0f);
					break;
				case LEFT_MIRRORED:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(-90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);

					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(0f, -intrinsicWidth * newZoom);
					break;
				case RIGHT_MIRRORED:
					mTransformMatrix.postTranslate(-mSliceMiddleCoordinates[0], -mSliceMiddleCoordinates[1]);
					mTransformMatrix.postRotate(90f);
					mTransformMatrix.postTranslate(mSliceMiddleCoordinates[0], mSliceMiddleCoordinates[1]);

					mTransformMatrix.preScale(-1f, 1f);
					mTransformMatrix.postTranslate(0f, intrinsicWidth * newZoom);
					break;
			}
		}

		// The zoom limits follow each transformation. The minimum is 80% of the smaller of the
		// current and default zoom; the maximum is 10, or the current zoom if that is larger.
		// Example: default 0.5 and current 1.5 give 0.4 to 10. Any temporary widening is dropped
		// here.
		mTransformMatrix.getValues(mNewValues);
		mCurrentZoom = getRealScale(mNewValues[Matrix.MSCALE_X],
				mNewValues[Matrix.MSKEW_Y]);
		mDefaultZoom = getRealScale(mPostTransformsInitialMatrixValues[Matrix.MSCALE_X],
				mPostTransformsInitialMatrixValues[Matrix.MSKEW_Y]);
		mMinZoom = Math.min(mCurrentZoom, mDefaultZoom) * MIN_ZOOM;
		mMaxZoom = Math.max(mCurrentZoom, MAX_ZOOM);
		mTemporaryMinZoom = mMinZoom;
		mTemporaryMaxZoom = mMaxZoom;

		// Recorded so the next call with fromDefault false undoes exactly this orientation.
		mPreviousOrientation = mCurrentOrientation;
	}

	/**
	 * Animates 0 to 100 and interpolates translation, scale and skew linearly between the start
	 * and the target; the perspective entries keep their start values. Start values are read when
	 * the animator is created, not when it starts. Frames write the matrix directly, so zoom
	 * limits and translation bounds are not applied.
	 */
	public ValueAnimator createSliceAnimation(long duration, float newTranslationX, float newTranslationY, float newScaleX, float newScaleY, float newSkewX, float newSkewY) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
		animator.setDuration(duration);
		final float[] startMatrixValues = new float[9];
		final float[] currentMatrixValues = new float[9];

		mTransformMatrix.getValues(startMatrixValues);
		mTransformMatrix.getValues(currentMatrixValues);

		final float transXStep = (newTranslationX - startMatrixValues[Matrix.MTRANS_X]) / 100f;
		final float transYStep = (newTranslationY - startMatrixValues[Matrix.MTRANS_Y]) / 100f;
		final float scaleXStep = (newScaleX - startMatrixValues[Matrix.MSCALE_X]) / 100f;
		final float scaleYStep = (newScaleY - startMatrixValues[Matrix.MSCALE_Y]) / 100f;
		final float skewXStep = (newSkewX - startMatrixValues[Matrix.MSKEW_X]) / 100f;
		final float skewYStep = (newSkewY - startMatrixValues[Matrix.MSKEW_Y]) / 100f;

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				currentMatrixValues[Matrix.MTRANS_X] = startMatrixValues[Matrix.MTRANS_X]
						+ value * transXStep;
				currentMatrixValues[Matrix.MTRANS_Y] = startMatrixValues[Matrix.MTRANS_Y]
						+ value * transYStep;

				currentMatrixValues[Matrix.MSCALE_X] = startMatrixValues[Matrix.MSCALE_X]
						+ value * scaleXStep;
				currentMatrixValues[Matrix.MSCALE_Y] = startMatrixValues[Matrix.MSCALE_Y]
						+ value * scaleYStep;

				currentMatrixValues[Matrix.MSKEW_X] = startMatrixValues[Matrix.MSKEW_X]
						+ value * skewXStep;
				currentMatrixValues[Matrix.MSKEW_Y] = startMatrixValues[Matrix.MSKEW_Y]
						+ value * skewYStep;

				mTransformMatrix.setValues(currentMatrixValues);
				updateImage();
			}
		});
		return animator;
	}

	public void fitWithRegionOfInterest() {
		// Cleared first so the onDraw that this call triggers does not fit again.
		mWaitingForROI = false;

		final ORIENTATION newOrientation = SliceImageView.ORIENTATION.fromValue(mROI_ORIENTATION);
		setCurrentOrientation(newOrientation);

		// Resets so the fit below starts from the default matrix for the new orientation.
		resetImage();


		// ---------------------------------------------------------------------------------------------------------------
		// THIS LOGIC WILL CALCULATE THE CORRECT SIZE AND POSITION OF THE ROI ACCORDING TO THE NUMBER OF ROTATIONS IT IS SET
		// ---------------------------------------------------------------------------------------------------------------
		Drawable drawable = getDrawable();
		int intrinsicWidth = 0;
		int intrinsicHeight = 0;
		if (drawable != null) {
			intrinsicWidth = drawable.getIntrinsicWidth();
			intrinsicHeight = drawable.getIntrinsicHeight();
		}

		// Rebuilds the same orientation matrix that applyTransformations prepends, then inverts
		// it. The region, given in turned image coordinates, is mapped back to drawable pixels and
		// then through the image matrix to view coordinates.
		Matrix inverseMatrix = new Matrix();
		switch (newOrientation) {
			case UP:
				break;
			case DOWN:
				// ROTATE 180 DEGREES
				inverseMatrix.preRotate(180f);
				inverseMatrix.preTranslate(-intrinsicWidth, -intrinsicHeight);
				break;
			case LEFT:
				inverseMatrix.preRotate(-90f);
				inverseMatrix.preTranslate(-intrinsicWidth, 0f);
				break;
			case RIGHT:
				inverseMatrix.preRotate(90f);
				inverseMatrix.preTranslate(0f, -intrinsicHeight);
				break;
			case UP_MIRRORED:
				inverseMatrix.preScale(-1f, 1f);
				inverseMatrix.preTranslate(-intrinsicWidth, 0f);
				break;
			case DOWN_MIRRORED:
				inverseMatrix.preScale(1f, -1f);
				inverseMatrix.preTranslate(0f, -intrinsicHeight);
				break;
			case LEFT_MIRRORED:
				inverseMatrix.preRotate(-90f);
				inverseMatrix.preScale(-1f, 1f);
				break;
			case RIGHT_MIRRORED:
				inverseMatrix.preRotate(90f);
				inverseMatrix.preScale(-1f, 1f);
				inverseMatrix.preTranslate(-intrinsicWidth, -intrinsicHeight);
				break;
		}
		inverseMatrix.invert(inverseMatrix);
		RectF roiRect = new RectF(mROI_X, mROI_Y, mROI_X + mROI_W, mROI_Y + mROI_H);
		inverseMatrix.mapRect(roiRect);

		float[] matrixValues = new float[9];
		this.getImageMatrix().getValues(matrixValues);
		float originalImageZoom = getRealScale(matrixValues[Matrix.MSCALE_X],
				matrixValues[Matrix.MSKEW_Y]);
		this.getImageMatrix().mapRect(roiRect);

		RectF tempRect = new RectF(mBorderViewRect.left, mBorderViewRect.top, mBorderViewRect.right, mBorderViewRect.bottom);
		Matrix tempMatrix = new Matrix();
		tempMatrix.setRectToRect(roiRect, tempRect, Matrix.ScaleToFit.CENTER);

		float[] values = new float[9];
		tempMatrix.getValues(values);

		// The new zoom is the default zoom times the factor that fits the region into the border
		// rect. Example: a region 100 px wide on screen in an 800 px border gives factor 8, so 0.5
		// becomes 4. The translation composes that fit with the current translation.
		float newScale = Math.abs(originalImageZoom * values[Matrix.MSCALE_X]);
		float newTranslationX = values[Matrix.MTRANS_X] + values[Matrix.MSCALE_X] * matrixValues[Matrix.MTRANS_X];
		float newTranslationY = values[Matrix.MTRANS_Y] + values[Matrix.MSCALE_Y] * matrixValues[Matrix.MTRANS_Y];

		// Widens the limits first so setImageZoom does not clamp the region's zoom.
		setTemporaryMinMaxZoom(newScale);
		// Zooming about (0,0) is enough because the translation is then set absolutely.
		setImageZoom(newScale, 0, 0);
		setSliceTranslation(newTranslationX, newTranslationY);
	}

	public void isolatePointInCanvas(float point_X, float point_Y, float min_X, float min_Y, float max_X, float max_Y) {
		float[] matrixValues = new float[9];
		this.getImageMatrix().getValues(matrixValues);

		float currentZoomX = matrixValues[Matrix.MSCALE_X];
		float currentZoomY = matrixValues[Matrix.MSCALE_Y];
		//noinspection SuspiciousNameCombination
		float currentTranslationX = matrixValues[Matrix.MTRANS_X];
		float currentTranslationY = matrixValues[Matrix.MTRANS_Y];

		float zoomX = mPostTransformsInitialMatrixValues[Matrix.MSCALE_X];
		float zoomY = mPostTransformsInitialMatrixValues[Matrix.MSCALE_Y];
		//noinspection SuspiciousNameCombination
		float translationX = mPostTransformsInitialMatrixValues[Matrix.MTRANS_X];
		float translationY = mPostTransformsInitialMatrixValues[Matrix.MTRANS_Y];
		float skewX = mPostTransformsInitialMatrixValues[Matrix.MSKEW_X];
		float skewY = mPostTransformsInitialMatrixValues[Matrix.MSKEW_Y];

		// The point is in drawable pixels and is placed with the default fit, so the animation
		// also resets any zoom and pan.
		float[] pointsToBeScaled = {point_X, point_Y};
		mPostTransformsInitialMatrix.mapPoints(pointsToBeScaled);
		float point_X_SCALED = pointsToBeScaled[0];
		float point_Y_SCALED = pointsToBeScaled[1];
		float MAX_GAP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28.0f, getResources().getDisplayMetrics());

		// Shifts the default translation so the point ends MAX_GAP inside the given box. Example:
		// a point mapped to x -50 with min_X 0 and MAX_GAP 56 px moves the translation by 106.
		if (point_X_SCALED < min_X) {
			translationX = min_X + MAX_GAP - point_X_SCALED + translationX;
		} else if (point_X_SCALED > max_X) {
			translationX = max_X - MAX_GAP - point_X_SCALED + translationX;
		}
		if (point_Y_SCALED < min_Y) {
			translationY = min_Y + MAX_GAP - point_Y_SCALED + translationY;
		} else if (point_Y_SCALED > max_Y) {
			translationY = max_Y - MAX_GAP - point_Y_SCALED + translationY;
		}

		// Skips the animation when the image is already within 0.1 px and 1e-5 scale of the
		// target.
		if (Math.abs(translationX - currentTranslationX) > 0.1f
				|| Math.abs(translationY - currentTranslationY) > 0.1f
				|| Math.abs(zoomX - currentZoomX) > 0.00001f
				|| Math.abs(zoomY - currentZoomY) > 0.00001f) {
			ValueAnimator animator = createSliceAnimation(500, translationX, translationY, zoomX, zoomY, skewX, skewY);
			animator.start();
		}
	}

	/**
	 * Fitting needs the view and drawable sizes, so it is deferred to the next onDraw.
	 */
	public void loadRegionOfInterest(int x, int y, int width, int height, int orientation) {
		mWaitingForROI = true;
		mROI_X = x;
		mROI_Y = y;
		mROI_W = width;
		mROI_H = height;
		mROI_ORIENTATION = orientation;

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int drawWidth = getWidth();
		int drawHeight = getHeight();
		Drawable drawable = getDrawable();
		int intrinsicWidth = 0;
		int intrinsicHeight = 0;
		if (drawable != null) {
			intrinsicWidth = drawable.getIntrinsicWidth();
			intrinsicHeight = drawable.getIntrinsicHeight();
		}
		if (mPreviousWidth != drawWidth || mPreviousHeight != drawHeight
				|| mPreviousIntrinsicWidth != intrinsicWidth || mPreviousIntrinsicHeight != intrinsicHeight) {
			mMustReset = true;
			mPreviousWidth = drawWidth;
			mPreviousHeight = drawHeight;
			mPreviousIntrinsicWidth = intrinsicWidth;
			mPreviousIntrinsicHeight = intrinsicHeight;
		}
		if (mMustReset) {
			updateImage();
		}
		// Runs after any reset and before super.onDraw, so the matrix is set before the drawable
		// is drawn.
		if (mWaitingForROI && intrinsicWidth != 0 && intrinsicHeight != 0 && drawWidth != 0 && drawHeight != 0) {
			fitWithRegionOfInterest();
		}
		super.onDraw(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();

		// Once the gesture has gone to external scrolling, the scale detector gets no more moves.
		// Up and cancel are always passed so it can end its gesture.
		if (!mCurrentGestureHasScrolled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mScaleDetector.onTouchEvent(event);
		}

		float x, y;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mFirstActivePointerId = event.getPointerId(event.getActionIndex());
				x = event.getX();
				y = event.getY();
				mPreviousMidPointX = x;
				mPreviousMidPointY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger marks the gesture as a zoom, which blocks taps, long press and
				// external scrolling until the gesture ends. The midpoint is reset so panning
				// starts from where the two fingers are.
				if (!mCurrentGestureHasScrolled) {
					mCurrentGestureHasZoomed = true;
					if (event.findPointerIndex(mSecondActivePointerId) == -1) {
						int firstIndex = event.findPointerIndex(mFirstActivePointerId);
						int secondIndex = event.getActionIndex();
						mSecondActivePointerId = event.getPointerId(secondIndex);
						x = (event.getX(firstIndex) + event.getX(secondIndex)) * 0.5f;
						y = (event.getY(firstIndex) + event.getY(secondIndex)) * 0.5f;
						mPreviousMidPointX = x;
						mPreviousMidPointY = y;
					}
				}
				break;
			// The POINTER_UP event still contains the lifted pointer, so it is excluded when
			// choosing replacements. The previous midpoint is reset to the remaining pointers so
			// the next move does not jump.
			case MotionEvent.ACTION_POINTER_UP:
				final int removePointerId = event.getPointerId(event.getActionIndex());

				if (removePointerId == mFirstActivePointerId) {
					if (event.findPointerIndex(mSecondActivePointerId) != -1) {
						mFirstActivePointerId = mSecondActivePointerId;
						mSecondActivePointerId = -1;
					} else {
						mSecondActivePointerId = -1;

						final int count = event.getPointerCount();
						boolean found = false;
						for (int i = 0; i < count && !found; i++) {
							int pointerId = event.getPointerId(i);
							if (removePointerId != pointerId
									&& mFirstActivePointerId != pointerId
									&& mSecondActivePointerId != pointerId) {
								mFirstActivePointerId = pointerId;
								found = true;
							}
						}
					}
				}
				// The tracked second pointer is still down, so nothing needs reassigning.
				if (mSecondActivePointerId != -1 && removePointerId != mSecondActivePointerId) {
					break;
				}

				boolean found = false;
				final int count = event.getPointerCount();
				if (count > 1) {
					for (int i = 0; i < count && !found; i++) {
						int pointerId = event.getPointerId(i);
						if (removePointerId != pointerId
								&& mFirstActivePointerId != pointerId
								&& mSecondActivePointerId != pointerId) {
							mSecondActivePointerId = pointerId;
							found = true;
						}
					}
				}

				int firstIndex = event.findPointerIndex(mFirstActivePointerId);
				int secondIndex;
				if (found) {
					secondIndex = event.findPointerIndex(mSecondActivePointerId);
				} else {
					secondIndex = -1;
				}

				if (firstIndex != -1 && secondIndex != -1) {
					x = (event.getX(firstIndex) + event.getX(secondIndex)) * 0.5f;
					y = (event.getY(firstIndex) + event.getY(secondIndex)) * 0.5f;
					mPreviousMidPointX = x;
					mPreviousMidPointY = y;
				} else {
					if (!found) {
						mSecondActivePointerId = -1;
					}
					x = event.getX(firstIndex);
					y = event.getY(firstIndex);
					mPreviousMidPointX = x;
					mPreviousMidPointY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
		}
		// Panning runs for zoom gestures, or for a zoomed image that is not scrolled externally
		// when FensaTorApplication.isFingerAlwaysScroll() is false. The first 50 ms after the down are ignored.
		if (action == MotionEvent.ACTION_MOVE
				&& (mCurrentGestureHasZoomed
				|| (!FensaTorApplication.isFingerAlwaysScroll()
				&& !mCurrentGestureHasScrolled
				&& isZoomed()))
				&& event.getEventTime() - event.getDownTime() > 50) {
			int firstIndex = event.findPointerIndex(mFirstActivePointerId);
			int secondIndex = event.findPointerIndex(mSecondActivePointerId);
			if (firstIndex != -1 && secondIndex != -1) {
				x = (event.getX(firstIndex) + event.getX(secondIndex)) * 0.5f;
				y = (event.getY(firstIndex) + event.getY(secondIndex)) * 0.5f;
				panSlice(x, y);
			} else if (firstIndex != -1) {
				x = event.getX(firstIndex);
				y = event.getY(firstIndex);
				panSlice(x, y);
			}
		}
		if (!mCurrentGestureHasZoomed) {
			mInternalGestureDetector.onTouchEvent(event);
		}
		// While zooming, the internal detector gets a synthetic cancel each event so pending taps
		// and long presses are dropped. The obtained event is recycled right after.
		if (mCurrentGestureHasZoomed) {
			MotionEvent e = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());
			mInternalGestureDetector.onTouchEvent(e);
			e.recycle();
		}
		// getAction equals the masked action for UP and CANCEL. Per-gesture state is cleared here.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mCurrentGestureHasZoomed = false;
				mCurrentGestureHasScrolled = false;
				mFirstActivePointerId = -1;
				mSecondActivePointerId = -1;
				updateImage();
				break;
		}
		return true;
	}

	/**
	 * Moves the image by the distance between the previous mid point and the
	 * given one, then stores the given point as the previous mid point.
	 */
	public void panSlice(float x, float y) {
		mTransformMatrix.getValues(mNewValues);
		float translationX = mNewValues[Matrix.MTRANS_X];
		float translationY = mNewValues[Matrix.MTRANS_Y];

		// Example: a midpoint that moved from 100 to 130 adds 30 to the translation.
		float translationGapX = mPreviousMidPointX - x;
		float translationGapY = mPreviousMidPointY - y;
		translationX -= translationGapX;
		translationY -= translationGapY;

		mPreviousMidPointX = x;
		mPreviousMidPointY = y;

		setSliceTranslation(translationX, translationY);
	}

	//region Public methods

	/**
	 * Resets the image transformation to the default fit for the current
	 * orientation.
	 */
	public void resetImage() {
		mMustReset = true;
		updateImage();
	}

	public void resetImageToDefault() {
		// Assigning directly is enough because the reset rebuilds from the default fit and does
		// not undo mPreviousOrientation.
		mCurrentOrientation = ORIENTATION.UP;
		resetImage();
	}

	public void rotateLeft() {
		switch (mCurrentOrientation) {
			case UP:
				mCurrentOrientation = ORIENTATION.LEFT;
				break;
			case LEFT:
				mCurrentOrientation = ORIENTATION.DOWN;
				break;
			case DOWN:
				mCurrentOrientation = ORIENTATION.RIGHT;
				break;
			case RIGHT:
				mCurrentOrientation = ORIENTATION.UP;
				break;
			case UP_MIRRORED:
				mCurrentOrientation = ORIENTATION.LEFT_MIRRORED;
				break;
			case LEFT_MIRRORED:
				mCurrentOrientation = ORIENTATION.DOWN_MIRRORED;
				break;
			case DOWN_MIRRORED:
				mCurrentOrientation = ORIENTATION.RIGHT_MIRRORED;
				break;
			case RIGHT_MIRRORED:
				mCurrentOrientation = ORIENTATION.UP_MIRRORED;
				break;
		}
		applyTransformations(false);
		updateImage();
		analyticsFirebaseLogOrientation();
	}

	/**
	 * Changes the actual orientation to the right side.
	 */
	public void rotateRight() {
		switch (mCurrentOrientation) {
			case UP:
				mCurrentOrientation = ORIENTATION.RIGHT;
				break;
			case LEFT:
				mCurrentOrientation = ORIENTATION.UP;
				break;
			case DOWN:
				mCurrentOrientation = ORIENTATION.LEFT;
				break;
			case RIGHT:
				mCurrentOrientation = ORIENTATION.DOWN;
				break;
			case UP_MIRRORED:
				mCurrentOrientation = ORIENTATION.RIGHT_MIRRORED;
				break;
			case LEFT_MIRRORED:
				mCurrentOrientation = ORIENTATION.UP_MIRRORED;
				break;
			case DOWN_MIRRORED:
				mCurrentOrientation = ORIENTATION.LEFT_MIRRORED;
				break;
			case RIGHT_MIRRORED:
				mCurrentOrientation = ORIENTATION.DOWN_MIRRORED;
				break;
		}
		applyTransformations(false);
		updateImage();
		analyticsFirebaseLogOrientation();
	}

	/**
	 * Scales the image around the focus point. When the resulting zoom is
	 * outside of the zoom limits, it is clamped by setImageZoom.
	 */
	public void scaleImage(float scaleFactor, float focusX, float focusY) {
		Matrix tempMatrix = mTempMatrix;
		tempMatrix.set(mTransformMatrix);
		tempMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
		tempMatrix.getValues(mNewValues);
		float newTempMinZoom = Math.min(mMinZoom, mTemporaryMinZoom);
		float newTempMaxZoom = Math.max(mMaxZoom, mTemporaryMaxZoom);
		float zoomX = getRealScale(mNewValues[Matrix.MSCALE_X],
				mNewValues[Matrix.MSKEW_Y]);
		// Zooms outside the limits go to setImageZoom to be clamped.
		if (zoomX < newTempMinZoom || zoomX > newTempMaxZoom) {
			setImageZoom(zoomX, focusX, focusY);
		} else if (zoomX != mCurrentZoom) {
			mTransformMatrix.set(tempMatrix);
			tempMatrix.getValues(mNewValues);
			mCurrentZoom = getRealScale(mNewValues[Matrix.MSCALE_X],
					mNewValues[Matrix.MSKEW_Y]);
			// Back inside the normal limits, a temporary widening is dropped. Example: a temporary
			// max of 15 returns to 10 once the zoom falls to 9.
			if (mCurrentZoom > mMinZoom) {
				mTemporaryMinZoom = mMinZoom;
			}
			if (mCurrentZoom < mMaxZoom) {
				mTemporaryMaxZoom = mMaxZoom;
			}
			updateImage();
		}
	}

	/**
	 * Sets the rect the image is fitted into by default, given by its left,
	 * top, right and bottom edges, and resets the image when it changes.
	 */
	public void setBorderViewRect(float x, float y, float width, float height) {
		// The 0.01 tolerance ignores float noise. A real change discards the user's pan and zoom.
		if (Math.abs(mBorderViewRect.left - x) > 0.01
				|| Math.abs(mBorderViewRect.top - y) > 0.01
				|| Math.abs(mBorderViewRect.right - width) > 0.01
				|| Math.abs(mBorderViewRect.bottom - height) > 0.01) {
			mBorderViewRect.set(x, y, width, height);
			resetImage();
		}
	}

	/**
	 * Zooms the image to the given scale around the center point, clamped to
	 * the zoom limits.
	 */
	public void setImageZoom(float scale, float centerX, float centerY) {
		float newTempMinZoom = Math.min(this.mMinZoom, mTemporaryMinZoom);
		float newTempMaxZoom = Math.max(this.mMaxZoom, mTemporaryMaxZoom);
		// Example: limits 0.4 to 10 and a request of 12 give 10. The ratio to the current scale is
		// then applied, so going from 2 to 5 posts a scale of 2.5.
		scale = Math.max(newTempMinZoom, Math.min(scale, newTempMaxZoom));
		if (scale != mCurrentZoom) {
			mTransformMatrix.getValues(mNewValues);
			float oldScale = getRealScale(mNewValues[Matrix.MSCALE_X],
					mNewValues[Matrix.MSKEW_Y]);
			scale /= oldScale;
			mTransformMatrix.postScale(scale, scale, centerX, centerY);
			mTransformMatrix.getValues(mNewValues);
			mCurrentZoom = getRealScale(mNewValues[Matrix.MSCALE_X],
					mNewValues[Matrix.MSKEW_Y]);
			if (mCurrentZoom > mMinZoom) {
				mTemporaryMinZoom = mMinZoom;
			}
			if (mCurrentZoom < mMaxZoom) {
				mTemporaryMaxZoom = mMaxZoom;
			}
			updateImage();
		}
	}

	public void setOnResetZoomListener(OnResetZoomListener onResetZoomListener) {
		mOnResetZoomListener = onResetZoomListener;
	}

	public void setOnStartZoomListener(OnStartZoomListener onStartZoomListener) {
		mOnStartZoomListener = onStartZoomListener;
	}


	/**
	 * Sets the translation X and Y of the image, keeping at least part of
	 * the image inside the view for the current orientation.
	 *
	 * @param newX The new translation X of the view
	 * @param newY The new translation Y of the view
	 */
	public void setSliceTranslation(float newX, float newY) {
		// Bounds use mCurrentZoom, so it must be up to date before this is called.
		float currentZoom = mCurrentZoom;
		float gapLimit = 50.0f * getResources().getDisplayMetrics().density;
		float currentWidth = getWidth();
		float currentHeight = getHeight();
		Drawable drawable = getDrawable();
		int intrinsicWidth = 0;
		int intrinsicHeight = 0;
		if (drawable != null) {
			intrinsicWidth = drawable.getIntrinsicWidth();
			intrinsicHeight = drawable.getIntrinsicHeight();
		}
		float minX = -10000f;
		float minY = 0f;
		float maxX = 10000f;
		float maxY = 10000f;

		// The matrix translation is where drawable pixel (0,0) lands, and which corner of the
		// shown image that is depends on the orientation. Each case bounds it so at least gapLimit
		// of the image stays inside the view. Every case sets minX, maxX and maxY. minY keeps 0
		// for DOWN_MIRRORED, LEFT and RIGHT_MIRRORED, where (0,0) lands on the image's bottom
		// edge.
		switch (mCurrentOrientation) {
			case UP:
				minX = intrinsicWidth * -currentZoom;
				minY = intrinsicHeight * -currentZoom;
				maxX = currentWidth;
				maxY = currentHeight;
				break;
			case UP_MIRRORED:
				minX = 0f;
				minY = intrinsicHeight * -currentZoom;
				maxX = currentWidth + intrinsicWidth * currentZoom;
				maxY = currentHeight;
				break;
			case DOWN:
				minX = 0f;
				minY = 0f;
				maxX = currentWidth + intrinsicWidth * currentZoom;
				maxY = currentHeight + intrinsicHeight * currentZoom;
				break;
			case DOWN_MIRRORED:
				minX = intrinsicWidth * -currentZoom;
				maxX = currentWidth;
				maxY = currentHeight + intrinsicHeight * currentZoom;
				break;
			case LEFT:
				minX = intrinsicHeight * -currentZoom;
				maxX = currentWidth;
				maxY = currentHeight + intrinsicWidth * currentZoom;
				break;
			case LEFT_MIRRORED:
				minX = intrinsicHeight * -currentZoom;
				minY = intrinsicWidth * -currentZoom;
				maxX = currentWidth;
				maxY = currentHeight;
				break;
			case RIGHT:
				minX = 0f;
				minY = intrinsicWidth * -currentZoom;
				maxX = currentWidth + intrinsicHeight * currentZoom;
				maxY = currentHeight;
				break;
			case RIGHT_MIRRORED:
				minX = 0f;
				maxX = currentWidth + intrinsicHeight * currentZoom;
				maxY = currentHeight + intrinsicWidth * currentZoom;
				break;
		}
		// Example for UP: a 1000 px wide drawable at zoom 0.5 with gapLimit 100 gives minX -400
		// and maxX width-100. This keeps at least 100 px of the image visible on each side.
		minX += gapLimit;
		minY += gapLimit;
		maxY -= gapLimit;
		maxX -= gapLimit;
		newX = Math.max(Math.min(newX, maxX), minX);
		newY = Math.max(Math.min(newY, maxY), minY);


		mTransformMatrix.getValues(mNewValues);
		float oldX = mNewValues[Matrix.MTRANS_X];
		float oldY = mNewValues[Matrix.MTRANS_Y];
		if (oldX != newX || oldY != newY) {
			mNewValues[Matrix.MTRANS_X] = newX;
			mNewValues[Matrix.MTRANS_Y] = newY;
			mTransformMatrix.setValues(mNewValues);

			updateImage();
		}
	}

	/**
	 * Switches the horizontal mirroring of the current image.
	 * Optimized to use 1 total callback of updateImage.
	 */
	public void switchHorizontalMirror() {
		switch (mCurrentOrientation) {
			case UP:
				mCurrentOrientation = ORIENTATION.UP_MIRRORED;
				break;
			case DOWN:
				mCurrentOrientation = ORIENTATION.DOWN_MIRRORED;
				break;
			case LEFT:
				// Flipping a quarter-turned image horizontally equals the opposite quarter turn of
				// the mirrored image.
				mCurrentOrientation = ORIENTATION.RIGHT_MIRRORED;
				break;
			case RIGHT:
				mCurrentOrientation = ORIENTATION.LEFT_MIRRORED;
				break;
			case UP_MIRRORED:
				mCurrentOrientation = ORIENTATION.UP;
				break;
			case DOWN_MIRRORED:
				mCurrentOrientation = ORIENTATION.DOWN;
				break;
			case LEFT_MIRRORED:
				mCurrentOrientation = ORIENTATION.RIGHT;
				break;
			case RIGHT_MIRRORED:
				mCurrentOrientation = ORIENTATION.LEFT;
				break;
		}
		applyTransformations(false);
		updateImage();
		analyticsFirebaseLogOrientation();
	}

	/**
	 * Switches the vertical mirroring of the current image.
	 * Optimized to use 1 total callback of updateImage.
	 */
	public void switchVerticalMirror() {
		switch (mCurrentOrientation) {
			case UP:
				mCurrentOrientation = ORIENTATION.DOWN_MIRRORED;
				break;
			case DOWN:
				mCurrentOrientation = ORIENTATION.UP_MIRRORED;
				break;
			case LEFT:
				// A vertical flip is a horizontal mirror turned 180 degrees, so quarter turns keep
				// their side.
				mCurrentOrientation = ORIENTATION.LEFT_MIRRORED;
				break;
			case RIGHT:
				mCurrentOrientation = ORIENTATION.RIGHT_MIRRORED;
				break;
			case UP_MIRRORED:
				mCurrentOrientation = ORIENTATION.DOWN;
				break;
			case DOWN_MIRRORED:
				mCurrentOrientation = ORIENTATION.UP;
				break;
			case LEFT_MIRRORED:
				mCurrentOrientation = ORIENTATION.LEFT;
				break;
			case RIGHT_MIRRORED:
				mCurrentOrientation = ORIENTATION.RIGHT;
				break;
		}
		applyTransformations(false);
		updateImage();
		analyticsFirebaseLogOrientation();
	}

	/*
	 * Returns whether the current gesture is scrolled by the external
	 * gesture listener instead of panning the image.
	 */
	public boolean useExternalScrolling() {
		return this.mCurrentGestureHasScrolled;
	}

	/**
	 * Keeps pan and zoom like the rotate methods, but logs no orientation event.
	 */
	public void setCurrentOrientation(ORIENTATION orientation) {
		mCurrentOrientation = orientation;
		applyTransformations(false);
		updateImage();
	}
}
