/*
 * Builds a module's series list from the database. Each row becomes a SeriesItem whose preview is
 * the image halfway through the series, and the first four thumbnails that load are kept for a
 * summary header. The ListView gets a bold title header and, when the module has more than one
 * series, an extra header with those thumbnails and the total image count. Headers are coloured
 * dark or light according to backgroundColor. The rows then go to a SeriesAdapter and a
 * SeriesRowClickListener, and the retained checkedPosition is reapplied.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;

import app.support.ModuleFiles;

import app.queries.SeriesQueries;
import ui.SeriesItem;

import java.util.ArrayList;

import net.ixrivan.vetanatomy.R;

public class SeriesListFragment extends Fragment
{
    /**
     * Read from the arguments in onCreate; they select the database rows and the image files.
     */
    public int moduleId;
    public String moduleCode;

    public ListView seriesList = null;
    public SeriesAdapter seriesAdapter = null;
    /**
     * Checked list position, or -1 for none; it survives recreation because the instance is
     * retained.
     */
    public int checkedPosition = -1;

    /**
     * This exact value selects the dark colours below; any other value selects the light ones.
     */
    public int backgroundColor = 0xBF000000;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps checkedPosition across configuration changes, while
        // onCreateView still rebuilds the list.
        setRetainInstance(true);

        // The arguments are required, and a null bundle throws here. A missing background_color
        // key reads as 0, which takes the light branch.
        Bundle b = getArguments();
        this.moduleId = b.getInt("module_id");
        this.moduleCode = b.getString("module_code");
        this.backgroundColor = b.getInt("background_color");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Allows to get the display density to give the size in pixels for loading the image content
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        seriesList = (ListView) inflater.inflate(R.layout.series_list, container, false);

        ArrayList<SeriesItem> seriesItems = new ArrayList<SeriesItem>();
        ArrayList<Bitmap> topItemsBmp = new ArrayList<Bitmap>(4);

        boolean has_background_color = false;
        Cursor series_info = SeriesQueries.getSeriesOfModule(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(),
                this.moduleId);
        while (series_info.moveToNext())
        {
            int id = series_info.getInt(series_info.getColumnIndex("_id"));
            String serieName = series_info.getString(series_info.getColumnIndex("value"));
            int nbImages = series_info.getInt(series_info.getColumnIndex("number_of_images"));
            int startIndex = series_info.getInt(series_info.getColumnIndex("start_index"));
            float pos = 0.5f;
            // Example: start_index 10 with 7 images gives 10 + floor(3.5) = 13; with 0 images the
            // preview is the start index itself.
            int first_img_number = startIndex + (int) Math.floor(nbImages * pos);
            String series_bgc = series_info.getString(series_info.getColumnIndex("background_color"));
            seriesItems.add(new SeriesItem(id, serieName, nbImages, first_img_number, series_bgc));

            if (!has_background_color)
            {
                try
                {
                    Color.parseColor("#" + series_bgc);
                    has_background_color = true;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            // At most four thumbnails are kept, in series order. A failed load leaves the slot for
            // the next series to fill.
            if (topItemsBmp.size() < 4)
            {
                Bitmap bmp = null;
                try
                {
                    // The thumbnail is 47 dp converted to pixels, e.g. 94 at density 2.0.
                    int iconSz = (int) (metrics.density * 47);
                    bmp = ModuleFiles.loadScaledImage(
                            this.moduleId, this.moduleCode, "contraste_#thumbs",
                            first_img_number,
                            iconSz, iconSz
                    );
                }
                catch (MissingExternalStorageException ex) { bmp = null; }
                catch (DataAccessException ex) { bmp = null; }

                if (bmp != null) topItemsBmp.add(bmp);
            }
        }
        // The cursor is closed only after every row has been read.
        series_info.close();

        View mSeriesTitle = inflater.inflate(R.layout.gallery_series_title, seriesList, false);
        TextView mSeriesTitleText = (TextView) mSeriesTitle.findViewById(R.id.gallery_series_title);
        SpannableString content = new SpannableString(getString(R.string.drawer_series_title));
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSeriesTitleText.setText(content);
        // The title is white on the dark background and grey on the light one.
        if (this.backgroundColor == 0xBF000000)
        {
            mSeriesTitleText.
                    setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        else
        {
            mSeriesTitleText.
                    setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey_700));
        }
        // The title is added as not selectable, so clicks on it are ignored, yet it still takes
        // list position 0.
        seriesList.addHeaderView(mSeriesTitle, null, false);


        //Inflate the header view and adds the needed values inside
        View mHeader = inflater.inflate(R.layout.series_header_item, seriesList, false);
        // The summary header is built only for two or more series, but mHeader is inflated and
        // handed to the click listener either way.
        if (seriesItems.size() > 1)
        {
            // On tablets the summary header is drawn as selected while no row is checked.
            if ((this.checkedPosition == -1 || this.checkedPosition == -1) && getContext().getResources().getBoolean(R.bool.is_tablet))
            {
                if (this.backgroundColor == 0xBF000000)
                {
                    mHeader.setBackground(
                            AppCompatResources.getDrawable(getContext(), R.drawable.rounded_series_selected_force_dark));
                }
                else
                {
                    mHeader.setBackground(
                            AppCompatResources.getDrawable(getContext(), R.drawable.rounded_series_selected_force_light));
                }
            }
            else
            {
                mHeader.setBackground(null);
            }

            // Set the module icons for the header view
            ImageView mImage1 = (ImageView) mHeader.findViewById(R.id.icon_1);
            ImageView mImage2 = (ImageView) mHeader.findViewById(R.id.icon_2);
            ImageView mImage3 = (ImageView) mHeader.findViewById(R.id.icon_3);
            ImageView mImage4 = (ImageView) mHeader.findViewById(R.id.icon_4);

            TextView series_name = (TextView) mHeader.findViewById(R.id.title);
            TextView series_nb_images = (TextView) mHeader.findViewById(R.id.description);

            // Image views beyond the number of loaded thumbnails keep their layout default.
            int nb_top_images = topItemsBmp.size();
            if (nb_top_images > 0) mImage1.setImageBitmap(new BitmapDrawable(getResources(), topItemsBmp.get(0)).getBitmap());
            if (nb_top_images > 1) mImage2.setImageBitmap(new BitmapDrawable(getResources(), topItemsBmp.get(1)).getBitmap());
            if (nb_top_images > 2) mImage3.setImageBitmap(new BitmapDrawable(getResources(), topItemsBmp.get(2)).getBitmap());
            if (nb_top_images > 3) mImage4.setImageBitmap(new BitmapDrawable(getResources(), topItemsBmp.get(3)).getBitmap());

            if (this.backgroundColor == 0xBF000000)
            {
                series_name.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                series_nb_images.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_grey_100));
                mImage1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                mImage2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                mImage3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                mImage4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            }
            else
            {
                series_name.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey_700));
                series_nb_images.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey_700));
                mImage1.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                mImage2.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                mImage3.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                mImage4.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            int nb_images = 0;
            // The total sums imageCount over every series, e.g. 12 + 30 = 42.
            for (SeriesItem is : seriesItems) nb_images += is.imageCount;
            series_nb_images.setText(String.format(getString(R.string.nb_of_images), String.valueOf(nb_images)));

            // Added as selectable after the title, so it sits at position 1 and the series rows
            // start at 2; without it they start at 1.
            seriesList.addHeaderView(mHeader);
        }

        this.seriesAdapter = new SeriesAdapter(this, seriesItems);
        seriesList.setAdapter(this.seriesAdapter);

        /** Set the item onClickListener here **/
        seriesList.setOnItemClickListener(new SeriesRowClickListener(this, mHeader));


        // -1 only clears the check; any other value checks that position, which counts the
        // headers.
        if (this.checkedPosition == -1) seriesList.setItemChecked(this.checkedPosition, false);
        else
        {
            seriesList.setItemChecked(this.checkedPosition, true);
        }

        return seriesList;
    }
}
