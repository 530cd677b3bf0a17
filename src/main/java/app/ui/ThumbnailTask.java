/*
 * Loads a 128 by 128 slice thumbnail and its series background colour off the main thread, then
 * shows them in an ImageView. doInBackground reads the module code and slice index from the Bundle
 * passed to execute, resolves the module id, loads the scaled image and looks up the colour,
 * recording a cache key once a bitmap exists. onPostExecute stores the bitmap in ThumbnailStore's
 * cache under that key and sets it on the view only if the view's tag still points at this task,
 * while the colour is applied either way. The view is held through a WeakReference, so the task
 * does not keep it alive.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import app.module.db.ModuleDatabase;
import app.support.ModuleFiles;

import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;

import thumbs.ThumbnailStore;

import java.lang.ref.WeakReference;

public final class ThumbnailTask extends AsyncTask {
    public final WeakReference imageRef;
    public Bundle arguments = null;
    /**
     * Black is kept when no row is found or the stored colour cannot be parsed.
     */
    public int backgroundColor = Color.BLACK;
    public String cacheKey = null;

    public ThumbnailTask(ImageView imageView) {
        this.imageRef = new WeakReference(imageView);
    }

    @Override
    @Nullable
    public Bitmap doInBackground(@NonNull Object[] params) {
        // params[0] must be a Bundle with "module_code" and "slice_index"; it is also kept in
        // arguments.
        Bundle args = this.arguments = (Bundle) params[0];
        String moduleCode = args.getString("module_code");
        int sliceIndex = args.getInt("slice_index");
        Bitmap result = null;

        try {
            DatabaseGateway database = FensaTorApplication.getDatabase();
            java.lang.Integer moduleId = ModuleDatabase.getModuleId(database, moduleCode);
            // An unknown module code returns null, so nothing is cached and the colour stays
            // black.
            if (moduleId == null) {
                return result;
            }

            result = ModuleFiles.loadScaledImage(moduleId, moduleCode, "contraste_", sliceIndex, 128, 128);
            DatabaseGateway dbForBackground = FensaTorApplication.getDatabase();
            String[] queryArgs = new String[2];
            queryArgs[0] = String.valueOf(sliceIndex);
            queryArgs[1] = String.valueOf(moduleId.intValue());
            // The slice's sort order and the module id select the series row; slice 5 of module 12
            // binds the arguments "5" and "12".
            Cursor cursor = ((SqlCipherGateway) dbForBackground).rawQuery2("SELECT s._id,se.background_color as background_color FROM slice as s INNER JOIN series as se ON (s.sort_order = ? AND s.series_id = se._id AND se.module_id = ?)", queryArgs);
            if (cursor.moveToNext()) {
                int colorColumn = cursor.getColumnIndex("background_color");
                String rgbHex = cursor.getString(colorColumn);
                // The stored colour has no leading '#', which Color.parseColor needs; "FF0000"
                // becomes "#FF0000". A null value becomes "#null", which fails to parse.
                String hex = "#" + rgbHex;
                try {
                    this.backgroundColor = Color.parseColor(hex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            cursor.close();
        } catch (MissingExternalStorageException error) {
            // Keep whatever thumbnail was loaded before the failure
        } catch (DataAccessException error) {
            // Keep whatever thumbnail was loaded before the failure
        }

        // The key is set only for a loaded bitmap, so failed loads never reach the cache.
        if (result != null) {
            this.cacheKey = ThumbnailStore.thumbnailKey(sliceIndex, moduleCode);
        }

        return result;
    }

    @Override
    public void onPostExecute(Object param) {
        Bitmap bitmap = (Bitmap) param;
        // A cancelled task is treated as having no bitmap, so nothing is cached.
        Bitmap resolvedBitmap = isCancelled() ? null : bitmap;
        String key = this.cacheKey;
        if (key != null && resolvedBitmap != null) {
            ThumbnailStore.thumbnailCache.put(key, resolvedBitmap);
        }

        ImageView image = (ImageView) imageRef.get();
        if (image != null) {
            Object tag = image.getTag();
            ThumbnailTask currentTask = tag instanceof ThumbnailTask ? (ThumbnailTask) tag : null;
            // Only show the bitmap if the view was not reused by another task
            if (this == currentTask) {
                image.setImageBitmap(resolvedBitmap);
            }
            // The background colour is set even when the view now belongs to another task.
            image.setBackgroundColor(this.backgroundColor);
        }

    }
}
