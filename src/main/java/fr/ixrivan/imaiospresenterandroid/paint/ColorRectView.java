/*
 * Fills its whole area with one PaintColor, acting as a swatch in color list rows. The color comes
 * from an integer XML attribute and can be replaced through setColorPaintTool, which redraws.
 */
package fr.ixrivan.imaiospresenterandroid.paint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import app.paint.tools.PaintColor;

import paint.PaintStyleables;

public class ColorRectView extends View {

    public PaintColor color;

    public ColorRectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, PaintStyleables.colorRectView, 0, 0);

        try {
            // A missing attribute reads as 0, which fromValue maps to null, so the view stays
            // blank until a color is set.
            color = PaintColor.fromValue(a.getInteger(0, 0));
        } finally {
            // Recycling in finally releases the TypedArray even if reading fails.
            a.recycle();
        }
    }


    public void setColorPaintTool(PaintColor color) {
        this.color = color;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (color == null) {
            return;
        }

        canvas.drawColor(getResources().getColor(color.colorResId));

    }

}
