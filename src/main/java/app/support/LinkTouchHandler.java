/*
 * Link movement method that tracks one pressed ColorClickableSpan per gesture. A down touch finds
 * the span under the finger, highlights it and selects its text. Moving off that span drops the
 * press, and lifting on the same span fires its click. The static hit test is shared by every
 * branch, and pressedSpan carries the state from one event to the next.
 */
package app.support;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public final class LinkTouchHandler extends LinkMovementMethod {

    public ColorClickableSpan pressedSpan = null;

    /**
     * Converts the event point to text-layout space by subtracting total padding and adding
     * scroll, then finds the character offset on that line. For example, touch x 120 with left
     * padding 16 and scroll 0 gives x 104. Only the first span at that offset is returned, or null
     * if there is none.
     */
    public static ColorClickableSpan getTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ColorClickableSpan[] link = buffer.getSpans(off, off, ColorClickableSpan.class);
        if (link.length > 0) {
            return link[0];
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = getTouchedSpan(widget, buffer, event);
            if (pressedSpan != null) {
                pressedSpan.highlighted = true;
                widget.invalidate();
                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ColorClickableSpan touchedSpan = getTouchedSpan(widget, buffer, event);
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.highlighted = false;
                widget.invalidate();
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Any action other than down or move, such as up or cancel, ends the gesture here.
            // Only an up that lands on the same span counts as a click.
            if (pressedSpan != null) {
                pressedSpan.highlighted = false;
                widget.invalidate();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ColorClickableSpan touchedSpan = getTouchedSpan(widget, buffer, event);
                    if (touchedSpan == pressedSpan) {
                        pressedSpan.onClick(widget);
                    }
                }
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }
}
