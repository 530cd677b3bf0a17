package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.concurrent.RejectedExecutionException;

import net.ixrivan.vetanatomy.R;

/**
 * Starts a slice thumbnail load again after the thread pool refused it (SliceAdapter), unless the
 * view shows another slice by now or a load was started for it meanwhile.
 */
public final class ThumbnailRetry implements Runnable {
    public final ImageView imageView;
    public final int sortOrder;
    public final Bundle arguments;

    public ThumbnailRetry(ImageView imageView, int sortOrder, Bundle arguments) {
        this.imageView = imageView;
        this.sortOrder = sortOrder;
        this.arguments = arguments;
    }

    @Override
    public void run() {
        Object shown = imageView.getTag(R.id.TAG_SORT_ORDER);
        if (!(shown instanceof Integer) || (Integer) shown != sortOrder || imageView.getTag() != null) {
            return;
        }
        SliceThumbnailLoader loader = new SliceThumbnailLoader(imageView);
        imageView.setTag(loader);
        try {
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arguments);
        } catch (RejectedExecutionException ex) {
            imageView.setTag(null);
            imageView.postDelayed(new ThumbnailRetry(imageView, sortOrder, arguments), 2000L);
        }
    }
}
