/*
 * Draws the current paint color as a filled dot centered in the view, on a light gray disc
 * slightly larger than the dot. Callers change the color through setColorPaintTool; with a null
 * color only the gray disc is drawn.
 */
package fr.ixrivan.imaiospresenterandroid.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.paint.tools.PaintColor;

import util.Dimensions;

public class ColorWheelView extends AppCompatImageView {

    /**
     * RED is shown until a caller sets another color.
     */
    public PaintColor color = PaintColor.RED;

    public final Paint paint = new Paint();

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

    }


    public void setColorPaintTool(PaintColor color) {
        this.color = color;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Despite their names, both values are radii in pixels: 13 dp for the colored dot and 15
        // dp for the gray disc, so about 2 dp of gray rings the dot.
        final int strokeWidth = Dimensions.dpToPx(13.0d, getResources());
        final int strokeColor = Dimensions.dpToPx(15.0d, getResources());

        final int width = this.getWidth();
        final int height = this.getHeight();

        // The gray disc is painted first, so the colored dot drawn over it leaves only the outer
        // ring visible.
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle((float) width / 2, (float) height / 2, strokeColor, paint);


        if (color == null) {
            return;
        }

        paint.setColor(getResources().getColor(color.colorResId));
        canvas.drawCircle((float) width / 2, (float) height / 2, strokeWidth, paint);
    }
}
