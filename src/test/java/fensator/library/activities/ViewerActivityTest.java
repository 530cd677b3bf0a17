package fensator.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.ImageDatabaseGateway;
import app.support.BundleFactory;
import app.support.ModuleFiles;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.SampleModule;

/**
 * The viewer on the sample module dog_head_ct (series 1: slices 1-4, series 2: slices 5-7), with
 * its files written as the download would leave them. Each slice image is 100 + its position
 * pixels wide (200 + position for the second contrast), so the width tells which one is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
    private static final String CODE = SampleModule.CODE;

    @Before
    public void installModule() throws IOException {
        SampleModule.install();
    }

    private static ViewerActivity open() {
        Intent intent = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        intent.putExtras(BundleFactory.createRangeArgsFromDb(1, CODE));
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static int shownWidth(ViewerActivity viewer) {
        return ((BitmapDrawable) viewer.sliceImageView.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void openingTheModuleShowsItsFirstSlice() {
        ViewerActivity viewer = open();
        assertEquals(1, viewer.sliceIndex);
        assertEquals(101, shownWidth(viewer));
        assertEquals("Dog head - CT", viewer.getTitle().toString());
    }

    @Test
    public void aFlingAndTheSeekBarChangeTheSlice() {
        ViewerActivity viewer = open();
        View image = viewer.sliceImageView;
        long t = SystemClock.uptimeMillis();
        float y = image.getHeight() / 2f;
        float[] xs = {image.getWidth() - 10f, image.getWidth() * 0.6f, image.getWidth() * 0.3f, 10f};
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, xs[3], y, 0));
        assertEquals(2, viewer.sliceIndex);
        assertEquals(102, shownWidth(viewer));

        viewer.seekBar.setProgress(5);
        assertEquals(6, viewer.sliceIndex);
        assertEquals(106, shownWidth(viewer));
    }

    @Test
    public void rotateAndResetChangeTheImageMatrix() {
        ViewerActivity viewer = open();
        Matrix fitted = new Matrix(viewer.sliceImageView.getImageMatrix());
        viewer.findViewById(R.id.rotate_right).performClick();
        assertFalse(fitted.equals(viewer.sliceImageView.getImageMatrix()));
        viewer.sliceImageView.resetImageToDefault();
        assertTrue(fitted.equals(viewer.sliceImageView.getImageMatrix()));
    }

    @Test
    public void aContrastChangeLoadsThatContrastsImage() throws IOException {
        File dir = SampleModule.imageDir();
        ImageDatabaseGateway images = (ImageDatabaseGateway) FensaTorApplication.getLocalStore();
        for (int i = 1; i <= 7; i++) {
            ContentValues row = new ContentValues();
            row.put("module_ixrivan_code", CODE);
            row.put("contrast", "contraste_2");
            row.put("sort_order", i);
            row.put("version", 1);
            row.put("downloaded", 1);
            images.insertWithConflict("image", 0, row);
            SampleModule.writeImage(new File(dir, ModuleFiles.buildImageKey(i, CODE, "contraste_2", "#images-", ".jpg")), 200 + i);
        }
        ViewerActivity viewer = open();
        assertEquals(2, viewer.layers.size());
        viewer.contrastControl.getChildAt(1).performClick();
        assertEquals("contraste_2", viewer.selectedContrast);
        assertEquals("contraste_2", viewer.contrastController.contrast);
        assertEquals(201, shownWidth(viewer));
    }

    @Test
    public void aCrossReferenceTapSwitchesSeries() {
        ViewerActivity viewer = open();
        View otherSeries = viewer.crossRefLayout.getChildAt(0);
        assertEquals(View.VISIBLE, otherSeries.getVisibility());
        otherSeries.performClick();
        assertNotNull(viewer.seriesId);
        assertEquals(2, viewer.seriesId.intValue());
        assertEquals(5, viewer.sliceIndex);
        assertEquals(105, shownWidth(viewer));
    }

    @Test
    public void theFirstSliceShowsItsLabels() throws InterruptedException {
        ViewerActivity viewer = open();
        for (int i = 0; i < 100 && viewer.labelsContainer.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(viewer.labelsContainer.getChildCount() > 0);
        assertTrue(viewer.pointsContainer.getChildCount() > 0);
    }

    @Test
    public void aSearchInTheViewerMovesThroughTheStructuresSlices() {
        ViewerActivity viewer = open();
        viewer.searchInModule("Cerebellum");
        assertNotNull(viewer.activeSearch);
        assertEquals(Integer.valueOf(105), viewer.selectedStructureId);
        assertEquals(4, viewer.imageCount);
        assertEquals(103, shownWidth(viewer));
        viewer.findViewById(R.id.next_slice).performClick();
        assertEquals(104, shownWidth(viewer));

        viewer.clearSearch();
        assertEquals(null, viewer.activeSearch);
        assertEquals(7, viewer.imageCount);
        assertEquals(4, viewer.sliceIndex);
    }
}
