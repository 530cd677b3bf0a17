/*
 * Turns pinch gestures into scaling of the PaintView's cursor path and raises the view's scaling
 * flag while a pinch lasts. PaintView feeds this detector only with the TARGET tool and two or
 * more pointers, and checks the flag so a drag does not move the cursor mid-pinch.
 */
package app.paint.tools;

import android.graphics.Matrix;
import android.view.ScaleGestureDetector;

import fr.ixrivan.imaiospresenterandroid.paint.PaintView;

public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final PaintView paintView;

    public ScaleListener(PaintView paintView) {
        this.paintView = paintView;
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float factor = detector.getScaleFactor();

        final Matrix matrix = new Matrix();
        // Each call scales by the step factor about the pinch focus, so the steps compound; factor
        // 1.1 about (200,300) moves (300,300) to (310,300).
        matrix.setScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        paintView.currentPath.transform(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        paintView.scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        paintView.scaling = false;
    }
}
