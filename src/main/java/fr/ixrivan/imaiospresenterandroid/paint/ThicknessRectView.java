/*
 * Shows one stroke thickness as a horizontal bar over a background that marks selection, for rows
 * of the thickness list. The thickness comes from an integer XML attribute or from
 * setThicknessPaintTool, and setSelectView switches the background between the primary color and
 * white; both redraw.
 */
package fr.ixrivan.imaiospresenterandroid.paint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.paint.tools.Thickness;

import net.ixrivan.vetanatomy.R;

import paint.PaintStyleables;

import util.Dimensions;

public class ThicknessRectView extends View {

    public Thickness thickness;
    public final Paint paint = new Paint();
    /**
     * Background fill used by onDraw; white means not selected.
     */
    public int selectedColor = Color.WHITE;

    public ThicknessRectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, PaintStyleables.thicknessRectView, 0, 0);

        try {
            // A missing attribute reads as 0, giving null, so nothing is drawn until a thickness
            // is set.
            this.thickness = Thickness.fromValue(a.getInteger(0, 0));
        } finally {
            a.recycle();
        }
    }

    public void setThicknessPaintTool(Thickness thickness) {
        this.thickness = thickness;
        invalidate();
    }

    public void setSelectView(boolean selected) {
        selectedColor = selected ? getResources().getColor(R.color.colorPrimary) : Color.WHITE;
        invalidate();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (thickness == null) {
            return;
        }

        final int gap = Dimensions.dpToPx(8.0d, getResources());
        final int thickGap = Dimensions.dpToPx(40.0d, getResources());

        final int width = Dimensions.dpToPx(100.0d, getResources());

        final int strokeWidth = Dimensions.dpToPx(thickness.strokeWidth, getResources());

        // Centers the bar in a 40 dp band using integer division: at 3 px per dp, T1 gives a 6 px
        // stroke and startY = (120 - 6) / 2 = 57.
        final float startY = (thickGap - strokeWidth) / 2;

        canvas.drawColor(selectedColor);

        // The bar runs from 8 dp to 92 dp across, a fixed 100 dp minus a gap on each side,
        // whatever the view's actual width.
        canvas.drawRect(
                gap,
                startY,
                width - gap,
                startY + strokeWidth,
                paint
        );

    }
}
