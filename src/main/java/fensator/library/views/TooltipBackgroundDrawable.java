/*
 * Draws a speech-bubble background: a rounded rectangle with a triangular arrow on one side.
 * Builder collects the rectangle, arrow size and position, corner size and colors, and build
 * refuses a missing rectangle. Each draw rebuilds one path for the chosen ArrowLocation, fills it,
 * then strokes the same path. setAlpha scales both colors' own alpha.
 */
package fensator.library.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class TooltipBackgroundDrawable extends Drawable {
	
	public enum ArrowLocation {
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}
	
	public static class Builder {
		
		/**
		 * Defaults: a 25 by 25 arrow 50 units along its side, a corner oval of 20 (radius 10) and
		 * red fill and stroke.
		 */
		private static float DEFAULT_ARROW_WITH = 25f;
		private static float DEFAULT_ARROW_HEIGHT = 25f;
		private static float DEFAULT_ARROW_POSITION = 50;
		private static float DEFAULT_ANGLE = 20f;
		private static int DEFAULT_BUBBLE_COLOR = Color.RED;
		
		/**
		   ^ H
		   |
		W-----
		*/
		private float mArrowWidth = DEFAULT_ARROW_WITH;
		/**
		 * Holds the corner oval's diameter, which every arcTo uses directly; angle() doubles its
		 * argument, but the default is stored as is.
		 */
		private float mAngle = DEFAULT_ANGLE;
		
		/**
		        _____
		       |     |
		  _____|     |
		 | P          
		 |_____ ______
		       |     |
		       |     |
		*/
		private float mArrowHeight = DEFAULT_ARROW_HEIGHT;
		private float mArrowPosition = DEFAULT_ARROW_POSITION;
		
		private RectF mRect;
		private int mFillColor = DEFAULT_BUBBLE_COLOR;
		/**
		 * Starts from the default fill color, so the stroke stays red unless strokeColor is
		 * called; fillColor does not change it.
		 */
		private int mStrokeColor = mFillColor;
		private float mStrokeWidth = 4f;
		private ArrowLocation mArrowLocation = ArrowLocation.LEFT;
		
		public Builder angle(float angle) {
			// the stored value is the corner oval's diameter
			this.mAngle = angle * 2;
			return this;
		}
		
		public Builder arrowHeight(float arrowHeight) {
			this.mArrowHeight = arrowHeight;
			return this;
		}
		
		public Builder arrowLocation(ArrowLocation arrowLocation) {
			this.mArrowLocation = arrowLocation;
			return this;
		}
		
		public Builder arrowPosition(float arrowPosition) {
			this.mArrowPosition = arrowPosition;
			return this;
		}
		
		public Builder arrowWidth(float arrowWidth) {
			this.mArrowWidth = arrowWidth;
			return this;
		}
		
		/**
		 * rect is the only required setting; the drawable keeps that same RectF for drawing and
		 * intrinsic size.
		 */
		public TooltipBackgroundDrawable build() {
			if (mRect == null) {
				throw new IllegalArgumentException("TooltipBackgroundDrawable Rect can not be null");
			}
			return new TooltipBackgroundDrawable(this);
		}
		
		public Builder fillColor(int fillColor) {
			this.mFillColor = fillColor;
			return this;
		}
		
		public Builder rect(RectF rect) {
			this.mRect = rect;
			return this;
		}
		
		public Builder strokeColor(int strokeColor) {
			this.mStrokeColor = strokeColor;
			return this;
		}

		public Builder strokeWidth(float strokeWidth) {
			this.mStrokeWidth = strokeWidth;
			return this;
		}
		
		private static float getAngle(Builder builder) {
			return builder.mAngle;
		}
		
		private static float getArrowHeight(Builder builder) {
			return builder.mArrowHeight;
		}
		
		private static ArrowLocation getArrowLocation(Builder builder) {
			return builder.mArrowLocation;
		}
		
		private static float getArrowPosition(Builder builder) {
			return builder.mArrowPosition;
		}
		
		private static float getArrowWidth(Builder builder) {
			return builder.mArrowWidth;
		}
		
		private static int getFillColor(Builder builder) {
			return builder.mFillColor;
		}
		
		private static RectF getRect(Builder builder) {
			return builder.mRect;
		}
		
		private static int getStrokeColor(Builder builder) {
			return builder.mStrokeColor;
		}
		
		private static float getStrokeWidth(Builder builder) {
			return builder.mStrokeWidth;
		}
	}
	
	private float mAngle;
	private float mArrowHeight;
	private ArrowLocation mArrowLocation;
	private float mArrowPosition;
	private float mArrowWidth;
	private int mFillColor;
	private int mAlpha = 255;
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();
	private RectF mRect;
	private int mStrokeColor;
	private float mStrokeWidth;
	
	private TooltipBackgroundDrawable(Builder builder) {
		mRect = Builder.getRect(builder);
		mAngle = Builder.getAngle(builder);
		mArrowHeight = Builder.getArrowHeight(builder);
		mArrowWidth = Builder.getArrowWidth(builder);
		mArrowPosition = Builder.getArrowPosition(builder);
		mFillColor = Builder.getFillColor(builder);
		mStrokeColor = Builder.getStrokeColor(builder);
		mArrowLocation = Builder.getArrowLocation(builder);
		mStrokeWidth = Builder.getStrokeWidth(builder);
	}
	
	/**
	 * Each color's alpha is scaled by mAlpha, e.g. fill alpha 200 with mAlpha 128 gives 200 * 128
	 * / 255 = 100 after integer division; setColor comes first because it replaces the paint's
	 * alpha.
	 */
	private void setUp(Canvas canvas) {
		
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(mFillColor);
		mPaint.setAlpha(Color.alpha(mFillColor) * mAlpha / 255);
		
		// The path is rebuilt on every draw from mRect, not from the drawable's bounds.
		mPath.reset();
		setUpPath(mArrowLocation, mPath);
		
		canvas.drawPath(mPath, mPaint);

		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mStrokeColor);
		mPaint.setAlpha(Color.alpha(mStrokeColor) * mAlpha / 255);
		
		canvas.drawPath(mPath, mPaint);
	}
	
	/**
	 * Traced clockwise from the top edge; the body ends arrowHeight above r.bottom. With position
	 * 50 and width 25, the arrow base runs from left+75 back to left+50, with the tip at left+62.5
	 * on r.bottom.
	 */
	private void setUpBottomPath(RectF r, Path p) {
		p.moveTo(r.left + mAngle, r.top);
		p.lineTo(r.right - mAngle, r.top);
		p.arcTo(new RectF(r.right - mAngle, r.top, r.right, r.top + mAngle), 270, 90);
		p.lineTo(r.right, r.bottom - mArrowHeight - mAngle);
		p.arcTo(new RectF(r.right - mAngle, r.bottom - mAngle - mArrowHeight, r.right, r.bottom - mArrowHeight), 0, 90);
		p.lineTo(r.left + mArrowWidth + mArrowPosition, r.bottom - mArrowHeight);
		p.lineTo(r.left + mArrowPosition + mArrowWidth/2, r.bottom);
		p.lineTo(r.left + mArrowPosition, r.bottom - mArrowHeight);
		// The minimum keeps this edge from running left of the arrow base when the arrow sits
		// closer to the side than the corner oval.
		p.lineTo(r.left + Math.min(mAngle, mArrowPosition), r.bottom - mArrowHeight);
		p.arcTo(new RectF(r.left, r.bottom - mAngle - mArrowHeight, r.left + mAngle, r.bottom - mArrowHeight), 90, 90);
		p.lineTo(r.left, r.top + mAngle);
		p.arcTo(new RectF(r.left, r.top, r.left + mAngle, r.top + mAngle), 180, 90);
		p.close();
	}

	/**
	 * The body starts arrowWidth right of r.left so the tip can touch r.left. The arrow's y values
	 * use mArrowPosition without adding r.top: position 50 and height 25 span y 50..75 with the
	 * tip at 62.5.
	 */
	private void setUpLeftPath(RectF r, Path p) {
		p.moveTo(r.left + mArrowWidth + mAngle, r.top);
		p.lineTo(r.right - mAngle, r.top);
		p.arcTo(new RectF(r.right - mAngle, r.top, r.right, r.top+mAngle), 270, 90);
		p.lineTo(r.right, r.bottom - mAngle);
		p.arcTo(new RectF(r.right - mAngle, r.bottom - mAngle, r.right, r.bottom), 0, 90);
		p.lineTo(r.left + mArrowWidth + mAngle, r.bottom);
		p.arcTo(new RectF(r.left + mArrowWidth, r.bottom - mAngle, r.left + mAngle + mArrowWidth, r.bottom), 90, 90);
		p.lineTo(r.left + mArrowWidth, mArrowPosition + mArrowHeight);
		p.lineTo(r.left, mArrowPosition + mArrowHeight/2f); // arrow tip at half height
		p.lineTo(r.left + mArrowWidth, mArrowPosition);
		p.lineTo(r.left + mArrowWidth, r.top + mAngle);
		p.arcTo(new RectF(r.left + mArrowWidth, r.top, r.left + mAngle + mArrowWidth, r.top + mAngle), 180, 90);
		p.close();
	}

	/**
	 * Each ArrowLocation has a case, so the path is filled for every location.
	 */
	private void setUpPath(ArrowLocation arrowLocation, Path p) {
		switch (arrowLocation) {
		case LEFT:
			setUpLeftPath(mRect, p);
			break;
		case RIGHT:
			setUpRightPath(mRect, p);
			break;
		case TOP:
			setUpTopPath(mRect, p);
			break;
		case BOTTOM:
			setUpBottomPath(mRect, p);
			break;
		}
	}

	/**
	 * Mirrors the left shape: the body ends arrowWidth short of r.right, the tip touches r.right,
	 * and the arrow's y values again come from mArrowPosition as given.
	 */
	private void setUpRightPath(RectF r, Path p) {
		p.moveTo(r.left + mAngle, r.top);
		p.lineTo(r.right - mAngle - mArrowWidth, r.top);
		p.arcTo(new RectF(r.right - mAngle - mArrowWidth, r.top, r.right - mArrowWidth, r.top + mAngle), 270, 90);
		p.lineTo(r.right - mArrowWidth, mArrowPosition);
		p.lineTo(r.right, mArrowPosition + mArrowHeight/2f); // arrow tip at half height
		p.lineTo(r.right - mArrowWidth, mArrowPosition + mArrowHeight);
		p.lineTo(r.right - mArrowWidth, r.bottom - mAngle);
		p.arcTo(new RectF(r.right - mAngle - mArrowWidth, r.bottom - mAngle, r.right - mArrowWidth, r.bottom), 0, 90);
		p.lineTo(r.left + mArrowWidth, r.bottom);
		p.arcTo(new RectF(r.left, r.bottom - mAngle, r.left + mAngle, r.bottom), 90, 90);
		p.arcTo(new RectF(r.left, r.top, r.left + mAngle, r.top + mAngle), 180, 90);
		p.close();
	}

	/**
	 * The body starts arrowHeight below r.top; the arrow base lies on the body's top edge from
	 * left+position to left+position+width, with the tip at its middle on r.top.
	 */
	private void setUpTopPath(RectF r, Path p) {
		p.moveTo(r.left + Math.min(mArrowPosition, mAngle), r.top + mArrowHeight);
		p.lineTo(r.left + mArrowPosition, r.top + mArrowHeight);
		p.lineTo(r.left + mArrowPosition + mArrowWidth/2, r.top);
		p.lineTo(r.left + mArrowPosition + mArrowWidth, r.top + mArrowHeight);
		p.lineTo(r.right - mAngle, r.top + mArrowHeight);
		p.arcTo(new RectF(r.right - mAngle, r.top + mArrowHeight, r.right, r.top + mAngle + mArrowHeight), 270, 90);
		p.lineTo(r.right, r.bottom - mAngle);
		p.arcTo(new RectF(r.right - mAngle, r.bottom - mAngle, r.right, r.bottom), 0, 90);
		p.lineTo(r.left + mAngle, r.bottom);
		p.arcTo(new RectF(r.left, r.bottom - mAngle, r.left + mAngle, r.bottom), 90, 90);
		p.lineTo(r.left, r.top + mArrowHeight + mAngle);
		p.arcTo(new RectF(r.left, r.top + mArrowHeight, r.left + mAngle, r.top + mAngle + mArrowHeight), 180, 90);
		p.close();
	}

	@Override
	public void draw(Canvas canvas) {
		setUp(canvas);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) mRect.height();
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) mRect.width();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	@Override
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
	
}
