package fensator.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.res.ResourcesCompat;

import net.ixrivan.vetanatomy.R;

/**
 * A image view with a cross reference line drawn by the class. The drawn path
 * has to be given to the cross reference object.
 * 
 * 
 */
public class CrossReferenceImageView extends AppCompatImageView {

	/**
	 * The line paint is the default color blue with antialiased rounded
	 * corner.
	 */
	protected final Paint mLinePaint;

	/**
	 * The path to the cross reference of the current moved object, initialised
	 * to null.
	 */
	protected Path mCrossReferencePath = null;

	/**
	 * Maps drawable pixels to view pixels. The image and the cross reference path share it.
	 */
	protected final Matrix mTransformMatrix;

	protected final RectF mDrawableRect;

	protected final RectF mViewRect;

	/**
	 * Constructor expecting only an android context.
	 * 
	 * @param context  android context to display the view
	 */
	public CrossReferenceImageView(final Context context) {
		// Every constructor ends in the three-argument one, which initialises the final fields.
		this(context, null);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * This implementation of onDraw scales the drawable to fit the view, then
	 * draws the cross reference line on top of it with the same image matrix.
	 * 
	 * @param canvas
	 * 
	 */
	@Override
	public void onDraw(final Canvas canvas) {

		// Set the Image View Matrix
		final Drawable d = getDrawable();
		int dwidth = 0;
		int dheight = 0;
		if (d != null) {
			dwidth = d.getIntrinsicWidth();
			dheight = d.getIntrinsicHeight();
		}

		final float vwidth = getWidth();
		final float vheight = getHeight();

		// With no drawable or a zero-sized view, the previous matrix is kept. It is the identity
		// until the first fit.
		if (dwidth != 0 && dheight != 0 && vwidth != 0 && vheight != 0) {

			mDrawableRect.set(0, 0, dwidth, dheight);
			mViewRect.set(0, 0, vwidth, vheight);
			// this class extends image view to make the matrix available
			mTransformMatrix.setRectToRect(mDrawableRect, mViewRect,
					Matrix.ScaleToFit.CENTER);
		}

		// Must be set before super.onDraw so the image is drawn with the fitted matrix.
		setImageMatrix(mTransformMatrix);
		super.onDraw(canvas);

		if (getDrawable() != null && mCrossReferencePath != null) {
			// Path coordinates are in drawable pixels, so the same matrix places the line over the
			// image. It also scales the stroke width.
			final int saveCount = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			canvas.concat(getImageMatrix());
			canvas.drawPath(mCrossReferencePath, mLinePaint);
			canvas.restoreToCount(saveCount);
		}

	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w;
		int h;

		// Get the available size in which the image must fit.
		final int maxW = MeasureSpec.getSize(widthMeasureSpec);
		final int maxH = MeasureSpec.getSize(heightMeasureSpec);

		// As we want the max scaled version of the image correctly fitted in
		// the available size, we need the minimum of the two scale ratios.

		final Drawable d = getDrawable();
		int dwidth = 0;
		int dheight = 0;
		if (d != null) {
			dwidth = d.getIntrinsicWidth();
			dheight = d.getIntrinsicHeight();
		}

		// No drawable, or a zero intrinsic size, measures 0 x 0. Only the spec size is used, not
		// its mode.
		if (dwidth == 0 || dheight == 0) {
			w = 0;
			h = 0;
		} else {
			// Example: 400 x 600 available and a 200 x 100 drawable give sW = 2 and sH = 6. The
			// scale of 2 yields 400 x 200.
			final float sW = maxW / (float) dwidth;
			final float sH = maxH / (float) dheight;
			float scale;
			if (sW < sH) {
				scale = sW;
			} else {
				scale = sH;
			}

			w = (int) Math.floor((scale) * dwidth);
			h = (int) Math.floor((scale) * dheight);
		}

		final int measuredWidth = w;
		final int measuredHeight = h;

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Set the line to be drawn on the top of the image. the line is defined by
	 * a path.
	 * 
	 * @param crossReferencePath
	 *            drawn to the top of the drawable
	 */
	public void setCrossReferenceLine(final Path crossReferencePath) {
		mCrossReferencePath = crossReferencePath;
		invalidate();
	}

	/**
	 * Default constructor expecting an android context.
	 * 
	 * @param context  android context to display the view
	 * @param attrs   Android's attributes associated to the view.
	 */
	public CrossReferenceImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor expecting an android context in which the view must be added,
	 * and a set of attributes.
	 * 
	 * @param context  Context in which the component must be added Android context to
	 *            display the view
	 * @param attrs   Android's attributes associated to the view.
	 * @param defStyle   Default style id associated to the object to overwrite the style
	 *            associated to the base class.
	 */
	public CrossReferenceImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		mTransformMatrix = new Matrix();

		mDrawableRect = new RectF();

		mViewRect = new RectF();

		mLinePaint = new Paint();
		// Required so the matrix set in onDraw takes effect.
		setScaleType(ScaleType.MATRIX);

		// Initializing paint for drawing the line.
		// Setting the line to be antialiased.
		mLinePaint.setAntiAlias(true);

		// setting line color to be the dark blue of the app.
		mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.dark_blue_500, null));

		// setting the line to be a stroke one
		mLinePaint.setStyle(Paint.Style.STROKE);

		// Setting way paths drawn joined to be rounded
		mLinePaint.setStrokeJoin(Paint.Join.ROUND);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);

		// Setting line width to be one density-independent pixel.
		mLinePaint.setStrokeWidth(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
	}

}
