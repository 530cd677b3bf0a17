/*
 * Touch listener that gives TouchableClickSpan text in a TextView both tap and long-press
 * behaviour. A down touch records the span and view, marks the span pressed and posts a delayed
 * runnable for the system long-press timeout. Moving off the span, lifting or cancelling removes
 * that runnable, and lifting on the same span triggers its click. The runnable and onTouch share
 * pressedSpan and pressedView, so the runnable acts on whatever the last down event stored.
 */
package app.support;

import android.os.Handler;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public final class LongPressSpanTouchListener implements View.OnTouchListener {
    public TouchableClickSpan pressedSpan = null;
    public View pressedView = null;
    public final Handler handler = new Handler();

    /**
     * Runs only if no move, lift or cancel removed it first. It calls the span's long-click
     * listener with the view recorded at down, then clears the pressed look and the span, so the
     * following up does not also click. A span without a long-click listener stays pressed, so a
     * later lift still clicks.
     */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            View.OnLongClickListener longClickListener = pressedSpan.longClickListener;
            if (longClickListener != null) {
                pressedSpan.longClickListener.onLongClick(pressedView);
                pressedSpan.pressed = false;
                pressedView.invalidate();
                pressedSpan = null;
            }
        }
    };

    /**
     * Maps the touch point to layout coordinates: subtract total padding, then add scroll. The
     * line and horizontal offset at that point select the first TouchableClickSpan at that
     * character, or null if there is none.
     */
    public static TouchableClickSpan getTouchedSpan(TextView widget, Spanned buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableClickSpan[] link = buffer.getSpans(off, off, TouchableClickSpan.class);
        if (link.length > 0) {
            return link[0];
        }

        return null;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            CharSequence text = textView.getText();
            if (text != null && text instanceof Spanned) {
                Spanned buffer = (Spanned) text;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pressedSpan = getTouchedSpan(textView, buffer, event);
                    pressedView = textView;
                    if (pressedSpan != null) {
                        pressedSpan.pressed = true;
                        handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());

                        textView.invalidate();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    TouchableClickSpan touchedSpan = getTouchedSpan(textView, buffer, event);
                    if (pressedSpan != null && touchedSpan != pressedSpan) {
                        handler.removeCallbacks(longPressRunnable);
                        pressedSpan.pressed = false;
                        textView.invalidate();
                        pressedSpan = null;
                        pressedView = null;
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    if (pressedSpan != null) {
                        pressedSpan.pressed = false;
                        textView.invalidate();
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            TouchableClickSpan touchedSpan = getTouchedSpan(textView, buffer, event);
                            if (touchedSpan == pressedSpan) {
                                pressedSpan.onClick(textView);
                            }
                        }
                    }
                    pressedSpan = null;
                    pressedView = null;
                }
                // Returning true for any spanned text consumes the gesture so that later move and
                // up events reach this listener. Other views, and text without spans, return
                // false.
                return true;
            }
        }
        return false;
    }
}
