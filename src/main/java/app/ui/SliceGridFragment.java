/*
 * Shows the slices of a module, or of one series in it, as a grid, with a title header on tablets.
 * onCreate reads the arguments and loads the module's series into a list. onCreateView builds the
 * grid, the header and a SliceAdapter that is given this fragment, then starts loader 0.
 * onCreateLoader queries slices filtered by series when seriesId is set and by module otherwise.
 * The finished cursor is swapped into the adapter, and on reset the adapter gets a null cursor.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.database.GatewayCursorLoader;
import app.queries.SeriesQueries;
import ui.SeriesItem;
import fensator.library.application.FensaTorApplication;
import fensator.library.fragments.HeaderGridView;

import java.util.ArrayList;

import net.ixrivan.vetanatomy.R;

public class SliceGridFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Holds the module's series, filled once in onCreate. The tablet header reads names and image
     * counts from it.
     */
    public ArrayList<SeriesItem> slices;

    public HeaderGridView gridView = null;

    public SliceAdapter adapter = null;

    /**
     * This comes from a required argument, and Bundle.getInt yields 0 when the key is absent.
     */
    public Integer moduleId = null;

    /**
     * Stays null unless a "series_id" argument is passed. When it is set, both the header and the
     * loader narrow to that one series.
     */
    public Integer seriesId = null;

    public String moduleCode = null;

    /**
     * Grid column width in pixels, read from a dimension resource.
     */
    public int columnWidth;

    // default (dark) background; any other value is a custom background
    public int backgroundColor = 0xBF000000;

    /**
     * Derived from backgroundColor in onCreate. On tablets, onCreateView overwrites it with a
     * database check for the series shown.
     */
    public boolean customBackground = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        columnWidth = (int) getResources().getDimension(R.dimen.slice_grid_column_width);
        Bundle bundle = getArguments();
        // getArguments() must not be null; a fragment created without an arguments bundle throws
        // here.
        moduleId = bundle.getInt("module_id");
        moduleCode = bundle.getString("module_code");
        // A missing "background_color" key yields 0. Because 0 differs from 0xBF000000, it counts
        // as a custom background and gets the light grey grid.
        backgroundColor = bundle.getInt("background_color");
        if(bundle.containsKey("series_id"))
        {
            seriesId = bundle.getInt("series_id");
        }

        slices = new ArrayList<SeriesItem>();
        Cursor c = SeriesQueries.getSeriesOfModule(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), moduleId);
        while(c.moveToNext()) {
            // This local seriesId shadows the field only inside the loop; the field keeps the
            // argument value.
            int seriesId = c.getInt(c.getColumnIndex("_id"));
            String seriesName = c.getString(c.getColumnIndex("value"));
            int numberOfImages = c.getInt(c.getColumnIndex("number_of_images"));
            int startIndex = c.getInt(c.getColumnIndex("start_index"));
            // The thumbnail is the middle image of the series. Start index 10 with 7 images gives
            // 10 + floor(3.5) = 13; with 0 images it is the start index itself.
            int thumbNailIndex = startIndex + (int)Math.floor(0.5f * numberOfImages) ;
            String backGroundColorInHex = c.getString(c.getColumnIndex("background_color"));
            SeriesItem slice = new SeriesItem(seriesId, seriesName, numberOfImages, thumbNailIndex, backGroundColorInHex);
            slices.add(slice);
        }
        // The cursor is read completely here and then closed, so only the SeriesItem list outlives
        // onCreate.
        c.close();
        // This is false only for the exact default colour; every other value, including 0, means a
        // custom background.
        customBackground = backgroundColor == 0xBF000000? false: true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        gridView = (HeaderGridView) inflater.inflate(R.layout.slice_grid, container, false);

        // The default colour gives a dark grey grid, and any other value gives a light grey one.
        if(backgroundColor == 0xBF000000)
        {
            gridView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.dark_grey_600));
        } else {
            gridView.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.light_grey_000));
        }

        if(getContext().getResources().getBoolean(R.bool.is_tablet)) {
            View v = inflater.inflate(R.layout.gallery_series_title, null);
            TextView txtView = (TextView) v.findViewById(R.id.gallery_series_title);
            int ExtraInfoTextColor =  ContextCompat.getColor(getContext(),R.color.light_grey_600);
            if(backgroundColor == 0xBF000000)
            {
                ExtraInfoTextColor =  ContextCompat.getColor(getContext(),R.color.dark_grey_100);
                txtView.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            } else {
                txtView.setTextColor(ContextCompat.getColor(getContext(),R.color.light_grey_700));
                ExtraInfoTextColor =  ContextCompat.getColor(getContext(),R.color.light_grey_600);
            }

            SpannableString titleWithExtraInfo = null;
            // Three cases pick the header title. A chosen series uses its own name and count. A
            // module with exactly one series uses that series. Otherwise the header shows the "all
            // series" label with the summed count.
            if(seriesId != null) {
                customBackground = SeriesQueries.hasCustomBackground(FensaTorApplication.getDatabase(), seriesId);
                // If no item matches seriesId, titleWithExtraInfo stays null and the header text
                // is set to null.
                for(SeriesItem seriesItem: slices) {
                    if(seriesItem.id == seriesId.intValue()) {
                        // The image count is passed to the format resource as a string. A series
                        // titled "Head" with 12 images gives "Head - " followed by the formatted
                        // count.
                        String title = seriesItem.title + " - " + String.format(getString(R.string.nb_of_images), String.valueOf(seriesItem.imageCount));
                        titleWithExtraInfo = new SpannableString(title);

                        // The name, from character 0 to its length, is bold. The rest of the
                        // string, from " - " on, is drawn at 14 dp in the extra-info colour.
                        titleWithExtraInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, seriesItem.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleWithExtraInfo.setSpan(new AbsoluteSizeSpan(14, true), seriesItem.title.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleWithExtraInfo.setSpan(new ForegroundColorSpan(ExtraInfoTextColor), seriesItem.title.length(), title.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if(slices.size() == 1) {
                customBackground = SeriesQueries.hasCustomBackground(FensaTorApplication.getDatabase(), slices.get(0).id);
                SeriesItem seriesItem  = slices.get(0);
                String title = seriesItem.title + " - " + String.format(getString(R.string.nb_of_images), String.valueOf(seriesItem.imageCount));
                titleWithExtraInfo = new SpannableString(title);
                titleWithExtraInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, seriesItem.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleWithExtraInfo.setSpan(new AbsoluteSizeSpan(14, true), seriesItem.title.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleWithExtraInfo.setSpan(new ForegroundColorSpan(ExtraInfoTextColor), seriesItem.title.length(), title.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // This branch also covers an empty list, where get(0) throws
                // IndexOutOfBoundsException.
                customBackground = SeriesQueries.hasCustomBackground(FensaTorApplication.getDatabase(), slices.get(0).id);
                // The image counts are summed across all series: series of 12 and 30 images give
                // 42.
                int numberOfTotalImages = 0;
                for(SeriesItem seriesItem: slices) {
                    numberOfTotalImages += seriesItem.imageCount;
                }
                String title = getContext().getString(R.string.all_series) + " - " + String.format(getString(R.string.nb_of_images), String.valueOf(numberOfTotalImages));
                titleWithExtraInfo = new SpannableString(title);
                titleWithExtraInfo.setSpan(new StyleSpan(Typeface.BOLD), 0, getContext().getString(R.string.all_series).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleWithExtraInfo.setSpan(new AbsoluteSizeSpan(14, true), getContext().getString(R.string.all_series).length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleWithExtraInfo.setSpan(new ForegroundColorSpan(ExtraInfoTextColor), getContext().getString(R.string.all_series).length(), title.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            txtView.setText(titleWithExtraInfo);
            gridView.addHeaderView(v);
        }

        // The adapter starts without data and gets its cursor later, in onLoadFinished.
        adapter = new SliceAdapter(this, getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GalleryItemClickListener(this));

        // start the slice loader, or restart it if it is already running

        Loader loader = LoaderManager.getInstance(this).getLoader(0);
        // A loader that is already started is restarted, so the new adapter gets a fresh cursor.
        // Otherwise initLoader creates the loader or reuses its existing data.
        if (loader != null && loader.isStarted())
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        else
            LoaderManager.getInstance(this).initLoader(0, null, this);
        return gridView;
    }




    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The language id is turned into a string because every selection argument is bound as a
        // string.
        String langId = String.valueOf(FensaTorApplication.getDbLangId());
        if(seriesId != null) {
            // Joins each slice to its series and to three translations in the current language:
            // two slice titles and the series name. The LEFT JOINs keep a slice whose translation
            // is missing, with a null title. The four placeholders bind the language id three
            // times and then the series id, and rows come back in sort_order.
            String query = "SELECT s._id, s.sort_order, t1.value as title1, t2.value as title2, se.background_color as background_color, " +
                    "se.start_index as series_start_index, t3.value as series_title FROM slice s, series se LEFT JOIN translation t1 ON (t1.ixrivan_key = s.title_id1 AND t1.lang_id = ?) " +
                    "LEFT JOIN translation t2 ON (t2.ixrivan_key = s.title_id2 AND t2.lang_id = ?) " +
                    "LEFT JOIN translation t3 ON (t3.ixrivan_key = se.name_id AND t3.lang_id = ?) " +
                    "WHERE s.series_id = se._id AND se._id = ? ORDER BY s.sort_order";
            return new GatewayCursorLoader(getActivity(), FensaTorApplication.getDatabase(), query,
                    new String[] { langId, langId, langId, String.valueOf(seriesId) });
        } else {
            // This is the same query filtered by module instead, so it returns the slices of every
            // series in the module.
            String query = "SELECT s._id, s.sort_order, t1.value as title1, t2.value as title2, se.background_color as background_color, " +
                    "se.start_index as series_start_index, t3.value as series_title FROM slice s, series se LEFT JOIN translation t1 ON (t1.ixrivan_key = s.title_id1 AND t1.lang_id = ?) " +
                    "LEFT JOIN translation t2 ON (t2.ixrivan_key = s.title_id2 AND t2.lang_id = ?) " +
                    "LEFT JOIN translation t3 ON (t3.ixrivan_key = se.name_id AND t3.lang_id = ?) " +
                    "WHERE s.series_id = se._id AND se.module_id = ? ORDER BY s.sort_order";
            return new GatewayCursorLoader(getActivity(), FensaTorApplication.getDatabase(), query,
                    new String[]{langId, langId, langId, String.valueOf(moduleId)});
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the cursor from the adapter once the loader's data is no longer valid.
        adapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {

        // The loader is raw-typed, so the result arrives as Object and is cast to Cursor; a result
        // of any other type would throw here.
        Cursor data = (Cursor) result;

        // update the adapter

        adapter.changeCursor(data);
    }
}
