/*
 * Recomputes the viewer's side borders whenever the observed view is laid out, driven by the
 * activity's borderMode. In mode 2 it paints bands over the outer 20% on each side into a new
 * bitmap shown by borderImageView, and limits the slice image's border rect to the middle 60%. In
 * mode 1 the border spans the whole container. Both modes reset the slice canvas size and call
 * onBorderChanged; other modes do nothing.
 */
package app.viewer2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import fensator.library.activities.ViewerActivity;

/**
 * Updates the side border graphics and the bounds of the slice image view
 * when the layout changes.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
	
	public final ViewerActivity	activity;

	public LayoutChangeListener(final ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		final int w = right - left;
		final int h = bottom - top;
		// For a width of 1000, the left band ends at 200 and the right band starts at 800.
		final float alias_borderLeft = 0.2f * w;
		final float alias_borderRight = w * 0.8f;
		
		if (activity.borderMode == 2) {
			// Redrawing is skipped when a drawable exists and the size and band positions are
			// unchanged.
			if (activity.borderImageView.getDrawable() == null || activity.borderBitmapWidth != w || activity.borderBitmapHeight != h || activity.borderLeft != alias_borderLeft || activity.borderRight != alias_borderRight) {
				// Side border graphics.
				activity.borderBitmapWidth = Math.min(w, 4096);
				activity.borderBitmapHeight = Math.min(h, 4096);
				activity.borderLeft = alias_borderLeft;
				activity.borderRight = alias_borderRight;
				
				// A zero-sized layout gets no bitmap, and the border image is cleared instead.
				if (activity.borderBitmapWidth > 0 && activity.borderBitmapHeight > 0) {
					final Bitmap edgebitmap = Bitmap.createBitmap(activity.borderBitmapWidth, activity.borderBitmapHeight, Bitmap.Config.ARGB_8888);
					final Canvas edgeCanvas = activity.borderCanvas;
					// The activity's shared canvas and paint are reused and retargeted to each new
					// bitmap.
					edgeCanvas.setBitmap(edgebitmap);
					
					final Paint edgePaint = activity.borderPaint;
					edgePaint.setColor(activity.borderColor);
					edgeCanvas.drawRect(0, 0, activity.borderLeft, activity.borderBitmapHeight, edgePaint);
					edgeCanvas.drawRect(activity.borderRight, 0, activity.borderBitmapWidth, activity.borderBitmapHeight, edgePaint);
					activity.borderImageView.setImageBitmap(edgebitmap);
				}
				else {
					activity.borderImageView.setImageBitmap(null);
				}
				
				// The slice image sees only the area between the two bands.
				activity.sliceImageView.setBorderViewRect(activity.borderLeft, 0, activity.borderRight, h);
				activity.sliceImageView.setCanvasSize(null, null);
				activity.onBorderChanged();				
			}
		}
		else if (activity.borderMode == 1) {
			activity.borderLeft = 0;
			activity.borderRight = activity.sliceContainer.getWidth();
			// Mode 1 uses the slice image's own current size as the border rect.
			activity.sliceImageView.setBorderViewRect(0, 0, activity.sliceImageView.getWidth(), activity.sliceImageView.getHeight());
			activity.sliceImageView.setCanvasSize(null, null);
			activity.onBorderChanged();
		}
	}
}
