package app.viewer2;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import fensator.library.activities.ViewerActivity;

/**
 * Preloads the slice images of the viewer's range for the selected contrast, so that moving
 * through the slices afterwards reads them from the file cache.
 */
public final class ModuleItem extends AsyncTask<Boolean, Void, Void> {
    public final ViewerActivity activity;

    public ModuleItem(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        ViewerActivity activity = this.activity;
        String contrast = activity.selectedContrast;
        for (int i = activity.startIndex; i <= activity.endIndex && !isCancelled(); i++) {
            Bitmap bitmap = activity.loadSliceBitmap(contrast, activity.imageIndexAt(i));
            if (bitmap != null) bitmap.recycle();
        }
        return null;
    }
}
