package net.ixrivan.vetanatomy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import java.time.Duration;

/** A finger's gestures on a view, as MotionEvents on the main looper's clock. */
public final class Gesture {
    private Gesture() {
    }

    /**
     * Presses the child from of the list, holds it past the long-press timeout, moves it onto the
     * child to (a little past it, as a drag must go) and lifts the finger.
     */
    public static void longPressAndDrag(View list, View from, View to) {
        float x = from.getX() + from.getWidth() / 2f;
        float y = from.getY() + from.getHeight() / 2f;
        float dx = to.getX() - from.getX() + Math.signum(to.getX() - from.getX()) * 10;
        float dy = to.getY() - from.getY() + Math.signum(to.getY() - from.getY()) * 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // The row settles into its place, then the drag ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
