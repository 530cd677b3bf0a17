/*
 * Drives the hold-to-repeat touch listener with hand-made MotionEvents on Robolectric's main
 * looper clock. It checks repeats while a view is held, one last click on release, silence
 * afterwards, and refusal of a negative first argument.
 */
package fensator.library.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RepeatListenerTest {
    @Test
    public void holdingRepeatsClicksAndReleaseFiresOnceMore() {
        View button = new View(RuntimeEnvironment.getApplication());
        // A one-slot array, so the lambda can change the count.
        int[] clicks = {0};
        RepeatListener listener = new RepeatListener(400, 100, v -> clicks[0]++);
        long now = SystemClock.uptimeMillis();

        // The down event is consumed and presses the view, and no click fires yet.
        assertTrue(listener.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(button.isPressed());
        // At 399 ms nothing has fired. Another 201 ms reaches 600 ms, where clicks at 400, 500 and
        // 600 give three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertEquals(0, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1 + 200));
        assertEquals(3, clicks[0]);

        // Release adds one click, from 3 to 4, and unpresses the view.
        listener.onTouch(button, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(4, clicks[0]);
        assertFalse(button.isPressed());
        // A further second adds nothing, so release stopped the repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, clicks[0]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeIntervalIsRefused() {
        // A negative first argument throws at construction.
        new RepeatListener(-1, 100, v -> { });
    }
}
