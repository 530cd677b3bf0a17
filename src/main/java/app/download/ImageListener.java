/*
 * Callback that receives a loaded bitmap with its width and height, or a failure message.
 */
package app.download;

import android.graphics.Bitmap;

public interface ImageListener {
    void onBitmapLoaded(Bitmap bitmap, int width, int height);

    void onLoadFailed(String message);
}
