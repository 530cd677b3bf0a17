/*
 * Applies each frame of a zoom animation to the slice image. The animated Float is read as the
 * zoom level, and the zoom is centred on the view.
 */
package app.viewer2;

import android.animation.ValueAnimator;

import fensator.library.activities.ViewerActivity;

/**
 * Applies the animated zoom value to the slice image.
 */
public final class ZoomAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	
	public final ViewerActivity	activity;

	public ZoomAnimationListener(final ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		final float mValue = ((Float)animation.getAnimatedValue()).floatValue();
		// The pivot uses integer halving, so a 1081-pixel width pivots at 540.
		activity.sliceImageView.setImageZoom(mValue, activity.sliceImageView.getWidth() / 2, activity.sliceImageView.getHeight() / 2);
	}
}
