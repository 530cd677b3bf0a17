/*
 * Exercises ViewerActivity under Robolectric on the sample module. Most tests read the activity's
 * fields (slice index, series, layers, label and point containers) and the shown bitmap's width to
 * learn which slice and contrast are on screen. Helpers open the viewer at slice 1, wait for the
 * label worker or for streamed images with real sleeps between main-looper idles, and build one-
 * and two-finger MotionEvents for zoom, swipe, tap and long press. Some tests delete the image
 * files and mark them not downloaded so the viewer streams them from the test server; others use
 * the drawer's filters, font, language and one-finger controls and check that reset brings them
 * back to their defaults.
 */
package fensator.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static net.ixrivan.vetanatomy.MainThread.idle;
import static net.ixrivan.vetanatomy.MainThread.waitFor;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.cache.CacheConfig;
import app.content.ContentFetcher;
import app.content.ContentItem;
import app.database.ImageDatabaseGateway;
import app.download.DownloadRegistry;
import app.support.BundleFactory;
import app.support.ModuleFiles;
import app.viewer2.LabelPoint;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.LabelTextView;

import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.SampleModule;
import net.ixrivan.vetanatomy.server.ServerRule;
import net.sqlcipher.database.SQLiteStatement;

/**
 * The viewer on the sample module dog_head_ct (series 1: slices 1-4, series 2: slices 5-7), with
 * its files written as the download would leave them. Each slice image is 100 + its position
 * pixels wide (200 + position for the second contrast), so the width tells which one is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {
    /**
     * Module code passed to BundleFactory and used in the image table updates.
     */
    private static final String CODE = SampleModule.CODE;

    /**
     * The test server provides what the viewer streams after deleteImages and the archive fetched
     * for the cross reference strip.
     */
    @Rule
    public final ServerRule server = new ServerRule();

    @Before
    public void installModule() throws IOException {
        // Reinstalled before every test, so slice files, rows and settings changed by one test do
        // not reach the next.
        SampleModule.install();
    }

    private static ViewerActivity open() {
        // Range arguments for position 1, so the viewer opens on the module's first slice.
        Intent intent = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        intent.putExtras(BundleFactory.createRangeArgsFromDb(1, CODE));
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        // Idled so the work posted during setup has run before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** The module's slice images removed as the delete screen removes them: the viewer streams them. */
    private static void deleteImages() {
        // Removes the module's files from disk.
        ModuleFiles.deleteModule(CODE, false);
        // Also marks every image row of the module as not downloaded, so the viewer no longer
        // looks for local files. The code is bound as a parameter.
        SQLiteStatement update = FensaTorApplication.getLocalStore().compileStatement("UPDATE image SET downloaded = 0 WHERE module_ixrivan_code = ?");
        update.bindString(1, CODE);
        update.execute();
    }

    /** Reset, confirmed with the dialog's OK button. */
    private static void reset(ViewerActivity viewer) {
        // The reset button only opens the confirmation; idle lets the dialog fragment's
        // transaction commit so it can be found by its tag.
        viewer.findViewById(R.id.reset_view).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_confirm_reset_tag");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static int shownWidth(ViewerActivity viewer) {
        // The bitmap width identifies the slice: 103 is position 3 of the first contrast, 205
        // position 5 of contraste_2.
        return ((BitmapDrawable) viewer.sliceImageView.getDrawable()).getBitmap().getWidth();
    }

    /** Waits for the label layout (a worker thread) to hand its labels to the screen. */
    private static void settle(ViewerActivity viewer) {
        // Idled once first, so a layout already requested on the main thread can start.
        shadowOf(Looper.getMainLooper()).idle();
        // Real time: the worker runs on a real thread, while SystemClock is the test's clock.
        for (int i = 0; i < 1000 && viewer.labelsLoading; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of being ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The shown labels' text views, in layout order. */
    private static List<LabelTextView> labels(ViewerActivity viewer) {
        // Waits first, so the children read are the finished layout and not an earlier one.
        settle(viewer);
        List<LabelTextView> labels = new ArrayList<>();
        for (int i = 0; i < viewer.labelsContainer.getChildCount(); i++) {
            // Children without a label_text view are skipped.
            View label = viewer.labelsContainer.getChildAt(i).findViewById(R.id.label_text);
            if (label != null) labels.add((LabelTextView) label);
        }
        return labels;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same instant; each call sends one event.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Two fingers the given px apart, one above the other around (x, y); pointer 1 is the second finger. */
    private static void twoFingers(View view, long down, long time, int action, float x, float y, float apart) {
        // Pointer ids 0 and 1 match the pointer index shifted into ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP by the caller.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x;
            // Pointer 0 goes above and pointer 1 below: with y = 500 and apart = 300 they sit at
            // 350 and 650.
            at[i].y = y + (i == 0 ? -apart : apart) / 2;
            at[i].pressure = 1;
            at[i].size = 1;
        }
        // Both pointers are sent in one event from the touchscreen source, with precision 1 on
        // both axes.
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static int filterActive(int filterId) {
        // Reads the stored active flag of one filter, with its id bound as a parameter; the first
        // row is read without checking that one exists.
        Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT active FROM filter WHERE _id = ?", new String[]{String.valueOf(filterId)});
        c.moveToNext();
        int active = c.getInt(0);
        c.close();
        return active;
    }

    @Test
    public void openingTheModuleShowsItsFirstSlice() {
        ViewerActivity viewer = open();
        // Range arguments for position 1 open slice 1, shown 101 px wide.
        assertEquals(1, viewer.sliceIndex);
        assertEquals(101, shownWidth(viewer));
        assertEquals("Dog head - CT", viewer.getTitle().toString());
    }

    @Test
    public void theSliceIsFittedCentredInTheAreaItIsDrawnIn() {
        ViewerActivity viewer = open();
        // The drawable's bounds mapped through the image matrix give the rectangle the image takes
        // in view coordinates.
        RectF shown = new RectF(viewer.sliceImageView.getDrawable().getBounds());
        viewer.sliceImageView.getImageMatrix().mapRect(shown);
        // The slice view fills central_canvas, below the action bar and above the cross references.
        assertEquals(viewer.sliceImageView.getHeight() / 2f, shown.centerY(), 1f);
        assertTrue(shown.top >= 0 && shown.bottom <= viewer.sliceImageView.getHeight());
    }

    @Test
    public void aSlowPinchZoomsAsFarAsTheFingersSpread() {
        ViewerActivity viewer = open();
        View image = viewer.sliceImageView;
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        // The zoom is compared as a ratio to the fitted zoom, which depends on the view size.
        float fitted = viewer.sliceImageView.mCurrentZoom;
        long t = SystemClock.uptimeMillis();
        // The first finger goes down at y - 150, where twoFingers puts pointer 0 when they are 300
        // px apart.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - 150, 0));
        // The second finger lands with pointer index 1 shifted into the action.
        twoFingers(image, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 300);
        // The fingers spread from 300 to 600 px apart, 1.5 px (under 2 dp) per move.
        int moves = 200;
        for (int i = 1; i <= moves; i++) {
            // Step i sets the distance to 300 + 1.5 i px, so step 200 reaches 600; events are 10
            // ms apart.
            twoFingers(image, t, t + 10 + 10 * i, MotionEvent.ACTION_MOVE, x, y, 300 + 1.5f * i);
        }
        // Pointer 1 lifts at 600 px apart, and then the remaining finger lifts at y - 300, where
        // pointer 0 ended.
        twoFingers(image, t, t + 20 + 10 * moves, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 600);
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 + 10 * moves, MotionEvent.ACTION_UP, x, y - 300, 0));
        // The zoom starts past the detector's span slop, at 333 px apart, and follows the fingers to 600.
        assertEquals(600f / 333f, viewer.sliceImageView.mCurrentZoom / fitted, 0.05f);
    }

    @Test
    public void aFlingAndTheSeekBarChangeTheSlice() {
        ViewerActivity viewer = open();
        View image = viewer.sliceImageView;
        long t = SystemClock.uptimeMillis();
        float y = image.getHeight() / 2f;
        // Four x positions from the right edge to the left one, 10 ms apart: a quick leftward
        // swipe across the middle of the view.
        float[] xs = {image.getWidth() - 10f, image.getWidth() * 0.6f, image.getWidth() * 0.3f, 10f};
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, xs[3], y, 0));
        // The swipe moves one slice forward, from 1 to 2, shown 102 px wide.
        assertEquals(2, viewer.sliceIndex);
        assertEquals(102, shownWidth(viewer));

        // Progress counts from 0: progress 5 shows slice 6, 106 px wide.
        viewer.seekBar.setProgress(5);
        assertEquals(6, viewer.sliceIndex);
        assertEquals(106, shownWidth(viewer));
    }

    @Test
    public void rotateAndResetChangeTheImageMatrix() {
        ViewerActivity viewer = open();
        // Copied so the later comparisons use the matrix as it was before the rotation.
        Matrix fitted = new Matrix(viewer.sliceImageView.getImageMatrix());
        viewer.findViewById(R.id.rotate_right).performClick();
        // Rotating changes the matrix, and resetImageToDefault makes it equal to the fitted one
        // again.
        assertFalse(fitted.equals(viewer.sliceImageView.getImageMatrix()));
        viewer.sliceImageView.resetImageToDefault();
        assertTrue(fitted.equals(viewer.sliceImageView.getImageMatrix()));
    }

    @Test
    public void aContrastChangeLoadsThatContrastsImage() throws IOException {
        File dir = SampleModule.imageDir();
        ImageDatabaseGateway images = (ImageDatabaseGateway) FensaTorApplication.getLocalStore();
        // Adds a second contrast for positions 1 to 7, each row marked downloaded and each image
        // 200 + i px wide.
        for (int i = 1; i <= 7; i++) {
            ContentValues row = new ContentValues();
            row.put("module_ixrivan_code", CODE);
            row.put("contrast", "contraste_2");
            row.put("sort_order", i);
            row.put("version", 1);
            row.put("downloaded", 1);
            images.insertWithConflict("image", 0, row);
            // The file name is built with buildImageKey, so it is the name the viewer looks up for
            // that position and contrast.
            SampleModule.writeImage(new File(dir, ModuleFiles.buildImageKey(i, CODE, "contraste_2", "#images-", ".jpg")), 200 + i);
        }
        ViewerActivity viewer = open();
        // Two layers: the module's own contrast and contraste_2.
        assertEquals(2, viewer.layers.size());
        // The control's second child picks contraste_2; both the activity and its contrast
        // controller record it.
        viewer.contrastControl.getChildAt(1).performClick();
        assertEquals("contraste_2", viewer.selectedContrast);
        assertEquals("contraste_2", viewer.contrastController.contrast);
        // Slice 1 in contraste_2 is 201 px wide.
        assertEquals(201, shownWidth(viewer));
    }

    @Test
    public void aCrossReferenceTapSwitchesSeries() {
        ViewerActivity viewer = open();
        // The strip's first child is the other series' entry.
        View otherSeries = viewer.crossRefLayout.getChildAt(0);
        assertEquals(View.VISIBLE, otherSeries.getVisibility());
        otherSeries.performClick();
        assertNotNull(viewer.seriesId);
        // The tap moves to series 2 and its first slice, 5, shown 105 px wide.
        assertEquals(2, viewer.seriesId.intValue());
        assertEquals(5, viewer.sliceIndex);
        assertEquals(105, shownWidth(viewer));
    }

    @Test
    public void theCrossReferenceStripShowsTheOtherSeriesImageFromTheDownloadedArchive() throws IOException {
        // Fetches item 1 of the module from the test server before the viewer opens; the assertion
        // checks that the strip's image is then loaded.
        ContentFetcher.fetchItem(new ContentItem(1, CODE), null, 0L, -1L, false);
        ViewerActivity viewer = open();
        ImageView image = viewer.crossRefLayout.getChildAt(0).findViewById(R.id.cross_ref_img);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void theFirstSliceShowsItsLabels() {
        ViewerActivity viewer = open();
        // Slice 1 shows labels, and their points are drawn in the points container.
        assertFalse(labels(viewer).isEmpty());
        assertTrue(viewer.pointsContainer.getChildCount() > 0);
    }

    @Test
    public void aSearchInTheViewerMovesThroughTheStructuresSlices() {
        ViewerActivity viewer = open();
        // Searching a structure selects it, id 105, and limits the slices to the 4 that contain
        // it.
        viewer.searchInModule("Cerebellum");
        assertNotNull(viewer.activeSearch);
        assertEquals(Integer.valueOf(105), viewer.selectedStructureId);
        assertEquals(4, viewer.imageCount);
        // The search shows slice 3 first, and next_slice moves to slice 4.
        assertEquals(103, shownWidth(viewer));
        viewer.findViewById(R.id.next_slice).performClick();
        assertEquals(104, shownWidth(viewer));

        // Clearing the search brings back all 7 slices and keeps slice 4 on screen.
        viewer.clearSearch();
        assertEquals(null, viewer.activeSearch);
        assertEquals(7, viewer.imageCount);
        assertEquals(4, viewer.sliceIndex);
    }

    @Test
    public void aLabelTapSelectsItsStructureAndTheLongPressPopupHidesAnother() {
        ViewerActivity viewer = open();
        // Each label's tag is its LabelPoint; labels() is called again before each use, so the
        // views come from the settled layout.
        LabelPoint tapped = (LabelPoint) labels(viewer).get(0).getTag();
        labels(viewer).get(0).performClick();
        assertEquals(Integer.valueOf(tapped.structureId), viewer.selectedStructureId);

        LabelTextView other = labels(viewer).get(1);
        // The structure id is kept before the long press, since the label leaves the screen once
        // it is hidden.
        int hidden = ((LabelPoint) other.getTag()).structureId;
        other.performLongClick();
        assertTrue(viewer.optionPopup.isShowing());
        TextView hide = viewer.optionPopup.getContentView().findViewById(R.id.title_hide);
        assertEquals(viewer.getString(R.string.hide), hide.getText().toString());
        // The hide row hides the structure and closes the popup.
        viewer.optionPopup.getContentView().findViewById(R.id.hide_container).performClick();
        assertFalse(viewer.optionPopup.isShowing());
        assertTrue(viewer.isStructureHidden(hidden));
        // No remaining label belongs to the hidden structure.
        for (LabelTextView label : labels(viewer)) {
            assertNotEquals(hidden, ((LabelPoint) label.getTag()).structureId);
        }
    }

    @Test
    public void aParentFilterSwitchesItsChildrenAndALeafRowSwitchesItself() {
        ViewerActivity viewer = open();
        assertFalse(labels(viewer).isEmpty());
        // Opens the right drawer through its menu item.
        shadowOf(viewer).clickMenuItem(R.id.right_drawer);
        // Osteology: its page heads its child (bones of the skull, every point of slice 1) with its own switch.
        viewer.filterContainer.getChildAt(0).performClick();
        // Row 1 holds the parent's switch, and row 2 is the child row with its own toggle.
        SwitchCompat parent = (SwitchCompat) viewer.filterContainer.getChildAt(1);
        View child = viewer.filterContainer.getChildAt(2);
        SwitchCompat childSwitch = child.findViewById(R.id.toggle);
        // Turning the parent off turns the child off, stores active 0 for filter 2 and leaves
        // slice 1 without labels.
        parent.setChecked(false);
        assertFalse(childSwitch.isChecked());
        assertEquals(0, filterActive(2));
        assertTrue(labels(viewer).isEmpty());

        // A tap on the child row turns it back on by itself, storing 1 and bringing the labels
        // back.
        child.performClick();
        assertTrue(childSwitch.isChecked());
        assertEquals(1, filterActive(2));
        assertFalse(labels(viewer).isEmpty());
        // Off again: the listener sets its own switch under its lowered guard and runs once.
        child.performClick();
        assertFalse(childSwitch.isChecked());
        assertEquals(0, filterActive(2));
    }

    @Test
    public void aViewerOpenedAgainOnAnotherModuleListsThatModulesFilters() {
        Intent intent = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        intent.putExtras(BundleFactory.createRangeArgsFromDb(1, CODE));
        // The controller is kept so a new intent can be delivered to this same activity instance.
        ActivityController<ViewerActivity> controller = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        ViewerActivity viewer = controller.get();
        idle();
        shadowOf(viewer).clickMenuItem(R.id.right_drawer);
        // The sample module lists 2 filter rows; the second click closes the drawer again.
        assertEquals(2, viewer.filterContainer.getChildCount());
        shadowOf(viewer).clickMenuItem(R.id.right_drawer);

        // As a slice of another module picked on a structure card reopens it.
        Intent other = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, newIntent gives the second module to the running viewer
        // instead of creating another.
        other.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        other.putExtras(BundleFactory.createRangeArgsFromDb(2, "dog_thorax_rx"));
        controller.newIntent(other);
        idle();
        shadowOf(viewer).clickMenuItem(R.id.right_drawer);
        // After the switch the drawer lists the other module's single filter row, tagged 5.
        assertEquals(1, viewer.filterContainer.getChildCount());
        assertEquals(Integer.valueOf(5), viewer.filterContainer.getChildAt(0).getTag());
    }

    @Test
    public void inQuizModePracticeNumbersLabelsUntilTheirPointIsTappedAndALongPressOpensTheZone() {
        ViewerActivity viewer = open();
        ((SwitchCompat) viewer.findViewById(R.id.display_mode_switch)).setChecked(false);
        ((SwitchCompat) viewer.findViewById(R.id.practice_switch)).setChecked(true);
        // With the display mode switch off and practice on, labels are numbered, so the first
        // reads "1".
        LabelTextView label = labels(viewer).get(0);
        LabelPoint point = (LabelPoint) label.getTag();
        assertEquals("1", label.getText().toString().trim());

        View pointView = null;
        for (int i = 0; i < viewer.pointsContainer.getChildCount(); i++) {
            // Identity comparison with the label's LabelPoint finds the marker drawn for that
            // point.
            if (viewer.pointsContainer.getChildAt(i).getTag() == point) pointView = viewer.pointsContainer.getChildAt(i);
        }
        // One pixel inside the marker's top-left corner, so the tap lands on the point.
        float x = pointView.getX() + 1, y = pointView.getY() + 1;
        touch(viewer.sliceImageView, MotionEvent.ACTION_DOWN, x, y);
        touch(viewer.sliceImageView, MotionEvent.ACTION_UP, x, y);
        // The double-tap timeout, then the point's pulse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The tapped point is recorded as toggled, and its label now shows the point's text
        // instead of a number.
        assertTrue(viewer.toggledPointIds.contains(point.id));
        List<String> texts = new ArrayList<>();
        for (LabelTextView shown : labels(viewer)) texts.add(shown.getText().toString());
        assertTrue(texts.toString(), texts.contains(point.text));

        // The zone view starts hidden; a press held for 1000 ms at (5, 5) opens it.
        assertEquals(View.GONE, viewer.labelingView.getVisibility());
        touch(viewer.sliceImageView, MotionEvent.ACTION_DOWN, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, viewer.labelingView.getVisibility());
        // The frame draws itself: its onDraw is not skipped.
        assertFalse(viewer.labelingView.willNotDraw());
        touch(viewer.sliceImageView, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void theFixedFontGrowsWithPlusAndTheLanguageSpinnerRenamesTheLabels() {
        ViewerActivity viewer = open();
        GridView modes = viewer.findViewById(R.id.font_mode_grid);
        // Position 1 of the font mode grid selects the fixed font, which shows the size grid.
        modes.performItemClick(null, 1, 1);
        GridView sizes = viewer.findViewById(R.id.font_size_grid);
        assertEquals(View.VISIBLE, sizes.getVisibility());
        float before = labels(viewer).get(0).getTextSize();
        // Item 2 of the size grid is the plus button, pressed with a down and up touch pair; the
        // first label's text then grows.
        View plus = sizes.getAdapter().getView(2, null, sizes);
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        assertTrue(labels(viewer).get(0).getTextSize() > before);

        Spinner languages = viewer.findViewById(R.id.anatomy_language_spinner);
        // Spinner entry 1 sets anatomy language id 2, and the labels take that language's names,
        // one of them "Crâne".
        languages.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, FensaTorApplication.getAnatomyLangId());
        List<String> texts = new ArrayList<>();
        for (LabelTextView label : labels(viewer)) texts.add(((LabelPoint) label.getTag()).text);
        assertTrue(texts.toString(), texts.contains("Crâne"));
    }

    @Test
    public void aStreamedFirstSliceGetsItsPointsWhereTheFittedImageShowsThem() {
        // With the images deleted, the first slice has to be streamed from the server.
        deleteImages();
        ViewerActivity viewer;
        // As on a device, the streamed slice comes after the viewer's first layout.
        synchronized (DownloadRegistry.getLock()) {
            viewer = open();
        }
        // Waits until the streamed bitmap has reached the slice view.
        waitFor(() -> ((BitmapDrawable) viewer.sliceImageView.getDrawable()).getBitmap() != null);
        // The next frame: the slice view fits a new image as it draws it.
        viewer.getWindow().getDecorView().draw(new Canvas());
        assertFalse(labels(viewer).isEmpty());
        for (int i = 0; i < viewer.pointsContainer.getChildCount(); i++) {
            View point = viewer.pointsContainer.getChildAt(i);
            LabelPoint at = (LabelPoint) point.getTag();
            // The streamed slice is 512 px high, as its series' slice units.
            float[] shown = {at.xPixel, at.yPixel};
            // Each point's image pixel position is mapped through the image matrix into view
            // coordinates.
            viewer.sliceImageView.getImageMatrix().mapPoints(shown);
            // The marker's top-left plus pointCenter is its centre, which must fall within 1 px of
            // the mapped point.
            assertEquals(shown[0], point.getX() + viewer.pointCenter, 1f);
            assertEquals(shown[1], point.getY() + viewer.pointCenter, 1f);
        }
    }

    @Test
    public void resetAfterADoubleTapZoomShowsTheSliceAtItsFittedSize() {
        ViewerActivity viewer = open();
        // Two taps 100 ms apart make a double tap; the 600 ms that follow let the zoom finish.
        for (int i = 0; i < 2; i++) {
            touch(viewer.sliceImageView, MotionEvent.ACTION_DOWN, 100, 100);
            touch(viewer.sliceImageView, MotionEvent.ACTION_UP, 100, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(viewer.sliceImageView.isZoomed());

        reset(viewer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the confirmed reset and its 600 ms, the zoom is back at the fitted default within
        // 0.01.
        assertEquals(viewer.sliceImageView.mDefaultZoom, viewer.sliceImageView.mCurrentZoom, 0.01f);
    }

    @Test
    public void aCrossReferenceFromTheLastSagittalSliceShowsTheFirstTransverseSliceAndItsThumbnails() {
        ViewerActivity viewer = open();
        // The first cross reference opens series 2 at slice 5; two next presses reach slice 7,
        // shown 107 px wide.
        viewer.crossRefLayout.getChildAt(0).performClick();
        viewer.findViewById(R.id.next_slice).performClick();
        viewer.findViewById(R.id.next_slice).performClick();
        assertEquals(107, shownWidth(viewer));
        // From slice 7 the cross reference opens series 1 at slice 1; after 100 ms the thumbnail
        // gallery holds 4 entries, one per slice of series 1.
        viewer.crossRefLayout.getChildAt(0).performClick();
        assertEquals(Integer.valueOf(1), viewer.seriesId);
        assertEquals(101, shownWidth(viewer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(4, viewer.thumbsGallery.getChildCount());
    }

    @Test
    public void aModuleWhoseImagesWereDeletedStreamsThemAgainWhenOpenedAgain() {
        deleteImages();
        Intent intent = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        intent.putExtras(BundleFactory.createRangeArgsFromDb(1, CODE));
        ActivityController<ViewerActivity> first = Robolectric.buildActivity(ViewerActivity.class, intent).setup();
        // The first viewer is left open until all 7 slices are stored locally again.
        waitFor(() -> CacheConfig.getLocalSlices(FensaTorApplication.getLocalStore(), CODE).size() == 7);
        // Back is sent as a key down and up pair, and the activity must then be finishing.
        first.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        first.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(first.get().isFinishing());
        // The first activity is taken through pause, stop and destroy before the second opening.
        first.pause().stop().destroy();

        // Deleting again and reopening must stream slice 1 once more.
        deleteImages();
        open();
        waitFor(() -> CacheConfig.getLocalSlices(FensaTorApplication.getLocalStore(), CODE).contains(1));
    }

    @Test
    public void theFixedFontSizeSetWithPlusIsKeptForTheNextOpening() {
        ViewerActivity viewer = open();
        ((GridView) viewer.findViewById(R.id.font_mode_grid)).performItemClick(null, 1, 1);
        GridView sizes = viewer.findViewById(R.id.font_size_grid);
        View plus = sizes.getAdapter().getView(2, null, sizes);
        // Three presses of plus leave the size text at "17", and a new viewer opened afterwards
        // shows the same value.
        for (int i = 0; i < 3; i++) {
            touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
            touch(plus, MotionEvent.ACTION_UP, 1, 1);
        }
        assertEquals("17", viewer.labelSizeText);
        assertEquals("17", open().labelSizeText);
    }

    @Test
    public void aPressOnPlusThatTheSizeGridTakesOverAsAScrollLeavesTheFontSize() {
        ViewerActivity viewer = open();
        shadowOf(viewer).clickMenuItem(R.id.right_drawer);
        GridView modes = viewer.findViewById(R.id.font_mode_grid);
        // The drawer is open here, so the grid's real child view is passed with the click.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        idle();
        GridView sizes = viewer.findViewById(R.id.font_size_grid);
        View plus = sizes.getChildAt(2);
        String before = viewer.labelSizeText;
        // The centre of the plus button in the size grid's coordinates.
        float x = plus.getX() + plus.getWidth() / 2f, y = plus.getY() + plus.getHeight() / 2f;
        // A finger that slides on: the grid takes the gesture and the button gets a cancel.
        touch(sizes, MotionEvent.ACTION_DOWN, x, y);
        // A move of four touch slops is well past the slop, so the grid takes the gesture as a
        // scroll, plus is not pressed and the size stays the same.
        touch(sizes, MotionEvent.ACTION_MOVE, x, y + 4 * ViewConfiguration.get(viewer).getScaledTouchSlop());
        assertFalse(plus.isPressed());
        assertEquals(before, viewer.labelSizeText);
    }

    @Test
    public void theToolbarOpensTheSeriesScreenAndTheDrawerTheFeedbackFormAndTheOneFingerMode() {
        ViewerActivity viewer = open();
        // The toolbar starts SeriesActivity for this module.
        viewer.toolbar.performClick();
        Intent series = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(CODE, series.getStringExtra("module_code"));

        shadowOf(viewer).clickMenuItem(R.id.right_drawer);
        // The drawer's feedback entry shows a dialog fragment tagged FeedbackDialogFragment once
        // the looper has run.
        viewer.findViewById(R.id.viewer_feedback).performClick();
        idle();
        assertNotNull(viewer.getSupportFragmentManager().findFragmentByTag("FeedbackDialogFragment"));

        TextView subtitle = viewer.findViewById(R.id.one_finger_subtitle);
        // The one-finger subtitle starts on scroll; item 1 turns off always-scroll and switches
        // the subtitle to pan.
        assertEquals(viewer.getString(R.string.one_finger_action_scroll_subtitle), subtitle.getText().toString());
        ((GridView) viewer.findViewById(R.id.one_finger_grid)).performItemClick(null, 1, 1);
        assertFalse(FensaTorApplication.isFingerAlwaysScroll());
        assertEquals(viewer.getString(R.string.one_finger_action_pan_subtitle), subtitle.getText().toString());
    }

    /** The background of a drawer grid's shown cell, the selected blue on the chosen one. */
    private static int cellColour(GridView grid, int position) {
        // Reads the background colour of the cell's title view, which holds the selected colour
        // only on the chosen cell.
        return ((ColorDrawable) grid.getChildAt(position).findViewById(R.id.title).getBackground()).getColor();
    }

    @Test
    public void resetPutsTheDrawersOneFingerModeFontModeAndLanguageBackToTheDefaults() {
        ViewerActivity viewer = open();
        shadowOf(viewer).clickMenuItem(R.id.right_drawer);
        GridView finger = viewer.findViewById(R.id.one_finger_grid);
        GridView fonts = viewer.findViewById(R.id.font_mode_grid);
        Spinner languages = viewer.findViewById(R.id.anatomy_language_spinner);
        // Each drawer setting is moved off its first choice, and the cross reference switch is
        // toggled, before the reset.
        finger.performItemClick(finger.getChildAt(1), 1, 1);
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        languages.setSelection(1);
        SwitchCompat crossReferences = viewer.findViewById(R.id.cross_ref_switch);
        crossReferences.performClick();
        settle(viewer);
        // The selected colour is read from the app's resources and marks cell 1 in both grids.
        int selected = viewer.getColor(R.color.segmented_background_selected);
        assertEquals(selected, cellColour(finger, 1));
        assertEquals(selected, cellColour(fonts, 1));

        reset(viewer);
        settle(viewer);
        // After the reset, cell 0 is selected in both grids and the scroll subtitle is back.
        assertEquals(selected, cellColour(finger, 0));
        assertNotEquals(selected, cellColour(finger, 1));
        assertEquals(viewer.getString(R.string.one_finger_action_scroll_subtitle), ((TextView) viewer.findViewById(R.id.one_finger_subtitle)).getText().toString());
        assertEquals(selected, cellColour(fonts, 0));
        assertNotEquals(selected, cellColour(fonts, 1));
        // The fixed size grid is hidden again, the language spinner is back at its first entry,
        // and cross references are on and shown.
        assertEquals(View.GONE, viewer.findViewById(R.id.font_size_grid).getVisibility());
        assertEquals(0, languages.getSelectedItemPosition());
        assertTrue(crossReferences.isChecked());
        assertEquals(View.VISIBLE, viewer.crossRefLayout.getVisibility());
    }
}
