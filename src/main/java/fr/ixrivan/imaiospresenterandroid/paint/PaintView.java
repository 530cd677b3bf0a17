/*
 * Drawing surface with three modes: PENCIL paints strokes onto an offscreen bitmap, ERASER clears
 * pixels from it, and TARGET drags and pinches a crosshair cursor path. Touches are ignored until
 * tool, color and thickness are all set. Each pencil or eraser touch-down makes a new Paint and
 * Path pair current, and each move extends that path and redraws it onto the bitmap, which onDraw
 * then copies to the screen. The cursor lives in currentPath with pathPaint and is scaled by
 * ScaleListener.
 */
package fr.ixrivan.imaiospresenterandroid.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.paint.tools.PaintColor;
import app.paint.tools.PaintTool;
import app.paint.tools.ScaleListener;
import app.paint.tools.Thickness;

import java.util.HashMap;

import util.Dimensions;

public class PaintView extends View {

    /**
     * Each pencil or eraser touch-down adds an entry keyed by a new Paint; nothing in this class
     * removes entries.
     */
    public final HashMap<Paint, Path> paths = new HashMap<>();

    public final Paint bitmapPaint = new Paint();

    /**
     * Previous touch point, used as the curve control point and as the origin of cursor drag
     * deltas.
     */
    public float lastX;
    public float lastY;

    public PaintColor paintColor;
    public PaintTool paintTool;
    /**
     * Created at the first pencil or eraser move, sized to the view at that moment.
     */
    public Bitmap bitmap;
    public Paint currentPaint;
    public Path currentPath;
    public Thickness thickness;
    public Paint pathPaint;
    public boolean scaling = false;

    public final ScaleGestureDetector scaleDetector;

    public PaintView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));
    }

    public static final int DEFAULT = 0;

    public void setPaintTool(PaintTool tool) {
        this.paintTool = tool;
        invalidate();
    }

    public void setColorPaintTool(PaintColor color) {
        this.paintColor = color;
        // Only the cursor paint is recolored; finished strokes keep the colors already drawn into
        // the bitmap.
        if (paintColor != null && pathPaint != null) {
            pathPaint.setColor(getResources().getColor(paintColor.colorResId));
        }
        invalidate();
    }

    public void setThicknessPaintTool(Thickness thickness) {
        this.thickness = thickness;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bitmap is shown only while all three settings are set, but the cursor is drawn
        // regardless.
        if (paintTool != null && paintColor != null && thickness != null) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            }
        }

        if (currentPath != null) {
            canvas.drawPath(currentPath, pathPaint);
        }

    }

    /**
     * Draw the cursor
     */
    public final void drawCursor(final float x, final float y) {
        currentPath = new Path();
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(paintColor.colorResId));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(Dimensions.dpToPx(3.0d, getResources()));

        this.pathPaint = paint;

        final int radius = Dimensions.dpToPx(100.0d, getResources());
        final int length = Dimensions.dpToPx(40.0d, getResources());

        // A 100 dp circle with four ticks at the compass points, each spanning 0.85 to 1.15 radii:
        // with a 300 px radius the left tick runs from x - 345 to x - 255.
        currentPath.addCircle(x, y, radius, Path.Direction.CW);

        currentPath.moveTo(x - radius * 1.15F, y);
        currentPath.lineTo(x - radius * 0.85F, y);

        currentPath.moveTo(x + radius * 1.15F, y);
        currentPath.lineTo(x + radius * 0.85F, y);

        currentPath.moveTo(x, y - radius * 1.15F);
        currentPath.lineTo(x, y - radius * 0.85F);

        currentPath.moveTo(x, y + radius * 1.15F);
        currentPath.lineTo(x, y + radius * 0.85F);

        invalidate();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Returning false on touch-down means this view gets no further events of that gesture.
        if (paintTool == null || paintColor == null || this.thickness == null) {
            return false;
        }

        final float x = event.getX();
        final float y = event.getY();

        if (paintTool == PaintTool.TARGET) {
            if (event.getPointerCount() > 1) {
                scaleDetector.onTouchEvent(event);
            }
        }

        // Only down and move do work; up, cancel and other actions fall through and still return
        // true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {


                if (paintTool == PaintTool.PENCIL) {
                    final Path path = new Path();
                    path.moveTo(x, y);
                    final Paint paint = new Paint();
                    paint.setColor(getResources().getColor(this.paintColor.colorResId));
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeWidth(Dimensions.dpToPx(thickness.strokeWidth, getResources()));
                    this.currentPaint = paint;
                    paths.put(paint, path);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }

                if (paintTool == PaintTool.ERASER) {
                    final Path path = new Path();
                    path.moveTo(x, y);
                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    // The eraser ignores the chosen thickness and uses a fixed 30.375 dp width,
                    // three times T5.
                    paint.setStrokeWidth(Dimensions.dpToPx(30.375d, getResources()));
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    paths.put(paint, path);
                    this.currentPaint = paint;
                    paths.put(paint, path);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }

                if (paintTool == PaintTool.TARGET) {
                    lastX = x;
                    lastY = y;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (paintTool == PaintTool.PENCIL || paintTool == PaintTool.ERASER) {
                    final Path path = this.paths.get(currentPaint);
                    // Curves to the midpoint of the previous and current points, using the
                    // previous point as control: from (10,10) to (20,30) the curve ends at
                    // (15,20).
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;

                    final Paint paint = this.currentPaint;


                    if (bitmap == null) {
                        // createBitmap rejects zero sizes, so the view must be laid out before the
                        // first stroke move.
                        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    }

                    final Canvas canvas = new Canvas(bitmap);
                    canvas.drawPath(path, paint);
                    invalidate();
                }
                if (paintTool == PaintTool.TARGET) {
                    final float deltaX = x - lastX;
                    final float deltaY = y - lastY;
                    // During a pinch the drag is skipped, but lastX and lastY still advance, so
                    // the cursor does not jump when the pinch ends.
                    if (!scaling) {

                        final Matrix matrix = new Matrix();
                        matrix.setTranslate(deltaX, deltaY);

                        if (currentPath == null) {
                            // A drag with no cursor first creates one at the origin; the
                            // translation below then moves it by the drag delta.
                            drawCursor(0, 0);
                        }

                        currentPath.transform(matrix);
                    }

                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            }
        }
        return true;
    }

}
