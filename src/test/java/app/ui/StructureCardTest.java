package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.database.SqlCipherGateway;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

/**
 * The structure card on the sample content: the skull (taxon 1, TA 1, structure 101) has points
 * in dog_head_ct (module 1) on slices 1-4 of series 1 and slices 5 and 7 of series 2, and two
 * children, the mandible and the zygomatic arch.
 */
@RunWith(RobolectricTestRunner.class)
public class StructureCardTest {
    private AppCompatActivity activity;
    private ActivityController<AppCompatActivity> controller;

    @Before
    public void installContent() throws java.io.IOException {
        ((SqlCipherGateway) FensaTorApplication.getDatabase()).checkDatabase(null, count -> { });
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    private StructureCardFragment openCard(Integer moduleId) throws InterruptedException {
        StructureDialogFragment.show(activity, 1, 1, 101, moduleId);
        shadowOf(Looper.getMainLooper()).idle();
        StructureDialogFragment host = (StructureDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StructureFragmentDialog");
        StructureCardFragment card = host.offlineFragment;
        awaitLoad(card);
        return card;
    }

    private static void awaitLoad(StructureCardFragment card) throws InterruptedException {
        for (int i = 0; i < 200 && card.loadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, card.loadTask.getStatus());
    }

    private static View layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void theCardShowsNamesTranslationsAndTheModulesHoldingTheStructure() throws Exception {
        StructureCardFragment card = openCard(null);

        assertEquals("Skull", card.structureName.getText().toString());
        assertEquals("Cranium", card.structureNameLatin.getText().toString());
        // Latin, then English (the anatomy language), then the other languages.
        ViewGroup rows = card.linearTranslations;
        assertEquals(3, rows.getChildCount());
        assertEquals("Cranium", ((TextView) rows.getChildAt(0).findViewById(R.id.translation)).getText().toString());
        assertEquals("Skull", ((TextView) rows.getChildAt(1).findViewById(R.id.translation)).getText().toString());
        assertEquals("Crâne", ((TextView) rows.getChildAt(2).findViewById(R.id.translation)).getText().toString());
        // One module holds it, on six slices; a guest also gets the offer row after it.
        assertEquals(1, card.orderedLookup.size());
        assertEquals(6, new java.util.HashSet<>(card.orderedLookup.get(1)).size());
        RecyclerView gallery = card.galleryRecycler;
        assertEquals(2, gallery.getAdapter().getItemCount());
        layOut(gallery);
        assertEquals("Dog head", ((TextView) gallery.getChildAt(0).findViewById(R.id.module_name)).getText().toString());
        // The TA section is for premium users: a guest sees the offer panel.
        assertEquals(View.VISIBLE, card.relativePremiumTa.getVisibility());
        assertEquals(View.GONE, card.linearTa.getVisibility());
    }

    @Test
    public void onceLoadedTheLoadingLayerLeavesTheCardsBodyInView() throws Exception {
        StructureCardFragment card = openCard(null);
        assertTrue(card.linearTranslations.isShown());
        assertFalse(card.loadingView.isShown());
    }

    @Test
    public void theSliceGalleryGroupsTheSlicesBySeriesAndATapOpensTheViewerThere() throws Exception {
        // Both series of the module under one title: they still count apart.
        ContentValues sameTitle = new ContentValues();
        sameTitle.put("value", "Transverse CT");
        FensaTorApplication.getDatabase().updateWithConflict("translation", sameTitle, "ixrivan_key = 2002 AND lang_id = 1", null, 0);
        StructureCardFragment card = openCard(1);
        layOut(card.galleryRecycler);
        card.galleryRecycler.getChildAt(0).performClick();

        ImageGridAdapter grid = (ImageGridAdapter) card.galleryGrid.getAdapter();
        assertNotNull(grid);
        // One item per slice, whatever the number of points on it: series 1 holds slices 1-4, series
        // 2 slices 5 and 7, and the chips are "all" then one per series in id order.
        assertEquals(6, grid.items.size());
        assertEquals(3, grid.chips.size());
        assertEquals(-1, ((GridPosition) grid.chips.get(0)).rowIndex);
        assertEquals(6, ((GridPosition) grid.chips.get(0)).columnIndex);
        assertEquals(1, ((GridPosition) grid.chips.get(1)).rowIndex);
        assertEquals(4, ((GridPosition) grid.chips.get(1)).columnIndex);
        assertEquals(2, ((GridPosition) grid.chips.get(2)).rowIndex);
        assertEquals(2, ((GridPosition) grid.chips.get(2)).columnIndex);
        // The series chip keeps only that series' slices.
        new ChipCheckListener(grid).chipCheckChanged(2);
        assertEquals(2, grid.items.size());
        new ChipCheckListener(grid).chipCheckChanged(-1);

        layOut(card.galleryGrid);
        card.galleryGrid.getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("module_id", 0));
        assertEquals(1, viewer.getIntExtra("slice_index", 0));
        assertEquals(1, viewer.getIntExtra("series_id", 0));
        assertEquals(7, viewer.getIntExtra("end_index", 0));
    }

    @Test
    public void theOptionsBookmarkTheStructureUnderItsOwnIds() throws Exception {
        StructureCardFragment card = openCard(1);
        card.optionsPopup.getContentView().findViewById(R.id.bookmark_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookmarkDialogFragment dialog = (BookmarkDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BookmarkDialog");
        assertEquals(Integer.valueOf(101), dialog.bookmark.structureId);
        assertEquals(Integer.valueOf(1), dialog.bookmark.taxonId);
        assertEquals(Integer.valueOf(1), dialog.bookmark.taId);
        assertEquals("Skull", dialog.defaultTitle);
    }

    @Test
    public void aCardLeftWhileLoadingLoadsWhenTheUserComesBack() throws Exception {
        // The details stay loading until the user has left the app and come back to it.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        StructureDialogFragment.show(activity, 1, 1, 101, 1);
        shadowOf(Looper.getMainLooper()).idle();
        StructureCardFragment card = ((StructureDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StructureFragmentDialog")).offlineFragment;
        controller.pause().stop();
        controller.start().resume();
        background.runAll();
        awaitLoad(card);
        assertEquals("Skull", card.structureName.getText().toString());
        assertFalse(card.loadingView.isShown());
    }

    @Test
    public void aChildOpensTheChildsCard() throws Exception {
        StructureCardFragment card = openCard(1);
        RecyclerView children = card.childrenGrid;
        assertEquals(2, children.getAdapter().getItemCount());
        layOut(children);
        // Children are sorted by name: the mandible comes first. Tapped while the other child
        // loads, it replaces that one.
        children.getChildAt(1).performClick();
        children.getChildAt(0).performClick();
        awaitLoad(card);
        assertEquals(2, card.taxonId);
        assertEquals("Mandible", card.structureName.getText().toString());
        // Its breadcrumb leads back to the skull.
        assertEquals("Skull > Mandible", card.hierarchyContentTa.getText().toString());
        // A structure asked for while another is loading replaces it.
        card.showStructure(3, 1, 103, 1);
        card.showStructure(1, 1, 101, 1);
        awaitLoad(card);
        assertEquals("Skull", card.structureName.getText().toString());
    }
}
