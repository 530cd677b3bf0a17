/*
 * Tests bookmarks end to end on the installed dog_head_ct module. Each test either saves a
 * bookmark through the viewer's label menu or inserts a row straight into the user database with
 * insert(). It then opens ModulesActivity and waits in bookmarksTab() until the third page's
 * adapter holds the expected row count. Only after that does it click, drag or delete and check
 * the database through titles(). The rows are visible only because bookmarksTab() measures and
 * lays out the RecyclerView, so every row lookup has to come after that call.
 */
package app.ui;

import static net.ixrivan.vetanatomy.MainThread.idle;
import static net.ixrivan.vetanatomy.MainThread.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.UserDatabase;
import app.support.BundleFactory;
import app.support.ModuleFiles;
import app.viewer2.LabelPoint;

import fensator.library.activities.ModulesActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.FirstStart;
import net.ixrivan.vetanatomy.Gesture;
import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.SampleModule;

/**
 * Bookmarks on the sample content: saved from a label in the viewer of dog_head_ct, listed on the
 * modules screen's third tab, opened, reordered and deleted there.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    /**
     * The user database that insert() writes to and titles() reads from, so the setup and the
     * assertions share the rows the screens see.
     */
    private final UserDatabase user = (UserDatabase) FensaTorApplication.getCloudService();

    @Before
    public void setUp() throws Exception {
        // Runs before SampleModule.install(), so each test starts from a finished first start plus
        // a freshly installed module.
        FirstStart.done();
        // The module's files as the download leaves them.
        SampleModule.install();
    }

    @Test
    public void aLabelBookmarkedInTheViewerIsListedAndOpensItsCard() throws Exception {
        // Opens slice 1 of dog_head_ct with the range arguments built from the database, as the
        // module grid would.
        Intent intent = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        intent.putExtras(BundleFactory.createRangeArgsFromDb(1, "dog_head_ct"));
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        View label = null;
        // Polls for up to about 30 s (1500 rounds of 20 ms plus the idle time). Each round idles
        // the main thread so that labels added off it reach labelsContainer. The loop stops on the
        // first round that finds the maxilla's text view.
        for (int i = 0; i < 1500 && label == null; i++) {
            Thread.sleep(20);
            idle();
            for (int c = 0; c < viewer.labelsContainer.getChildCount(); c++) {
                View child = viewer.labelsContainer.getChildAt(c);
                View text = child.findViewById(R.id.label_text);
                // The maxilla: taxon 3, TA 1, structure 103.
                if (text != null && ((LabelPoint) text.getTag()).taxonId == 3) {
                    label = text;
                }
            }
        }
        // The long press opens optionPopup. Its bookmark_container entry shows the BookmarkDialog
        // once the main thread has idled.
        label.performLongClick();
        viewer.optionPopup.getContentView().findViewById(R.id.bookmark_container).performClick();
        idle();
        // The list opened next must hold exactly one row, so this test relies on the dialog's
        // negative button saving the bookmark.
        clickButton(viewer.getSupportFragmentManager().findFragmentByTag("BookmarkDialog"), DialogInterface.BUTTON_NEGATIVE);

        ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        // The row count of 1 makes bookmarksTab wait until the saved bookmark has reached the
        // adapter.
        BookmarksFragment tab = bookmarksTab(modules, 1);
        RecyclerView list = tab.gridView;
        // The title shown must be the label's own text, as taken from the LabelPoint tag.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString();
        assertEquals(((LabelPoint) label.getTag()).text, title);

        list.getChildAt(0).performClick();
        // Advancing the main looper by 200 ms lets delayed work posted by the click run, which
        // shows the structure card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StructureDialogFragment card = (StructureDialogFragment) modules.getSupportFragmentManager().findFragmentByTag("StructureFragmentDialog");
        // The card's three ids must be those of the maxilla label: taxon 3, TA 1, structure 103.
        assertEquals(3, card.taxonId);
        assertEquals(1, card.taId);
        assertEquals(103, card.structureId);
    }

    @Test
    public void aModuleBookmarkOpensTheViewerAtItsSlice() throws Exception {
        // Slice sort order 3 and list order 1. The viewer is expected to open at sliceIndex 3 from
        // this row.
        insert("Slice three", "dog_head_ct", 3, 1);
        ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        View row = bookmarksTab(modules, 1).gridView.getChildAt(0);
        // The row's icon is the slice's thumbnail, loaded off the main thread.
        ImageView icon = row.findViewById(R.id.icon);
        // waitFor polls until the loader has set a BitmapDrawable; a placeholder of another
        // drawable type keeps it waiting.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The click starts ViewerActivity through the activity, so the started intent is taken
        // from the shadow rather than launched.
        Intent intent = shadowOf(modules).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), intent.getComponent().getClassName());

        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        assertEquals(3, viewer.sliceIndex);
        // The row's data column is "{}", and the viewer must still keep it as bookmarkJson.
        assertNotNull(viewer.bookmarkJson);
    }

    @Test
    public void aLargeSlicesThumbnailKeepsTheRequestedSize() throws Exception {
        // A 512 px slice, read at a sample size of 4 for the 128 px thumbnail.
        Bitmap large = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // The file goes under the same key that slice 3's thumbnail is read from, so the insert
        // below points at this 512 px image. The expected width follows from that: 512 / 4 = 128.
        try (FileOutputStream out = new FileOutputStream(new File(SampleModule.imageDir(), ModuleFiles.buildImageKey(3, "dog_head_ct", "contraste_", "#images-", ".jpg")))) {
            large.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        insert("Slice three", "dog_head_ct", 3, 1);
        ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        ImageView icon = bookmarksTab(modules, 1).gridView.getChildAt(0).findViewById(R.id.icon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(128, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aLongPressAndDragSavesTheNewOrder() throws Exception {
        // Both rows use NO_MODULE and slice 0, with sort orders 1 and 2, so titles() starts as
        // "First Second".
        insert("First", "NO_MODULE", 0, 1);
        insert("Second", "NO_MODULE", 0, 2);
        ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        RecyclerView list = bookmarksTab(modules, 2).gridView;
        // Dragging the first row onto the second must rewrite sort_order so that the stored order
        // becomes "Second First".
        Gesture.longPressAndDrag(list, list.getChildAt(0), list.getChildAt(1));
        assertEquals("Second First", titles());
        // The selection the long press made ends with the drag.
        assertEquals(null, modules.actionMode);
    }

    @Test
    public void aLongPressSelectsAndDeleteRemovesTheSelected() throws Exception {
        insert("Kept", "NO_MODULE", 0, 1);
        insert("Deleted", "NO_MODULE", 0, 2);
        ModulesActivity modules = Robolectric.buildActivity(ModulesActivity.class).setup().get();
        BookmarksFragment tab = bookmarksTab(modules, 2);
        View row = tab.gridView.getChildAt(1);
        // Only an ACTION_DOWN is sent, with no ACTION_UP. Idling the looper for 1000 ms then lets
        // the long-press timeout fire on the second row, which opens the action mode.
        long t = SystemClock.uptimeMillis();
        tab.gridView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getX() + 10, row.getY() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotNull(modules.actionMode);
        // The delete entry asks first: the removal happens only after the BookmarkConfirmRemove
        // dialog's negative button is clicked.
        modules.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        clickButton(modules.getSupportFragmentManager().findFragmentByTag("BookmarkConfirmRemove"), DialogInterface.BUTTON_NEGATIVE);
        // The database is checked first. The adapter catches up later, which is why waitFor is
        // used before its count is checked.
        assertEquals("Kept", titles());
        waitFor(() -> tab.adapter.getItemCount() == 1);
        assertEquals(1, tab.adapter.getItemCount());
        assertEquals(null, modules.actionMode);
    }

    /**
     * Every inserted row carries the maxilla's ids (taxon 3, TA 1, structure 103) and data "{}".
     * Only the title, module, slice and list order differ between rows.
     */
    private void insert(String title, String code, int slice, int order) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("module_code", code);
        row.put("slice_sort_order", slice);
        row.put("data", "{}");
        row.put("taxon_id", 3);
        row.put("ta_id", 1);
        row.put("structure_id", 103);
        row.put("sort_order", order);
        user.insertWithConflict("bookmarks", 0, row);
    }

    /** The titles in the stored order, joined by a space. */
    private String titles() {
        // Read in sort_order, so a drag that changes the order shows up in the joined string. An
        // empty table gives "".
        Cursor c = user.rawQuery2("SELECT title FROM bookmarks ORDER BY sort_order", null);
        StringBuilder titles = new StringBuilder();
        while (c.moveToNext()) {
            titles.append(titles.length() == 0 ? "" : " ").append(c.getString(0));
        }
        c.close();
        return titles.toString();
    }

    /**
     * The fragment is cast to a DialogFragment holding an AlertDialog. Idling after the click runs
     * whatever the button posted.
     */
    private static void clickButton(Fragment dialog, int which) {
        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Switches the pager to the third page and polls up to 200 times, 20 ms apart, for the page
     * fragment. FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". The
     * poll succeeds only when the adapter's item count equals rows exactly, so a count that is too
     * high also ends in the AssertionError.
     */
    private static BookmarksFragment bookmarksTab(ModulesActivity modules, int rows) throws InterruptedException {
        modules.viewPager.setCurrentItem(2);
        for (int i = 0; i < 200; i++) {
            idle();
            Fragment page = modules.getSupportFragmentManager().findFragmentByTag("android:switcher:" + modules.viewPager.getId() + ":2");
            if (page instanceof BookmarksFragment && ((BookmarksFragment) page).adapter != null
                    && ((BookmarksFragment) page).adapter.getItemCount() == rows) {
                RecyclerView list = ((BookmarksFragment) page).gridView;
                // A 480 x 2000 exact layout gives the RecyclerView room to bind its rows, so
                // getChildAt(0) and getChildAt(1) return views.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                return (BookmarksFragment) page;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the bookmarks did not load");
    }
}
