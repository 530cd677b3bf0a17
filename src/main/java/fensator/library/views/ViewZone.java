/*
 * A selection frame that can be dragged and resized inside its parent. onSizeChanged computes an
 * inner rect, inset by a fixed padding, plus eight round handles on its corners and edge
 * midpoints, and onDraw paints them. A touch down picks the handle nearest the finger, or the
 * centre, which means drag. Each move then either resizes the view through its desired size, which
 * onMeasure enforces, or shifts it with setX/setY, clamped to the parent. A close button sits in
 * the top-right margin, and listeners hear each move step and the end of the gesture.
 */
package fensator.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import net.ixrivan.vetanatomy.R;

public class ViewZone extends ViewGroup
{
	public interface OnEndGestureListener
	{
		public void	onEndGesture();
	}
	
	public interface OnGestureListenerInstantLabel
	{
		public void onGestureInstant();
	}
	
	/**
	 * Per-handle drawing data: mBounds is the handle's oval box in view coordinates and mGradient
	 * its fill shader; onSizeChanged rebuilds both.
	 */
	public static class AnchorData
	{
		RectF	mBounds = new RectF();
	
		LinearGradient	mGradient = null;
	}
	
	/**
	 * Tells resizeUsingTouchLocation how a finger move maps onto the frame. adjustsX and adjustsY
	 * are 1 when the handle moves the left or top edge, so the origin shifts by minus the size
	 * change. adjustsW is 1 for left-edge handles and -1 for right-edge ones, while adjustsH is -1
	 * for top and 1 for bottom, because width uses old minus new x and height uses new minus old
	 * y.
	 */
	public static class UserResizableViewAnchorPoint
	{
		int adjustsX, adjustsY, adjustsW, adjustsH;
		
		public UserResizableViewAnchorPoint(int xAdjust, int yAdjust, int wAdjust, int hAdjust)
		{
			adjustsX = xAdjust;
			adjustsY = yAdjust;
			adjustsW = wAdjust;
			adjustsH = hAdjust;
		}
	}
	
	/**
	 * NO_RESIZE, all zeros, marks a drag and is the only constant isResizing treats as not
	 * resizing. Example: with MIDDLE_LEFT and the finger 10px further left, deltaW = 10 and deltaX
	 * = -10, so the right edge stays put.
	 */
	protected final static UserResizableViewAnchorPoint NO_RESIZE = new UserResizableViewAnchorPoint(0, 0, 0, 0),
			UPPER_LEFT = new UserResizableViewAnchorPoint(1, 1, 1, -1),
			UPPER_MIDDLE = new UserResizableViewAnchorPoint(0, 1, 0, -1),
			UPPER_RIGHT = new UserResizableViewAnchorPoint(0, 1, -1, -1),
			MIDDLE_LEFT = new UserResizableViewAnchorPoint(1, 0, 1, 0),
			MIDDLE_RIGHT = new UserResizableViewAnchorPoint(0, 0, -1, 0),
			LOWER_LEFT = new UserResizableViewAnchorPoint(1, 0, 1, 1),
			LOWER_MIDDLE = new UserResizableViewAnchorPoint(0, 0, 0, 1),
			LOWER_RIGHT = new UserResizableViewAnchorPoint(0, 0, -1, 1);
	
	/**
	 * Size that resetSize forces, 200dp in pixels; getResources works here because field
	 * initialisers run after the super constructor.
	 */
	protected int mDefaultWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));
	
	protected int mDefaultHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics()));

	/**
	 * A value above zero makes onMeasure use an EXACTLY spec of this size; -1 leaves the parent's
	 * spec alone.
	 */
	protected int mDesiredWidth = -1;

	protected int mDesiredHeight = -1;
	
	/**
	 * Set in initView to three paddings (144dp), so the inner rect can shrink to one padding,
	 * 48dp, wide or high.
	 */
	protected float	mMinWidth, mMinHeight;
	
	/**
	 * Margin between the view's edges and the drawn rect; onLayout also uses it as the side of the
	 * close button's square.
	 */
	protected int	mRectPadding;
	
	protected Paint	mViewZoneRectDrawPaint = new Paint();
	
	protected Paint mViewZoneAnchorDrawPaint = new Paint();
	
	protected Rect	mViewZoneRect = new Rect();
	
	protected AnchorData	mAnchorsData[] = new AnchorData[8];	// UPPER_LEFT, UPPER_MIDDLE, ..., LOWER_RIGHT, row by row
	
	protected RectF mAnchorBoundsAfterInset = new RectF();
	
	protected int mAnchorSize;
	
	protected int mAnchorStartGradientColor, mAnchorEndGradientColor;
	
	protected ImageView	mCloseButton;
	
	protected OnEndGestureListener	mOnEndGestureListener;
	
	protected OnGestureListenerInstantLabel mOnGestureListenerInstantLabel;
	
	/**
	 * Handle chosen on the last touch down, read by every move step until the next down or
	 * setNoResize.
	 */
	protected UserResizableViewAnchorPoint	mCurrentAnchorPoint = NO_RESIZE;
	
	
	public ViewZone(Context context)
	{
		super(context);
		
		initView(context);
	}
	
	public ViewZone(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView(context);
	}
	
	/**
	 * Uses the same bounds as a drag, but against the measured size, so it also holds after a
	 * measure whose layout has not run yet. View x at -vzPadding puts the rect's left edge
	 * mAnchorSize inside the parent. Does nothing when the parent is not a View.
	 */
	public void		fixPositionInParent()
	{
		if (getParent() instanceof View)
		{
			View parentView = (View) getParent();
			int vzPadding = mRectPadding - mAnchorSize;	// Lets the margin around the rect go past the parent's edges
			setX(Math.max(Math.min(getX(), parentView.getWidth() - getMeasuredWidth() + vzPadding), -vzPadding));
			setY(Math.max(Math.min(getY(), parentView.getHeight() - getMeasuredHeight() + vzPadding), -vzPadding));
		}
	}
	
	public Rect	getViewZoneRectBounds()
	{
		return mViewZoneRect;
	}
	
	/**
	 * Sets up the initial view. It is called only once from each constructor
	 * @param context
	 */
	public void	initView(Context context)
	{
		// Software rendering lets the shadow layer on the handle paint show, since hardware
		// acceleration draws setShadowLayer only on text before API 28.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// A view group without a background skips onDraw, which draws the frame and its anchors.
		setWillNotDraw(false);
		
		mRectPadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
		
		mAnchorSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
	
		mAnchorStartGradientColor = Color.rgb(102, 204, 255);
		
		mAnchorEndGradientColor = Color.rgb(0, 0, 255);
		
		mMinWidth = mRectPadding * 3;
		
		mMinHeight = mRectPadding * 3;
		
		mViewZoneRectDrawPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.color_accent, null));
		
		mViewZoneRectDrawPaint.setStyle(Paint.Style.STROKE);
		
		mViewZoneRectDrawPaint.setAntiAlias(true);
		
		mViewZoneRectDrawPaint.setStrokeWidth(Math.max(1.0f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
		
		mViewZoneAnchorDrawPaint.setColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
		
		mViewZoneAnchorDrawPaint.setStyle(Paint.Style.STROKE);
		
		mViewZoneAnchorDrawPaint.setAntiAlias(true);
		
		mViewZoneAnchorDrawPaint.setStrokeWidth(Math.max(1.0f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
		
		mViewZoneAnchorDrawPaint.setShadowLayer(1.0f, 0.5f, 0.5f, Color.BLACK);
		
		// Every slot is filled here because onSizeChanged and onDraw dereference all eight.
		for (int index = 0; index < mAnchorsData.length; index++)
		{
			mAnchorsData[index] = new AnchorData();
		}
		
		// The close button is the only child; onLayout places it in the top-right padding square.
		mCloseButton = new ImageView(context);
		
		LayoutParams closeButtonLayoutParams = mCloseButton.getLayoutParams();
		
		int buttonSide = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		
		// Either branch ends with a 24dp square size request on the button.
		if (closeButtonLayoutParams == null)
		{
			closeButtonLayoutParams = new ViewGroup.LayoutParams(buttonSide, buttonSide);
			
			mCloseButton.setLayoutParams(closeButtonLayoutParams);
		}
		else
		{
			closeButtonLayoutParams.width = buttonSide;
			
			closeButtonLayoutParams.height = buttonSide;
		}
		
		mCloseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		mCloseButton.setImageResource(R.drawable.btn_close_viewzone);
		
		int p = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
		
		mCloseButton.setPadding(p, p, p, p);
		
		addView(mCloseButton);
		
		setOnTouchListener(new View.OnTouchListener()
		{
			// mTouchStart holds the last finger position in parent coordinates, so each move
			// applies only the change since the previous event; mAnchorPointToTest is scratch
			// space for the hit test.
			Point	mTouchEventLocationInView = new Point(),
					mTouchStart = new Point(),
					mAnchorPointToTest = new Point();
			
			public boolean	isResizing()
			{
				return mCurrentAnchorPoint.adjustsH != 0 || mCurrentAnchorPoint.adjustsW != 0 || mCurrentAnchorPoint.adjustsX != 0 || mCurrentAnchorPoint.adjustsY != 0;
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:
						// Down uses view-local coordinates because the handle positions taken from
						// mViewZoneRect are local.
						mTouchEventLocationInView.set(Math.round(event.getX()), Math.round(event.getY()));
						
						mCurrentAnchorPoint = updateAnchorPointWithTouchLocation(mTouchEventLocationInView);
						
						mTouchStart.set(Math.round(v.getX() + event.getX()), Math.round(v.getY() + event.getY()));
				
						// Consuming the down is what keeps the following move and up events coming
						// to this listener.
						return true;
					case MotionEvent.ACTION_MOVE:
						// The view's own position is added because the view moves under the finger
						// during the gesture, so local coordinates would drift while parent
						// coordinates stay stable.
						mTouchEventLocationInView.set(Math.round(v.getX() + event.getX()), Math.round(v.getY() + event.getY()));
						
						if (isResizing())
						{
							resizeUsingTouchLocation(mTouchEventLocationInView, mTouchStart);
					
							// Resetting the start after each step turns the gesture into a chain
							// of small deltas.
							mTouchStart.set(mTouchEventLocationInView.x, mTouchEventLocationInView.y);
						}
						else
						{
							translateUsingTouchLocation(mTouchEventLocationInView, mTouchStart);
						
							mTouchStart.set(mTouchEventLocationInView.x, mTouchEventLocationInView.y);
						}
						
						// Called after every move step, whether drag or resize.
						if (mOnGestureListenerInstantLabel != null)
						{
							mOnGestureListenerInstantLabel.onGestureInstant();
						}
						
					return true;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// Fires on up or cancel even when the finger never moved.
						if (mOnEndGestureListener != null)
						{
							mOnEndGestureListener.onEndGesture();
						}
						
					return true;
				}
				
				// Other actions, such as extra pointers, are not consumed.
				return false;
			}
			
			public float	squareDistance(Point p1, Point p2)
			{
				return (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y);
			}
			
			// The touch is first clamped to the parent's box, so a finger beyond an edge cannot
			// grow the frame past it. Example with MIDDLE_RIGHT, finger from x 300 to 320: deltaW
			// = (300 - 320) * -1 = 20 and deltaX = 0, so the width grows by 20 and x stays.
			public void		resizeUsingTouchLocation(Point touchLocation, Point oldLocation)
			{
				if (getParent() instanceof View)
				{
					View parentView = (View) getParent();
					int vzPadding = mRectPadding - mAnchorSize;	// Lets the margin around the rect go past the parent's edges
					
					touchLocation.x = Math.max(Math.min(touchLocation.x, parentView.getWidth()), 0);
					
					touchLocation.y = Math.max(Math.min(touchLocation.y, parentView.getHeight()), 0);
				
					float	deltaW = (oldLocation.x - touchLocation.x) * mCurrentAnchorPoint.adjustsW,
							deltaX = deltaW * -1.0f * mCurrentAnchorPoint.adjustsX,	
							deltaH = (touchLocation.y - oldLocation.y) * mCurrentAnchorPoint.adjustsH,
							deltaY =  deltaH * -1.0f * mCurrentAnchorPoint.adjustsY;
					
					float xPrime = getX() + deltaX,
							yPrime = getY() + deltaY,
							wPrime = getWidth() + deltaW,
							hPrime = getHeight() + deltaH;
					
					// Below the minimum, a handle that moves the left edge pins the right edge
					// instead, with x = getX() + getWidth() - mMinWidth; other handles keep x.
					if (wPrime < mMinWidth)
					{
						xPrime = mCurrentAnchorPoint.adjustsX == 0 ? getX() : getX() + getWidth() - mMinWidth;
						
						wPrime = mMinWidth;
					}
					
					if (hPrime < mMinHeight)
					{
						yPrime = mCurrentAnchorPoint.adjustsY == 0 ? getY() : getY() + getHeight() - mMinHeight;
						
						hPrime = mMinHeight;
					}
	
					// Keep the view inside the parent, give or take the margin around the rect
					if (xPrime < 0 - vzPadding)
					{
						// Pinning x at the limit recomputes the width from the current frame, so
						// the right edge stays where it was.
						xPrime = 0 - vzPadding;
					
						wPrime = getWidth() + (getX() - xPrime);
					}
					
					if (xPrime + wPrime > parentView.getWidth() + vzPadding)
					{
						// The right edge is capped by shortening the width, leaving x as computed.
						wPrime = parentView.getWidth() + vzPadding - xPrime;
					}
					
					if (yPrime < 0 - vzPadding)
					{
						yPrime = 0 - vzPadding;
					
						hPrime = getY() - yPrime + getHeight();
					}
					
					if (yPrime + hPrime > parentView.getHeight() + vzPadding)
					{
						hPrime = parentView.getHeight() + vzPadding - yPrime;
					}
					
					setX(xPrime);
					
					setY(yPrime);
					
					// onMeasure turns mDesiredWidth and mDesiredHeight into EXACTLY specs, so the
					// new size holds whatever specs the parent passes.
					ViewGroup.LayoutParams lp = getLayoutParams();
					
					lp.width = Math.round(wPrime);
					
					lp.height = Math.round(hPrime);
					
					mDesiredWidth = Math.round(wPrime);
					
					mDesiredHeight = Math.round(hPrime);
					
					// The relayout leads to onSizeChanged, which rebuilds the rect and handle
					// positions for the new size.
					requestLayout();
				}
			}
			
			// Same bounds as fixPositionInParent, applied to the current width and height.
			public void		translateUsingTouchLocation(Point touchLocation, Point oldLocation)
			{
				if (getParent() instanceof View)
				{
					View parentView = (View) getParent();
					int vzPadding = mRectPadding - mAnchorSize;	// Lets the margin around the rect go past the parent's edges
					
					setX(Math.max(Math.min(getX() + touchLocation.x - oldLocation.x, parentView.getWidth() - getWidth() + vzPadding), -vzPadding));
					
					setY(Math.max(Math.min(getY() + touchLocation.y - oldLocation.y, parentView.getHeight() - getHeight() + vzPadding), -vzPadding));
				}
			}
			
			// Picks the nearest of nine points, the rect centre first and then the eight handle
			// centres. Only a strictly smaller squared distance wins, so ties keep the earlier
			// point and a tie with the centre gives NO_RESIZE. Example: rect 48..152 in a 200px
			// view, touch at (60,60). The centre gives 40² + 40² = 3200 and the upper-left corner
			// (48,48) gives 288, so UPPER_LEFT wins.
			public UserResizableViewAnchorPoint		updateAnchorPointWithTouchLocation(Point touchLocation)
			{
				UserResizableViewAnchorPoint	selectedPoint = NO_RESIZE;
		
				int		wCenter = mViewZoneRect.centerX(),
						hCenter = mViewZoneRect.centerY();
				
				mAnchorPointToTest.set(wCenter, hCenter);
				
				float	dist = squareDistance(touchLocation, mAnchorPointToTest),
						distTest;
				
				mAnchorPointToTest.set(mViewZoneRect.left, mViewZoneRect.top);
				
				if (dist > (distTest = squareDistance(touchLocation, mAnchorPointToTest)))
				{
					dist = distTest;
					
					selectedPoint = UPPER_LEFT;
				}
				
				mAnchorPointToTest.set(wCenter, mViewZoneRect.top);
				
				if (dist > (distTest = squareDistance(touchLocation, mAnchorPointToTest)))
				{
					dist = distTest;
					
					selectedPoint = UPPER_MIDDLE;
				}
				
				mAnchorPointToTest.set(mViewZoneRect.right, mViewZoneRect.top);
				
				if (dist > (distTest = squareDistance(touchLocation, mAnchorPointToTest)))
				{
					dist = distTest;
					
					selectedPoint = UPPER_RIGHT;
				}
				
				mAnchorPointToTest.set(mViewZoneRect.left, hCenter);
				
				if (dist > (distTest = squareDistance(touchLocation, mAnchorPointToTest)))
				{
					dist = distTest;
					
					selectedPoint = MIDDLE_LEFT;
				}
				
				mAnchorPointToTest.set(mViewZoneRect.right, hCenter);
				
				if (dist > (distTest = squareDistance(touchLocation, mAnchorPointToTest)))
				{
					dist = distTest;
					
					selectedPoint = MIDDLE_RIGHT;
				}
				
				mAnchorPointToTest.set(mViewZoneRect.left, mViewZoneRect.bottom);
				
				if (dist > (distTest = squareDistance(touchLocation, mAnchorPointToTest)))
				{
					dist = distTest;
					
					selectedPoint = LOWER_LEFT;
				}
				
				mAnchorPointToTest.set(wCenter, mViewZoneRect.bottom);
				
				if (dist > (distTest = squareDistance(touchLocation, mAnchorPointToTest)))
				{
					dist = distTest;
					
					selectedPoint = LOWER_MIDDLE;
				}
				
				mAnchorPointToTest.set(mViewZoneRect.right, mViewZoneRect.bottom);
				
				if (dist > squareDistance(touchLocation, mAnchorPointToTest))
				{
					selectedPoint = LOWER_RIGHT;
				}
				
				return selectedPoint;
			}
		});
	}
	
	@Override
	public void	onDraw(Canvas canvas)
	{
		float	curStrokeWidth = 0;
		
		// Draws the selection rect
		canvas.drawRect(mViewZoneRect, mViewZoneRectDrawPaint);
		
		for (AnchorData anchor : mAnchorsData)
		{
			mViewZoneAnchorDrawPaint.setShader(anchor.mGradient);
			
			mViewZoneAnchorDrawPaint.setStyle(Paint.Style.FILL);
			
			curStrokeWidth = mViewZoneAnchorDrawPaint.getStrokeWidth() / 2.0f;
			
			mAnchorBoundsAfterInset.set(anchor.mBounds.left + curStrokeWidth, anchor.mBounds.top + curStrokeWidth, anchor.mBounds.right - curStrokeWidth, anchor.mBounds.bottom - curStrokeWidth);	// Bounds will draw a complete circle plus its stroke width. To adjust it, we need to have it precisely inset by half its stroke width. If the fill use the exact bounds, it will mark a complete circle plus its stroke width
			
			canvas.drawOval(mAnchorBoundsAfterInset, mViewZoneAnchorDrawPaint);
		
			mViewZoneAnchorDrawPaint.setStyle(Paint.Style.STROKE);
		
			mViewZoneAnchorDrawPaint.setShader(null);
		
			canvas.drawOval(anchor.mBounds, mViewZoneAnchorDrawPaint);
		}
	}
	
	@Override
	public void	onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Only the close button is laid out: the mRectPadding square at the top-right corner,
		// outside the drawn rect.
		r -= l;	// Get width
		
		mCloseButton.layout(r - mRectPadding, 0, r, mRectPadding);
	}
	
	@Override
	public void	onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mDesiredWidth > 0)
		{
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(mDesiredWidth, MeasureSpec.EXACTLY);
		}
		
		if (mDesiredHeight > 0)
		{
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(mDesiredHeight, MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The button's measured size goes unused, since onLayout gives it the padding square.
		mCloseButton.measure(0, 0);
	}
	
	@Override
	public void	onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Worked numbers at density 1: padding 48, handle 8, inset 44. The upper-left box
		// (0,0,8,8) shifts to (44,44,52,52), centred on the rect corner (48,48); in a 200px-wide
		// view the upper-middle box spans 96..104. Each handle is thus centred on a point the hit
		// test uses.
		mViewZoneRect.set(mRectPadding, mRectPadding, w - mRectPadding, h - mRectPadding);
		
		float	position = mAnchorSize,
				inset = mRectPadding - position / 2.0f,
				insetNeg = -inset;;
		
		mAnchorsData[0].mBounds.set(0, 0, position, position);	// Upper left
		mAnchorsData[0].mBounds.offset(inset, inset);
		
		mAnchorsData[1].mBounds.set((getWidth() - position) / 2.0f, 0, (getWidth() - position) / 2.0f + position, position);	// Upper middle
		mAnchorsData[1].mBounds.offset(0, inset);
		
		mAnchorsData[2].mBounds.set(getWidth() - position, 0, getWidth(), position);	// Upper right
		mAnchorsData[2].mBounds.offset(insetNeg, inset);
		
		mAnchorsData[3].mBounds.set(0, (getHeight() - position) / 2.0f, position, (getHeight() - position) / 2.0f + position);	// Middle left
		mAnchorsData[3].mBounds.offset(inset, 0);
		
		mAnchorsData[4].mBounds.set(getWidth() - position, (getHeight() - position) / 2.0f, getWidth(), (getHeight() - position) / 2.0f + position);	// Middle right
		mAnchorsData[4].mBounds.offset(insetNeg, 0);
		
		mAnchorsData[5].mBounds.set(0, getHeight() - position, position, getHeight());	// Lower left
		mAnchorsData[5].mBounds.offset(inset, insetNeg);
		
		mAnchorsData[6].mBounds.set((getWidth() - position) / 2.0f, getHeight() - position, (getWidth() - position) / 2.0f + position, getHeight());	// Lower middle
		mAnchorsData[6].mBounds.offset(0, insetNeg);
		
		mAnchorsData[7].mBounds.set(getWidth() - position, getHeight() - position, getWidth(), getHeight());	// Lower right
		mAnchorsData[7].mBounds.offset(insetNeg, insetNeg);
		
		for (AnchorData anchor : mAnchorsData)
		{
			// Each gradient runs top to bottom across its own handle, so it has to be rebuilt
			// whenever the bounds move.
			anchor.mGradient = new LinearGradient(anchor.mBounds.centerX(), anchor.mBounds.top, anchor.mBounds.centerX(), anchor.mBounds.bottom, mAnchorStartGradientColor, mAnchorEndGradientColor, Shader.TileMode.MIRROR);
		}
	}
	
	public void		resetSize()
	{
		mDesiredWidth = mDefaultWidth;
		mDesiredHeight = mDefaultHeight;
		
		// measure(0, 0) runs onMeasure at once, where the positive desired sizes replace the zero
		// specs with 200dp EXACTLY specs.
		measure(0, 0);
		requestLayout();
	}
	
	public void		setNoResize()
	{
		// Until the next touch down, moves drag the frame instead of resizing it.
		mCurrentAnchorPoint = NO_RESIZE;
	}
	
	public void		setOnClickCloseButton(View.OnClickListener l)
	{
		mCloseButton.setOnClickListener(l);
	}
	
	public void		setOnEndGestureListener(OnEndGestureListener l)
	{
		mOnEndGestureListener = l;
	}
	
	public void		setOnGestureListenerInstantLabel(OnGestureListenerInstantLabel l)
	{
		mOnGestureListenerInstantLabel = l;
	}
}
