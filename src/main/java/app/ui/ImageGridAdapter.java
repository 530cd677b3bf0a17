/*
 * Feeds a grid whose position 0 is a chip filter row and whose later positions are slice
 * thumbnails, one per entry of items, shifted by one. Binding a thumbnail first cancels any loader
 * left on the recycled image view. It then shows a cached bitmap, or starts an asynchronous load
 * behind a spinner and retries later if the thread pool refuses the task. Each thumbnail row gets
 * a click listener that opens the slice. Chip check changes go to a listener built around this
 * adapter.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.ExtendedChipGroup;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import net.ixrivan.vetanatomy.R;

import thumbs.ThumbnailCache;

public final class ImageGridAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    /**
     * Own copy of the constructor's items, whereas items is the caller's list itself, so later
     * changes to one are not seen in the other.
     */
    public final ArrayList<ListItemKey> allItems = new ArrayList<>();
    public final ArrayList chips;
    public final ArrayList items;
    public final KeyedCallback chipListener;
    /**
     * Set after the first bind of the chip row, so later binds leave its chips and listener
     * untouched.
     */
    public boolean chipsBound = false;
    public final int moduleId;

    public final Context context;
    public final String moduleCode;

    public ImageGridAdapter(Context c, int moduleId, String moduleCode,
                            ArrayList items, ArrayList chips, KeyedCallback chipListener) {
        context = c;
        this.items = items;
        allItems.addAll(items);
        inflater = LayoutInflater.from(c);
        this.chips = chips;
        this.chipListener = chipListener;
        this.moduleId = moduleId;
        this.moduleCode = moduleCode;
    }

    public int getItemCount() {
        // One extra row for the chip header at position 0.
        return items.size()+1;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if(holder.getItemViewType() == 0) {
            ChipGroupViewHolder cvh = (ChipGroupViewHolder)holder;
            if(!chipsBound) {
                // Runs only on attaching a new adapter (no chip existing yet)
                cvh.chipGroup.setMaxRow(2);
                ExtendedChipGroup chipGroup = cvh.chipGroup;
                chipGroup.setChipss(chips);
                chipGroup.setOnChipCheckChangeListener(new ChipCheckListener(this));
            }
            chipsBound = true;
        } else {
            final PinCanvasViewHolder vh = (PinCanvasViewHolder)holder;

            // Minus one because the chip row takes adapter position 0; position 1 maps to items
            // index 0.
            int pos = holder.getAdapterPosition()-1;
            final ListItemKey item = (ListItemKey)items.get(pos);
            int sliceIndex = item.typeCode;
            // label holds hex colour digits without the hash, e.g. FF8800 becomes #FF8800; any
            // text parseColor cannot read makes it throw.
            holder.itemView.setBackgroundColor(Color.parseColor("#"+item.label));

            // Arguments for the loader and for any retry: module id and code, slice index, and the
            // item's sortOrder as series id.
            final Bundle b = new Bundle();
            b.putInt("module_id", moduleId);
            b.putString("module_code", moduleCode);
            b.putInt("slice_index", sliceIndex);
            b.putInt("series_id", item.sortOrder);

            final ImageView itemImage = vh.icon;

            // Set the slice index as a tag
            itemImage.setTag(R.id.TAG_SORT_ORDER, sliceIndex);

            SliceThumbnailLoader task = null;
            Object ob;
            // A loader still attached from an earlier bind of this recycled view is cancelled
            // without interrupting it, so it does not complete normally with a stale image.
            if(itemImage != null && (ob = itemImage.getTag()) instanceof SliceThumbnailLoader) {
                task = (SliceThumbnailLoader)ob;
            }
            if(task != null) {
                task.cancel(false);
            }
            itemImage.setTag(null);

            Bitmap crossSection;
            // The cache key uses the two integers of the first pair in item.items, or 0 and 0 when
            // there is none; e.g. slice 4 with pair (2, 7) looks up key (4, 2, 7, moduleCode).
            if(item.items != null && item.items.get(0) != null) {
                crossSection = ThumbnailCache.getBitmap(ThumbnailCache.cacheKey(
                        sliceIndex,
                        (Integer)((Pair)item.items.get(0)).first,
                        (Integer)((Pair)item.items.get(0)).second,
                        moduleCode));
            } else {
                crossSection = ThumbnailCache.getBitmap(
                        ThumbnailCache.cacheKey(sliceIndex, 0, 0, moduleCode));
            }
            if(crossSection != null) {
                itemImage.setImageBitmap(crossSection);
            } else {
                // On a cache miss the pin drawable goes to the loader, and the view shows the
                // two-layer spinner until the load ends.
                Drawable pin = AppCompatResources.getDrawable(
                        FensaTorApplication.instance,
                        R.drawable.ic_pin_new);

                AsyncTask slt = new SliceThumbnailLoader(itemImage, item.items, pin);
                LayerDrawable rotating = (LayerDrawable)ResourcesCompat.getDrawable(
                        context.getResources(), R.drawable.rotate_spinner_progress, null);
                itemImage.setImageDrawable(rotating);
                // Start the spinner animation
                ((Animatable)rotating.getDrawable(0)).start();
                ((Animatable)rotating.getDrawable(1)).start();
                // Stored as the plain view tag so a later bind of this view can find and cancel
                // it.
                itemImage.setTag(slt);
                try {
                    // Runs on the shared thread pool, so several thumbnails can load in parallel.
                    slt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{b});
                } catch(RejectedExecutionException ree) {
                    // On rejection the tag is cleared and the task cancelled, so the view does not
                    // point at a loader that never ran.
                    itemImage.setTag(null);
                    try {
                        slt.cancel(true);
                    } catch(Exception e) {}

                    // Retry the load after 2 seconds
                    new Handler().postDelayed(
                            new ThumbnailRetryRunnable(this, vh, sliceIndex, b),
                            2000L);
                }
            }
            // Set on every bind so the listener refers to the holder being shown.
            holder.itemView.setOnClickListener(new SliceOpenClickListener(this, holder));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder result;
        if(viewType == 0) {
            View v = this.inflater.inflate(
                    R.layout.extended_chip_row,
                    parent, false);
            result = new ChipGroupViewHolder(v);
        } else {
            View v = this.inflater.inflate(
                    R.layout.simple_image_item,
                    parent,false);
            result = new PinCanvasViewHolder(v);
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the chip row; every other position is a thumbnail.
        if(position == 0) return 0;
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from sortOrder, looked up one index back to skip the chip row.
        return ((ListItemKey) items.get(position-1)).sortOrder;
    }
}
