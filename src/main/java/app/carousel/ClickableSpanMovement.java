/*
 * Replaces the default link handling of a TextView's movement method. On finger-up it finds the
 * URLSpan under the touch point and passes that span's URL to the supplied function, so the link
 * is never opened directly.
 */
package app.carousel;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;

/**
 * Link movement that hands the tapped link's URL to a function instead of opening it.
 */
public final class ClickableSpanMovement extends LinkMovementMethod {
    public final Function1<String, ?> onLinkClick;

    public ClickableSpanMovement(Function1<String, ?> onLinkClick) {
        this.onLinkClick = onLinkClick;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            // Removes the padding and adds the scroll offset, turning screen-relative touch
            // coordinates into coordinates in the text layout.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            // When spans overlap, only the first is used; returning true consumes the event so the
            // inherited link behaviour does not also run.
            if (links.length > 0) {
                onLinkClick.invoke(links[0].getURL());
                return true;
            }
        }
        // Other actions and taps that land off a link get the standard LinkMovementMethod
        // handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
