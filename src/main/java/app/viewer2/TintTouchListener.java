/*
 * Tints an ImageView in the button's color while it is touched. Pressing darkens the tint, and
 * releasing, cancelling or touching outside restores the plain color. The method returns false, so
 * the touch still reaches the view's other handling, such as clicks.
 */
package app.viewer2;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class TintTouchListener implements View.OnTouchListener {
    public final int kind;
    public final IsolateButton ch;

    public TintTouchListener(IsolateButton ch, int kind) {
        this.kind = kind;
        this.ch = ch;
    }

    @Override public final boolean onTouch(View v, MotionEvent event) {
        IsolateButton ch = this.ch;
        PorterDuffColorFilter f = null;
        // Kind 0 and every other kind run the same steps.
        switch (kind) {
            default:
                // A move leaves the tint unchanged.
                switch (event.getActionMasked()) {
                    default: break;
                    case MotionEvent.ACTION_DOWN:
                        // Darken the icon while it is pressed
                        float[] hsv = new float[3];
                        Color.colorToHSV(ch.color, hsv);
                        // Scaling only the HSV value keeps hue and saturation. For example, a
                        // value of 1.0 becomes 0.6, so pure red FF0000 turns into 990000.
                        hsv[2] *= 0.6f;
                        // SRC_ATOP paints the color over the image's opaque pixels only and keeps
                        // its transparent areas.
                        f = new PorterDuffColorFilter(Color.HSVToColor(hsv), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        f = new PorterDuffColorFilter(ch.color, PorterDuff.Mode.SRC_ATOP);
                }
                // Whenever a filter is built, v must be an ImageView, or the cast fails.
                if (f != null) {
                    ((ImageView) v).setColorFilter(f);
                }
                break;
            case 0:
                switch (event.getActionMasked()) {
                    default: break;
                    case MotionEvent.ACTION_DOWN:
                        float[] hsv = new float[3];
                        Color.colorToHSV(ch.color, hsv);
                        hsv[2] *= 0.6f;
                        f = new PorterDuffColorFilter(Color.HSVToColor(hsv), PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        f = new PorterDuffColorFilter(ch.color, PorterDuff.Mode.SRC_ATOP);
                }
                if (f != null) {
                    ((ImageView) v).setColorFilter(f);
                }
                break;
        }
        return false;
    }
}
