/*
 * Binds each SeriesItem to a recycled or newly inflated row, filling in a thumbnail, the title and
 * an image count. The colors depend on whether the fragment's background is the dark value.
 * Thumbnails are decoded once per series id and kept in a cache, and getItemId returns that series
 * id so ids stay tied to series rather than positions. On tablets, the row that matches the
 * fragment's checked list position is outlined.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.support.ModuleFiles;

import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;

import java.util.List;

import net.ixrivan.vetanatomy.R;

import ui.SeriesItem;

/**
 * The series rows of SeriesListFragment: the series' middle slice as thumbnail, its title and its
 * image count, in the dark or light styling of the fragment. On tablets the checked row is
 * outlined like the summary row.
 */
public final class SeriesAdapter extends BaseAdapter {
    public final SeriesListFragment fragment;
    public final List<SeriesItem> items;
    /** Thumbnails already decoded, by series id; a failed load is kept as null. */
    public final SparseArray<Bitmap> thumbnails = new SparseArray<Bitmap>();

    public SeriesAdapter(SeriesListFragment fragment, List<SeriesItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SeriesItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old image, texts, colors and background, so every one of them
        // is set again on each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.series_item, parent, false);
        SeriesItem item = items.get(position);
        // Only the exact value 0xBF000000 counts as dark. Any other color, including the same
        // black with a different alpha, gets the light styling.
        boolean dark = fragment.backgroundColor == 0xBF000000;

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        TextView title = (TextView) row.findViewById(R.id.title);
        TextView description = (TextView) row.findViewById(R.id.description);

        icon.setImageBitmap(thumbnail(item, parent.getResources().getDisplayMetrics().density));
        icon.setBackgroundColor(ContextCompat.getColor(parent.getContext(), dark ? R.color.black : R.color.white));
        title.setText(item.title);
        title.setTextColor(ContextCompat.getColor(parent.getContext(), dark ? R.color.white : R.color.light_grey_700));
        description.setText(String.format(parent.getContext().getString(R.string.nb_of_images), String.valueOf(item.imageCount)));
        description.setTextColor(ContextCompat.getColor(parent.getContext(), dark ? R.color.dark_grey_100 : R.color.light_grey_700));

        // The list position counts the header rows above the series.
        boolean checked = fragment.seriesList != null
                && fragment.checkedPosition == position + fragment.seriesList.getHeaderViewsCount();
        // With one header row, adapter position 2 is list position 3, so that row is outlined only
        // when checkedPosition is 3. On phones no row is outlined.
        if (checked && parent.getResources().getBoolean(R.bool.is_tablet)) {
            row.setBackground(AppCompatResources.getDrawable(parent.getContext(),
                    dark ? R.drawable.rounded_series_selected_force_dark : R.drawable.rounded_series_selected_force_light));
        } else {
            // This clears an outline that a recycled row may still carry from having been the
            // checked row.
            row.setBackground(null);
        }
        return row;
    }

    private Bitmap thumbnail(SeriesItem item, float density) {
        // indexOfKey tells a cached null from a series never loaded, so a failed thumbnail is not
        // decoded again on every bind.
        int index = thumbnails.indexOfKey(item.id);
        if (index >= 0) {
            return thumbnails.valueAt(index);
        }
        Bitmap bitmap;
        try {
            // 48 dp, the size of the row's icon.
            int size = (int) (density * 48);
            // At density 2.0 the requested size is 96 by 96 pixels.
            bitmap = ModuleFiles.loadScaledImage(fragment.moduleId, fragment.moduleCode, "contraste_#thumbs",
                    item.thumbnailIndex, size, size);
        } catch (MissingExternalStorageException | DataAccessException ex) {
            // Missing storage or a data error leaves the icon empty instead of breaking the row.
            bitmap = null;
        }
        // The cache is keyed by series id, not position, so a thumbnail stays with its series when
        // rows move.
        thumbnails.put(item.id, bitmap);
        return bitmap;
    }
}
