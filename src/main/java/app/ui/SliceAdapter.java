/*
 * Cursor adapter for a slice grid that builds each tile itself in getView. It tags the view with
 * the row's _id and sort order, and shows a cached thumbnail or starts a SliceThumbnailLoader
 * behind a spinning placeholder. It colours the image background from the row. When the fragment
 * has a custom background, it also fills a title and trims it to two lines.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.RejectedExecutionException;

import net.ixrivan.vetanatomy.R;

import thumbs.ThumbnailCache;

public final class SliceAdapter extends SimpleCursorAdapter {

    public final SliceGridFragment fragment;

    public SliceAdapter(final SliceGridFragment fragment, final FragmentActivity context) {
        // The empty from/to arrays make SimpleCursorAdapter bind no columns, so getView sets every
        // field. The cursor starts as null.
        super(context, R.layout.slice_item, null, new String[0], new int[0], 0);
        this.fragment = fragment;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup viewGroup) {
        final View view2 = super.getView(position, view, viewGroup);
        final Cursor cursor = (Cursor)this.getItem(position);
        // The plain tag gets the row's _id, and the slice_index key gets sort_order.
        view2.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        final int sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
        view2.setTag(R.id.slice_index, Integer.valueOf(sortOrder));
        final ImageView imageView = (ImageView)view2.findViewById(R.id.icon);
        // The bundle carries module id, module code and slice index to the loader, or to the retry
        // if the loader is refused.
        final Bundle bundle = new Bundle();
        bundle.putInt("module_id", fragment.moduleId);
        bundle.putString("module_code", fragment.moduleCode);
        bundle.putInt("slice_index", sortOrder);
        final ImageView imageView2 = imageView;
        imageView2.setTag(R.id.TAG_SORT_ORDER, Integer.valueOf(sortOrder));
        // Views are recycled, so a loader left in the tag by an earlier row is cancelled without
        // interrupting it, and the tag is cleared, before this row's image is set.
        final Object tag = imageView2.getTag();
        final SliceThumbnailLoader sliceThumbnailLoader = (tag instanceof SliceThumbnailLoader) ? ((SliceThumbnailLoader)tag) : null;
        if (sliceThumbnailLoader != null) {
            sliceThumbnailLoader.cancel(false);
        }
        imageView2.setTag(null);
        // The cache key is built from the sort order and module code, with both middle values 0.
        final Bitmap cachedBitmap = ThumbnailCache.getBitmap(ThumbnailCache.cacheKey(sortOrder, 0, 0, fragment.moduleCode));
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
        }
        else {
            final SliceThumbnailLoader sliceThumbnailLoader2 = new SliceThumbnailLoader(imageView);
            final LayerDrawable layerDrawable = (LayerDrawable) AppCompatResources.getDrawable(fragment.getContext(), R.drawable.rotate_spinner_progress);
            // Both layers of the spinner drawable are started so that the placeholder animates
            // while the thumbnail loads.
            imageView2.setImageDrawable(layerDrawable);
            ((Animatable)layerDrawable.getDrawable(0)).start();
            ((Animatable)layerDrawable.getDrawable(1)).start();
            // The loader is stored in the tag so that a later getView on this recycled view can
            // find it and cancel it.
            imageView2.setTag(sliceThumbnailLoader2);
            try {
                sliceThumbnailLoader2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
            }
            catch (RejectedExecutionException ex) {
                // If the thread pool refuses the task, the tag is cleared, the task is cancelled,
                // and a ThumbnailRetry for the same view, sort order and bundle is posted 2
                // seconds later.
                imageView2.setTag(null);
                try {
                    sliceThumbnailLoader2.cancel(true);
                }
                catch (Exception ignored) {
                }
                new Handler().postDelayed(new ThumbnailRetry(imageView2, sortOrder, bundle), 2000L);
            }
        }
        // The column holds the colour without the leading '#', so one is added; for example
        // "FF0000" becomes "#FF0000", which parses as opaque red.
        final String colorString = "#" + cursor.getString(cursor.getColumnIndex("background_color"));
        int parseColor;
        try {
            parseColor = Color.parseColor(colorString);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any parse failure falls back to opaque black.
            parseColor = Color.BLACK;
        }
        imageView2.setBackgroundColor(parseColor);
        final TextView textView = (TextView)view2.findViewById(R.id.title);
        if (fragment.customBackground) {
            // Only a background of exactly -1090519040 gets dark grey text; any other custom
            // background gets the darker grey that reads on the grid's light background.
            if (fragment.backgroundColor == -1090519040) {
                textView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.dark_grey_100));
            }
            else {
                textView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.text_filter_color));
            }
            textView.setVisibility(View.VISIBLE);
            // Title order: title1 followed by " - " and title2 when both exist, title1 alone, then
            // title2 alone. Only when both are null is a series label built.
            final String title1 = cursor.getString(cursor.getColumnIndex("title1"));
            String title = cursor.getString(cursor.getColumnIndex("title2"));
            if (title1 != null) {
                String suffix;
                if (title != null) {
                    suffix = " - " + title;
                }
                else {
                    suffix = "";
                }
                title = new StringBuilder(title1).append(suffix).toString();
            }
            if (title == null) {
                final String seriesTitle = cursor.getString(cursor.getColumnIndex("series_title"));
                final int seriesStartIndex = cursor.getInt(cursor.getColumnIndex("series_start_index"));
                final StringBuilder builder = new StringBuilder().append(seriesTitle).append(" - ");
                // The number counts from 1 within the series: sort order 12 with a series start of
                // 10 gives seriesTitle + " - 3".
                title = builder.append(sortOrder - seriesStartIndex + 1).toString();
            }
            textView.setText(title);
            textView.setLines(2);
            // The text is measured at exactly the column width. An unspecified height leaves it
            // unbounded, and the real line count can exceed 2.
            final int measureSpec = View.MeasureSpec.makeMeasureSpec(fragment.columnWidth, View.MeasureSpec.EXACTLY);
            textView.measure(measureSpec, View.MeasureSpec.UNSPECIFIED);
            int lineCount = textView.getLineCount();
            final Layout layout = textView.getLayout();
            if (lineCount > 2) {
                // Shorten the title until it fits on two lines
                String substring = title.substring(0, layout.getLineVisibleEnd(1) - 1);
                while (lineCount > 2 && substring.length() > 1) {
                    substring = substring.substring(0, substring.length() - 2);
                    textView.setText(substring + "…");
                    // 0 is MeasureSpec.UNSPECIFIED, the same height spec as the first measure.
                    textView.measure(measureSpec, 0);
                    lineCount = textView.getLineCount();
                }
            }
        }
        else {
            textView.setVisibility(View.GONE);
        }
        return view2;
    }
}
