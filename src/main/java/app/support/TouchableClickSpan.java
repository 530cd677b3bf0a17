/*
 * Clickable text span that takes its color from its pressed flag and forwards taps to a click
 * listener. It also holds a long-click listener, which LongPressSpanTouchListener calls after its
 * timeout.
 */
package app.support;

import app.ui.BookmarkClickListener;
import app.ui.ToastLongClickListener;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import net.ixrivan.vetanatomy.R;

/**
 * ClickableSpan with custom colors and touch event listeners.
 */
public final class TouchableClickSpan extends ClickableSpan {
    public final View.OnLongClickListener longClickListener;

    public final View.OnClickListener clickListener;

    public final int normalColor;
    public final int pressedColor;

    /**
     * The touch listener sets and clears this flag. The view must be invalidated afterwards so
     * that updateDrawState repaints with the matching color.
     */
    public boolean pressed = false;

    public TouchableClickSpan(Resources res, BookmarkClickListener onClickListener, ToastLongClickListener longClickListener) {
        normalColor = ResourcesCompat.getColor(res, R.color.ta_text_title_color_selected, null);
        pressedColor = ResourcesCompat.getColor(res, R.color.ta_text_title_color_selected, null);
        this.clickListener = onClickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(View widget) {
        // With a null click listener, a tap does nothing.
        if (clickListener != null) clickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(pressed ? pressedColor : normalColor);
    }
}
