package app.support;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that applies the given typeface and fakes bold or italic
 * when the paint's previous style had it but the new typeface does not.
 */
public final class TypefaceApplySpan extends TypefaceSpan {
    public final Typeface typeface;

    public TypefaceApplySpan(Typeface typeface) {
        // The family name is unused; the stored Typeface is applied directly.
        super("");
        this.typeface = typeface;
    }

    public static void applyTypeface(Paint p, Typeface tf) {

        int oldStyle;
        Typeface old = p.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the styles the old typeface had but the new one lacks. For example, old
        // BOLD_ITALIC over a NORMAL typeface gives fake bold plus skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            p.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Also applied when measuring, so widths match the drawn text.
        applyTypeface(paint, typeface);
    }
}
