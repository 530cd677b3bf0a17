/*
 * Drives the series screen under Robolectric against the freshly installed sample module. Each
 * test opens SeriesActivity with the range extras the viewer sends, reads the series list from its
 * list fragment and clicks rows. On the default layout a pick starts SlicesActivity, whose grid is
 * filled by a background loader that the tests poll for; a slice pick there starts ViewerActivity
 * with that slice and its series' range. On a sw600dp layout the grid sits beside the list, and a
 * pick refills it without starting any activity.
 */
package fensator.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.support.BundleFactory;
import app.ui.SeriesListFragment;
import app.ui.SliceGridFragment;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.SampleModule;

/**
 * The gallery of the sample module dog_head_ct (series 1 "Transverse CT": slices 1-4, series 2
 * "Sagittal CT": slices 5-7), opened as the viewer opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesActivityTest {
    /**
     * Module code passed to BundleFactory so the range arguments are read from this module's rows.
     */
    private static final String CODE = SampleModule.CODE;

    @Before
    public void installModule() throws IOException {
        // Reinstalled before every test so the database and files match the slice layout in the
        // class comment, whatever an earlier test changed.
        SampleModule.install();
    }

    /** The series screen as ViewerClickListener opens it (the viewer's extras and its colour). */
    private static SeriesActivity openSeries() {
        // Range arguments built from the database for position 1, the module's first slice.
        Bundle extras = BundleFactory.createRangeArgsFromDb(1, CODE);
        // Added only because the viewer sends it; no assertion in this class reads it back.
        extras.putInt("background_color", -1090519040);
        Intent intent = new Intent(FensaTorApplication.instance, SeriesActivity.class).putExtras(extras);
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the fragment and list work it posted, so the caller sees a filled screen.
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView seriesList(SeriesActivity activity) {
        // The list is read straight from the fragment's field, so the test sees the exact ListView
        // that has the header rows.
        return ((SeriesListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.series_list_fragment)).seriesList;
    }

    private static void click(AdapterView<?> list, int position) {
        // Builds the row view from the adapter and passes its position and id, so the item
        // listener gets the same arguments as a real tap. With header views added,
        // ListView.getAdapter() is the header-wrapping adapter, so positions count the headers
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Waits for the grid's slice loader (a background thread) to hand over its cursor. */
    private static SliceGridFragment loadedGrid(androidx.fragment.app.FragmentActivity activity) throws InterruptedException {
        // The fragment is found by its layout id, so this works for both SlicesActivity and the
        // two-pane SeriesActivity.
        SliceGridFragment grid = (SliceGridFragment) activity.getSupportFragmentManager().findFragmentById(R.id.slice_grid_fragment);
        // At most 200 rounds of 10 ms, about 2 s of real time, for the loader's cursor. If it
        // never arrives the grid is still returned, and the caller's count assertion fails.
        for (int i = 0; i < 200 && grid.adapter.getCursor() == null; i++) {
            Thread.sleep(10);
            // The loader delivers on the main thread, so the looper must be idled for the cursor
            // to reach the adapter.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    @Test
    public void theSeriesScreenListsTheModulesSeries() {
        ListView list = seriesList(openSeries());
        // The title row and the summary row come first.
        assertEquals(2, list.getHeaderViewsCount());
        // Two headers plus two series rows give 4.
        assertEquals(4, list.getAdapter().getCount());
        // Position 2 is the first series because the two headers take positions 0 and 1.
        assertEquals("Transverse CT", ((ui.SeriesItem) list.getItemAtPosition(2)).title);
        assertEquals("Sagittal CT", ((ui.SeriesItem) list.getItemAtPosition(3)).title);
        // Series 2 covers slices 5 to 7, so it counts 3 images.
        assertEquals(3, ((ui.SeriesItem) list.getItemAtPosition(3)).imageCount);
    }

    @Test
    public void pickingASeriesAndThenASliceOpensTheViewerThere() throws InterruptedException {
        SeriesActivity series = openSeries();
        // Position 3 is the second series, "Sagittal CT".
        click(seriesList(series), 3);
        // Robolectric records started intents instead of launching them; getNextStartedActivity
        // hands over the oldest one and removes it.
        Intent slicesIntent = shadowOf(series).getNextStartedActivity();
        assertEquals(SlicesActivity.class.getName(), slicesIntent.getComponent().getClassName());
        assertEquals(2, slicesIntent.getIntExtra("series_id", 0));

        // The recorded intent is used to build SlicesActivity, continuing the flow as the system
        // would.
        SlicesActivity slices = Robolectric.buildActivity(SlicesActivity.class, slicesIntent).setup().get();
        SliceGridFragment grid = loadedGrid(slices);
        // The grid holds series 2's three slices.
        assertEquals(3, grid.adapter.getCount());
        // Grid position 1 is the second slice of series 2, which is slice 6.
        click(grid.gridView, 1);

        Intent viewer = shadowOf(slices).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The slice index is the module-wide position: grid position 1 in a series starting at 5
        // gives 6.
        assertEquals(6, viewer.getIntExtra("slice_index", 0));
        assertEquals(2, viewer.getIntExtra("series_id", 0));
        // The start and end extras bound the viewer to series 2's slices, 5 to 7.
        assertEquals(5, viewer.getIntExtra("start_index", 0));
        assertEquals(7, viewer.getIntExtra("end_index", 0));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletsThePickedSeriesFillsTheGridBeside() throws InterruptedException {
        SeriesActivity series = openSeries();
        // Before any pick the grid has no series and shows all 7 slices of the module.
        assertNull(loadedGrid(series).seriesId);
        assertEquals(7, loadedGrid(series).adapter.getCount());
        click(seriesList(series), 3);
        // Idled so the pick's update of the side grid is applied before the grid is polled again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loadedGrid(series).seriesId.intValue());
        // On this layout the pick changes the side grid and no SlicesActivity is started.
        assertNull(shadowOf(series).getNextStartedActivity());
    }
}
