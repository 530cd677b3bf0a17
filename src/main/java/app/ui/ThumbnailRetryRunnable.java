package app.ui;

import android.os.Bundle;

/**
 * Retries a slice thumbnail that the thread pool refused: rebinds the row if it still shows that
 * slice.
 */
public final class ThumbnailRetryRunnable implements Runnable {
    public final ImageGridAdapter adapter;
    public final PinCanvasViewHolder holder;
    public final int sliceIndex;
    public final Bundle args;

    public ThumbnailRetryRunnable(ImageGridAdapter adapter, PinCanvasViewHolder holder, int sliceIndex, Bundle args) {
        this.adapter = adapter;
        this.holder = holder;
        this.sliceIndex = sliceIndex;
        this.args = args;
    }

    @Override
    public void run() {
        int position = holder.getAdapterPosition();
        Object tag = holder.icon.getTag(net.ixrivan.vetanatomy.R.id.TAG_SORT_ORDER);
        if (position != -1 && tag instanceof Integer && (Integer) tag == sliceIndex) {
            adapter.notifyItemChanged(position);
        }
    }
}
