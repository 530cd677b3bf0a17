/*
 * Reacts to a click on a cross-reference by loading the series with that sort order in the
 * activity's module and writing its index range into the activity's shared fields. Outside search
 * mode it first falls back to the module's own range when no series is selected yet. It then
 * queries the series table and updates start, end, image count and, when the series changes, the
 * current index. It calls onIndexRangeChanged before onSeriesSelected.
 */
package app.viewer2;

import android.database.Cursor;
import android.view.View;

import app.content.ContentFetcher;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fensator.library.views.CrossReferenceLayout;

/**
 * CrossReferenceListener
 */
public final class CrossRefClickListener implements CrossReferenceLayout.OnClickCrossRefListener {
	public final ViewerActivity	activity;

	public CrossRefClickListener(final ViewerActivity activity) {
		this.activity = activity;
	}
	
	/*
	 * Selects the series at the given sort order and updates the
	 * activity's start, end and current index.
	 */
	@Override
	public void onClickCrossRef(final View v, final int index) {
		// While a search is active the click is ignored entirely: nothing is queried and nothing
		// is notified.
		if (activity.activeSearch == null) {
			if (activity.seriesId == null) {
				// No series selected yet: use the start and end indexes of the module.
				final Cursor moduleCursor = ContentFetcher.queryModule(FensaTorApplication.getDatabase(), activity.moduleId);
				moduleCursor.moveToNext();
				
				activity.startIndex = moduleCursor.getInt(moduleCursor.getColumnIndex("start_index"));
				activity.endIndex = moduleCursor.getInt(moduleCursor.getColumnIndex("end_index"));
				// The count is clamped to at least 1. A module with start 10 and end 5 gives 5 -
				// 10 + 1 = -4, which is stored as 1.
				activity.imageCount = Math.max(activity.endIndex - activity.startIndex + 1, 1);
				
				activity.onIndexRangeChanged();
				
				moduleCursor.close();
			}

			Cursor cursor = null;
			final Integer previousSelectedSeriesId;

			try {
				cursor = FensaTorApplication.getDatabase().rawQuery2(
						"SELECT _id,number_of_images,start_index," + "number_of_images FROM series "
								+ "WHERE module_id = ? AND sort_order = ?", new String[] { String.valueOf(activity.moduleId.intValue()),
										String.valueOf(index) });

				// When no series has the clicked sort order, the activity keeps its current range,
				// but onSeriesSelected still runs below.
				if (cursor.moveToFirst()) {
					previousSelectedSeriesId = activity.seriesId;

					// Store current selected series id.
					activity.seriesId = cursor.getInt(cursor.getColumnIndex("_id"));

					activity.startIndex = cursor.getInt(cursor.getColumnIndex("start_index"));

					// The current index resets to the series start only when a different series is
					// picked, so clicking the same series again keeps the user's position.
					if (previousSelectedSeriesId == null || previousSelectedSeriesId.intValue() != activity.seriesId.intValue()) {
						activity.currentIndex = activity.startIndex;
					}

					// Update image count and end index
					activity.imageCount = cursor.getInt(cursor.getColumnIndex("number_of_images"));
					// The end is inclusive: start 100 with 20 images gives an end of 119.
					activity.endIndex = activity.startIndex + activity.imageCount - 1;

					activity.onIndexRangeChanged();
				}
			}
			finally {
				if (cursor != null) {
					try {
						cursor.close();
					}
					catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}

			activity.onSeriesSelected();
		}
	}
}
