/*
 * Phone screen that shows the slice grid for a module, optionally narrowed to one series. On
 * tablets it forwards its extras to SeriesActivity and finishes at once, since that screen holds
 * the grid as a second pane. On phones it loads the module's series from the database into
 * SeriesItem objects and themes the toolbar from background_color as SeriesActivity does. It
 * titles the toolbar with the chosen series or an all-series label, and adds the grid fragment if
 * none was restored.
 */
package fensator.library.activities;

import app.analytics.Analytics;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.Iterator;

import net.ixrivan.vetanatomy.R;

import app.queries.SeriesQueries;

import ui.SeriesItem;
import app.ui.SliceGridFragment;

public class SlicesActivity extends AbstractTrackedActionBarActivity {
    /**
     * SeriesItem objects for every series of the module, in cursor order; used here to find the
     * title for series_id.
     */
    public ArrayList slices;
    // -1090519040 means no series colour was given: the dark theme is used
    public int backgroundColor = -1090519040;
    public View separator = null;

    @Override
    public final boolean shouldTrackScreen() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = null;

        this.setContentView(R.layout.activity_slices);

        Bundle arguments = this.getIntent().getExtras();

        // Clear-top reuses an existing SeriesActivity in the task instead of stacking another, and
        // the rest of onCreate is skipped.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            Intent intent = new Intent(this, SeriesActivity.class);
            intent.putExtras(arguments);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            this.startActivity(intent);

            this.finish();
        } else {
            slices = new ArrayList();
            Cursor serieList = SeriesQueries.getSeriesOfModule(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), arguments.getInt("module_id"));

            while (serieList.moveToNext()) {
                int id = serieList.getInt(serieList.getColumnIndex("_id"));
                String title = serieList.getString(serieList.getColumnIndex("value"));
                int imageCount = serieList.getInt(serieList.getColumnIndex("number_of_images"));
                int firstImage = serieList.getInt(serieList.getColumnIndex("start_index"));
                // The representative image is the middle one: start_index 10 with 25 images gives
                // 10 + floor(12.5) = 22; with one image it is the first.
                int serieIndex = firstImage + (int) Math.floor(imageCount * .5f);
                String paletteColor = serieList.getString(serieList.getColumnIndex("background_color"));

                SeriesItem s = new SeriesItem(id, title, imageCount, serieIndex, paletteColor);
                slices.add(s);
            }

            // Closed once all rows are copied into the list.
            serieList.close();

            separator = findViewById(R.id.separator);

            // A missing key reads as the no-colour value, so the dark theme is used, as in
            // SeriesActivity.
            backgroundColor = arguments.getInt("background_color", -1090519040);

            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            Drawable upArrow = AppCompatResources.getDrawable(this, R.drawable.ic_arrow_up_safe);

            if (toolbar != null) {
                CardView searchLayout = (CardView) toolbar.findViewById(R.id.search_icon);
                if (searchLayout != null) {
                    searchLayout.setVisibility(View.GONE);
                }
            }

            TextView title = toolbar.findViewById(R.id.toolbar_title);
            TextView subtitle = toolbar.findViewById(R.id.toolbar_subtitle);
            ActionBar ab = getSupportActionBar();

            if (backgroundColor == -1090519040) {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.dark_grey_700));
                toolbar.setCollapseIcon(R.drawable.ic_arrow_up_safe);
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                title.setTextColor(getResources().getColor(R.color.white));
                subtitle.setTextColor(getResources().getColor(R.color.white));
                separator.setBackgroundColor(ContextCompat.getColor(this, R.color.separator_dark));
            } else {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                upArrow.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
                toolbar.setCollapseIcon(R.drawable.ic_arrow_up_safe_black);

                title.setTextColor(getResources().getColor(R.color.black));
                subtitle.setTextColor(getResources().getColor(R.color.black));
                separator.setBackgroundColor(ContextCompat.getColor(this, R.color.separator_light));
            }

            actionBar.setHomeAsUpIndicator(upArrow);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            title.setLayoutParams(params);

            // With a series_id, the title and image count come from the matching series; if none
            // matches, the title and subtitle stay as the layout has them.
            if (arguments.containsKey("series_id")) {
                int id = arguments.getInt("series_id");
                Iterator it = slices.iterator();
                while (it.hasNext()) {
                    SeriesItem s = (SeriesItem) it.next();
                    if (s.id == id) {
                        // Only a matching series pins the title to the top, to make room for the
                        // visible subtitle.
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        title.setText(s.title);
                        // nb_of_images is a format string that takes the count as text.
                        subtitle.setText(String.format(this.getString(R.string.nb_of_images), String.valueOf(s.imageCount)));
                        subtitle.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                title.setText(this.getString(R.string.all_series));
            }

            title.setLayoutParams(params);

            // Added only when none was restored after recreation.
            if (getSupportFragmentManager().findFragmentById(R.id.slice_grid_fragment) == null) {
                SliceGridFragment frag = new SliceGridFragment();
                frag.setArguments(arguments);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.slice_grid_fragment, frag, null);
                fragmentTransaction.commit();
            }

            // Stored in the inherited moduleId field.
            this.moduleId = arguments.getInt("module_id");
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reported under the same gallery name as SeriesActivity.
        Analytics.trackScreen(this, "gallery");
    }
}
