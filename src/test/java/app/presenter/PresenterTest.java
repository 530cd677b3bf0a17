/*
 * Robolectric tests of the presenter drawing layer over ViewerActivity, opened on the sample
 * module. Before each test the module is installed and the viewer started with extras naming it.
 * openPresenter then clicks the draw button and fetches the fragment by tag. Each test acts
 * through clicks and synthetic touch events and checks the PaintView's fields or pixels. Native
 * graphics mode makes drawing write real pixels, so bitmap colours can be asserted. pickRow, drag
 * and twoFingers build the interactions and need a presenter that is already open.
 */
package app.presenter;

import static net.ixrivan.vetanatomy.MainThread.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.paint.tools.ColorViewHolder;
import app.paint.tools.PaintColor;
import app.paint.tools.PaintTool;
import app.paint.tools.Thickness;
import app.paint.tools.ThicknessViewHolder;
import app.support.BundleFactory;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;
import fr.ixrivan.imaiospresenterandroid.paint.PaintView;

import net.ixrivan.vetanatomy.R;
import net.ixrivan.vetanatomy.SampleModule;

import util.Dimensions;

/**
 * The presenter opened from the viewer's draw button on the sample module dog_head_ct.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresenterTest {
    private ViewerActivity viewer;

    @Before
    public void openViewer() throws IOException {
        SampleModule.install();
        Intent intent = new Intent(FensaTorApplication.instance, ViewerActivity.class);
        intent.putExtras(BundleFactory.createRangeArgsFromDb(1, SampleModule.CODE));
        // setup() takes the activity through create, start and resume before the test reads its
        // views.
        viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
    }

    private PresenterFragment openPresenter() {
        viewer.findViewById(R.id.presenter).performClick();
        idle();
        // Null when the click did not add a fragment under the tag "PresenterFragment".
        return (PresenterFragment) viewer.getSupportFragmentManager().findFragmentByTag("PresenterFragment");
    }

    /**
     * The position passed is an enum ordinal, so each list must show its rows in the enum's
     * declaration order. The holder's type picks which rect gets the click: colour rows and
     * thickness rows expose different views.
     */
    private static void pickRow(View opener, RecyclerView list, int position) {
        opener.performClick();
        idle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // opener click must have shown the list first.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        (holder instanceof ColorViewHolder ? ((ColorViewHolder) holder).colorRect : ((ThicknessViewHolder) holder).thicknessRect).performClick();
    }

    @Test
    public void aDragDrawsAStrokeInTheChosenColourAndThickness() {
        PresenterFragment presenter = openPresenter();
        pickRow(presenter.colorWheel, presenter.colorList, PaintColor.GREEN.ordinal());
        pickRow(presenter.thicknessView, presenter.thicknessList, Thickness.T5.ordinal());
        presenter.pencilButton.performClick();

        PaintView paintView = presenter.paintView;
        drag(paintView);

        int green = viewer.getColor(R.color.drawGreen);
        // Paths are keyed by their Paint, so the one stroke's colour and width are read from that
        // key.
        Paint stroke = paintView.paths.keySet().iterator().next();
        assertEquals(1, paintView.paths.size());
        assertEquals(green, stroke.getColor());
        // The expected width is T5's dp value passed through the same dpToPx conversion, and the
        // delta of 0 requires an exact match.
        assertEquals(Dimensions.dpToPx(Thickness.T5.strokeWidth, viewer.getResources()), stroke.getStrokeWidth(), 0f);
        // The point (100, 100) lies on the dragged line. The point (100, 140) is 40 px below it,
        // which the test expects to fall outside the stroke and stay fully transparent (0).
        assertEquals(green, paintView.bitmap.getPixel(100, 100));
        assertEquals(0, paintView.bitmap.getPixel(100, 140));

        // The eraser retraces the same line, so the pixel that was green returns to 0.
        presenter.eraserButton.performClick();
        drag(paintView);
        assertEquals(0, paintView.bitmap.getPixel(100, 100));
    }

    /** A drag along y = 100 from x = 50 to x = 150. */
    private static void drag(View view) {
        // Every event shares down time t, and event times step by 10 ms, giving two moves from x
        // 50 to 100 to 150.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 100f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100f, 100f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150f, 100f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150f, 100f, 0));
    }

    @Test
    public void aPinchScalesTheTargetAboutTheFingers() {
        PresenterFragment presenter = openPresenter();
        presenter.targetButton.performClick();
        PaintView paintView = presenter.paintView;
        RectF before = new RectF();
        paintView.currentPath.computeBounds(before, true);
        float cx = before.centerX(), cy = before.centerY();
        long t = SystemClock.uptimeMillis();
        // The first finger lands 100 px left of the path's centre. This matches spans[0], which
        // the loop skips.
        paintView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
        // Half-distances between the fingers. The second finger goes down at ±100 (span 200), then
        // the fingers move to ±150 and ±200, doubling the span about (cx, cy).
        float[] spans = {100, 100, 150, 200};
        for (int i = 1; i < spans.length; i++) {
            // Pointer index 1 is shifted into the action, so the first step reports the second
            // finger going down rather than the first.
            int action = i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            paintView.dispatchTouchEvent(twoFingers(t, t + 10 * i, action, cx, cy, spans[i]));
        }
        RectF after = new RectF();
        paintView.currentPath.computeBounds(after, true);
        assertTrue(after.width() > before.width());
        // A centre kept within 1 px shows the scaling is about the fingers' midpoint, not a corner
        // of the view.
        assertEquals(cx, after.centerX(), 1f);
        assertEquals(cy, after.centerY(), 1f);
    }

    private static MotionEvent twoFingers(long down, long time, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = cx + (i == 0 ? -half : half);
            at[i].y = cy;
        }
        // Two pointers with meta state 0, button state 0, precision 1, device 0, edge flags 0, the
        // touchscreen source and flags 0.
        return MotionEvent.obtain(down, time, action, 2, ids, at, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void theChosenToolAndColourComeBackWhenThePresenterReopens() {
        PresenterFragment presenter = openPresenter();
        presenter.eraserButton.performClick();
        pickRow(presenter.colorWheel, presenter.colorList, PaintColor.BLUE.ordinal());

        presenter.getView().findViewById(R.id.presenter_close).performClick();
        idle();
        // Closing must clear presenterActive, hide the overlay and remove the fragment before the
        // reopen.
        assertFalse(viewer.presenterActive);
        assertEquals(View.GONE, viewer.presenterOverlay.getVisibility());
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("PresenterFragment"));

        PresenterFragment reopened = openPresenter();
        assertEquals(PaintTool.ERASER, reopened.paintView.paintTool);
        assertEquals(PaintColor.BLUE, reopened.paintView.paintColor);
        // Thickness was never picked in this test, so T2 is the value it expects with no choice
        // made.
        assertEquals(Thickness.T2, reopened.paintView.thickness);
    }

    @Test
    public void theBackKeyClosesThePresenterAndKeepsTheViewer() {
        openPresenter();
        // Both halves of the key press are sent. isFinishing() being false shows the back press
        // closed only the presenter.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(viewer.presenterActive);
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("PresenterFragment"));
        assertFalse(viewer.isFinishing());
    }
}
