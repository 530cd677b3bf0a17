/*
 * Builds a slice thumbnail for an ImageView on a background thread, optionally with marker icons
 * drawn at given points. doInBackground loads the image, falling back to a thumbnail variant when
 * the loader returns nothing. When markers are given, it scales the points by the series' slice
 * height, pads the bitmap so that markers near the edges fit, draws the markers and chooses a
 * cache key. onPostExecute sets the image and caches it only while the view is alive, still shows
 * the same slice index and still holds this task as its tag.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ImageView;

import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;

import app.support.ModuleFiles;
import app.database.SqlCipherGateway;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import thumbs.ThumbnailCache;

import net.ixrivan.vetanatomy.R;

public final class SliceThumbnailLoader extends AsyncTask {
	/**
	 * Held weakly so the task does not keep the view from being collected; onPostExecute checks
	 * for null.
	 */
	public final WeakReference<ImageView> imageViewReference;
	/**
	 * The first execute argument, kept so onPostExecute can compare its slice_index with the
	 * view's tag.
	 */
	public Bundle sliceArgs = null;
	/**
	 * Cache key for the result; it stays null when decoration fails, which keeps that bitmap out
	 * of the cache.
	 */
	public String key = null;

	/**
	 * Points in series slice coordinates, with first as x and second as y; null when the
	 * single-argument constructor is used.
	 */
	public ArrayList<Pair<Integer, Integer>> markers = null;
	public Drawable marker = null;
	/**
	 * The series whose slice height was last read, so repeated slices from the same series skip
	 * the database query.
	 */
	public int lastSerie = 0;
	public int lastSerieSliceHeight = 0;
	
	public SliceThumbnailLoader(ImageView imageView, ArrayList<Pair<Integer, Integer>> list, Drawable drawable) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		markers = list;
		marker = drawable;
	}

	public SliceThumbnailLoader(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}
	
	@Override
	public final Object doInBackground(Object[] params) {
		// Only the first Bundle is read; it must carry module_id, module_code, slice_index and
		// series_id.
		Bundle[] bundles = java.util.Arrays.copyOf(params, params.length, Bundle[].class);
		ArrayList<Pair<Integer, Integer>> arrayList = markers;
		sliceArgs = bundles[0];
		int moduleId = sliceArgs.getInt("module_id");
		String moduleCode = sliceArgs.getString("module_code");
		int sliceIndex = sliceArgs.getInt("slice_index");
		int seriesId = sliceArgs.getInt("series_id");
		Bitmap decode = null;
		try {
			// A storage or data-access error here ends the task with null, while a null bitmap
			// from the loader falls through to the thumbnail variant.
			decode = ModuleFiles.loadImage(moduleId, moduleCode, "contraste_", sliceIndex);
		} catch (MissingExternalStorageException | DataAccessException ex) {
			ex.printStackTrace();
			return null;
		}
		if (decode == null) {
			try {
				// A failure here is logged and leaves decode null, so the method returns null and
				// sets no key.
				decode = ModuleFiles.loadImage(moduleId, moduleCode, "contraste_#thumbs", sliceIndex);
			} catch (MissingExternalStorageException | DataAccessException ex) {
				ex.printStackTrace();
			}
		}
		if (arrayList != null && decode != null) {
			try {
				if (lastSerie != seriesId) {
					String[] args = new String[1];
					args[0] = String.valueOf(seriesId);
					Cursor cursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2("select slice_width, slice_height from series\nwhere series._id = ?", args);
					cursor.moveToFirst();
					int sliceWidth = cursor.getInt(cursor.getColumnIndex("slice_width"));
					int sliceHeight = cursor.getInt(cursor.getColumnIndex("slice_height"));
					cursor.close();
					lastSerie = seriesId;
					lastSerieSliceHeight = sliceHeight;
				}
				double bitmapHeight = decode.getHeight();
				double serieSliceHeight = lastSerieSliceHeight;
				Double.isNaN(bitmapHeight);
				Double.isNaN(serieSliceHeight);
				Double.isNaN(bitmapHeight);
				Double.isNaN(serieSliceHeight);
				Double.isNaN(bitmapHeight);
				Double.isNaN(serieSliceHeight);
				// Converts series coordinates to bitmap pixels; a 256 px tall bitmap of a 512 px
				// slice gives 0.5.
				double realRatio = bitmapHeight / serieSliceHeight;
				// This is the factor by which the larger side exceeds a 120 px box, which keeps
				// markers the same size relative to the image. A 600x480 bitmap gives 5.0, so
				// markers are 142 px (28.5 × 5, truncated).
				float scale = Math.max(((float) decode.getWidth()) / 120.0F, ((float) decode.getHeight()) / 120.0F);
				double scaleValue = scale;
				Double.isNaN(scaleValue);
				Double.isNaN(scaleValue);
				Double.isNaN(scaleValue);
				int markerPx = (int) (scaleValue * 28.5);
				float leftPadding = 0f;
				float topPadding = 0f;
				float rightPadding = 0f;
				// The drawable is rendered once into a square bitmap, which is reused for every
				// point.
				Bitmap markerBitmap = Bitmap.createBitmap(markerPx, markerPx, Bitmap.Config.ARGB_8888);
				Canvas markerCanvas = new Canvas(markerBitmap);
				marker.setBounds(0, 0, markerPx, markerPx);
				marker.draw(markerCanvas);
				Iterator<Pair<Integer, Integer> > iterator = arrayList.iterator();
				// First pass: grow the padding so that markers near the edges still fit in the output
				while (iterator.hasNext()) {
					Pair<Integer, Integer> pair = iterator.next();
					// Each marker sits with its bottom-centre on the point.
					float markerY = (float) (((Integer) pair.second).intValue() * realRatio);
					float markerTop = Float.valueOf(markerY).floatValue() - Float.valueOf(markerCanvas.getHeight()).floatValue();
					float markerLeft = Float.valueOf((float) (((Integer) pair.first).intValue() * realRatio)).floatValue() - Float.valueOf((float) (markerCanvas.getWidth() / 2)).floatValue();
					float markerRight = Float.valueOf(markerLeft).floatValue() + Float.valueOf(markerCanvas.getWidth()).floatValue();
					// For point (10, 20) at ratio 1 with a 142 px marker, the top is -122, so
					// topPadding becomes 130, and the left is -61, so leftPadding becomes 69. Each
					// padding keeps the largest value over all markers.
					if (markerTop <= 0f || markerLeft <= 0f || markerRight >= Float.valueOf(decode.getWidth()).floatValue()) {
						if (markerTop <= 0f) {
							if (topPadding < ((float) ((int) markerTop * -1 + 8))) {
								topPadding = (int) markerTop * -1 + 8;
							}
						}
						if (markerLeft <= 0f) {
							if (leftPadding < ((float) ((int) markerLeft * -1 + 8))) {
								leftPadding = (int) markerLeft * -1 + 8;
							}
						}
						if (markerRight - Float.valueOf(decode.getWidth()).floatValue() >= 0f) {
							if (rightPadding < ((float) ((int) markerRight - decode.getWidth() + 8))) {
								rightPadding = (int) markerRight - decode.getWidth() + 8;
							}
						}
					}
				}
				// Width grows by the left and right padding and height by the top padding only,
				// because markers extend upward from their points.
				Bitmap out = Bitmap.createBitmap((int) (Float.valueOf((float) decode.getWidth()).floatValue() + rightPadding + leftPadding), (int) (Float.valueOf((float) decode.getHeight()).floatValue() + topPadding), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(out);
				// The slice is offset by the padding, so every marker below is shifted by the same
				// amounts.
				canvas.drawBitmap(decode, leftPadding, topPadding, null);
				// Second pass: draw every marker on the padded slice
				Iterator<Pair<Integer, Integer> > drawIterator = arrayList.iterator();
				while (drawIterator.hasNext()) {
					Pair<Integer, Integer> pair = drawIterator.next();
					float markerY = (float) (((Integer) pair.second).intValue() * realRatio);
					float markerTop = Float.valueOf(markerY).floatValue() - Float.valueOf((float) markerCanvas.getHeight()).floatValue();
					canvas.drawBitmap(markerBitmap, (Float.valueOf((float) (((Integer) pair.first).intValue() * realRatio)).floatValue() - Float.valueOf((float) (markerCanvas.getWidth() / 2)).floatValue()) + leftPadding, markerTop + topPadding, null);
				}
				// The key uses the first point only when both of its coordinates are non-zero;
				// otherwise the (0, 0) key of an undecorated slice is used.
				if (arrayList.size() != 0) {
					if (((Integer) ((Pair) arrayList.get(0)).first).intValue() != 0) {
						if (((Integer) ((Pair) arrayList.get(0)).second).intValue() != 0) {
							key = ThumbnailCache.cacheKey(sliceIndex, (Integer) ((Pair) arrayList.get(0)).first, (Integer) ((Pair) arrayList.get(0)).second, moduleCode);
							return out;
						}
					}
				}
				key = ThumbnailCache.cacheKey(sliceIndex, 0, 0, moduleCode);
				return out;
			} catch (RuntimeException ex) {
				ex.printStackTrace();
				key = null;
				return decode;
			}
		}
		// Reached with no markers. The undecorated bitmap is returned, with the same key rules.
		if (decode != null) {
			if (arrayList != null) {
				if (arrayList.size() != 0) {
					if (((Integer) ((Pair) arrayList.get(0)).first).intValue() != 0) {
						if (((Integer) ((Pair) arrayList.get(0)).second).intValue() != 0) {
							key = ThumbnailCache.cacheKey(sliceIndex, (Integer) ((Pair) arrayList.get(0)).first, (Integer) ((Pair) arrayList.get(0)).second, moduleCode);
							return decode;
						}
					}
				}
			}
			key = ThumbnailCache.cacheKey(sliceIndex, 0, 0, moduleCode);
		}
		return decode;
	}

	@Override
	public final void onPostExecute(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		// Cancelled tasks, collected views and null results leave the view untouched.
		if (!isCancelled()) {
			ImageView imageView = (ImageView) imageViewReference.get();
			if (imageView != null && bitmap != null) {
				Integer taggedSliceIndex = (Integer) imageView.getTag(R.id.TAG_SORT_ORDER);
				// A recycled view now tagged with another slice index is skipped.
				if (taggedSliceIndex != null && taggedSliceIndex.intValue() == sliceArgs.getInt("slice_index")) {
					int zero = AppConstants.zero;
					Object viewTag = imageView.getTag();
					// Only the task still attached to the view may set its image
					if (this == (viewTag instanceof SliceThumbnailLoader ? (SliceThumbnailLoader) viewTag : null)) {
						imageView.setImageBitmap(bitmap);
						if (key != null) {
							// Caching happens only after display, so a result discarded above is
							// never cached.
							ThumbnailCache.putBitmap(key, bitmap);
						}
					}
				}
			}
		}
	}
}
