/*
 * Draws a list of text overlays in the coordinate space of a background image and mirrors them to
 * match the image's orientation. onDraw concatenates the transformation matrix, then handles each
 * overlay in turn. It sets the overlay's size and color, picks an alignment, builds a StaticLayout
 * wrapped to the overlay's maxWidth and draws it at the overlay's position, flipped when the
 * orientation needs it. Alignment names come from the database table alignment and are read once
 * into a static cache that every instance shares. setChildTransformationMatrix and setTextOverlays
 * update this state and request a redraw.
 */
package fensator.library.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import cache.AlignmentCache;

import fensator.library.application.FensaTorApplication;

import java.util.List;

import model.TextOverlay;

import app.support.DrawableUtils;

/**
 * Overlay for drawing text on top of a {@link SliceImageView}.
 *
 * To update the text call {@link #setTextOverlays}, for the transformation matrix
 * of the background image use {@link #setChildTransformationMatrix}.
 */
public class TextOverlaysLayout extends View {

    /**
     * Holds a copy of the matrix passed to setChildTransformationMatrix, with the overlay scale
     * pre-applied.
     */
    protected final Matrix mChildTransformationMatrix = new Matrix();
    protected SliceImageView.ORIENTATION mOrientation = SliceImageView.ORIENTATION.UP;
    /**
     * While null, onDraw draws no text.
     */
    protected List<TextOverlay> mTextOverlays = null;
    protected TextPaint mTextPaint = new TextPaint();

    public TextOverlaysLayout(Context context) {
        super(context);
        initView();
    }

    public TextOverlaysLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextOverlaysLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(23)
    private StaticLayout getStaticLayout(CharSequence text, int start,
                                         int end, TextPaint paint, int maxWidth,
                                         Layout.Alignment alignment) {
        StaticLayout result;
        if (Build.VERSION.SDK_INT >= 23) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, start, end, paint,
                    maxWidth);
            builder.setAlignment(alignment);
            // The spacing and padding of DrawableUtils.createStaticLayout, the pre-23 path.
            builder.setLineSpacing(0.0F, 1.0F);
            builder.setIncludePad(true);
            // Text is drawn in full, without an ellipsis or a line limit, as on the pre-23 path.
            builder.setEllipsize(null);
            builder.setMaxLines(Integer.MAX_VALUE);
            result = builder.build();
        } else {
            result = DrawableUtils.createStaticLayout(text, start, end, paint,
                    maxWidth, alignment);
        }
        return result;
    }

    /**
     * Called from every constructor.
     */
    public void initView() {
        mTextPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outer save lets restoreToCount undo the matrix concat once all overlays are drawn.
        final int save = canvas.save();
        Layout staticLayoutFlipMe;
        boolean flipx = false, flipy = false;
        Layout.Alignment alignment;

        // DOWN flips both axes, the three mirrored orientations other than DOWN_MIRRORED flip only
        // x, DOWN_MIRRORED flips only y, and every other orientation draws unflipped.
        switch (mOrientation) {
            case DOWN:
                flipx = true;
                flipy = true;
                break;
            case UP_MIRRORED:
            case LEFT_MIRRORED:
            case RIGHT_MIRRORED:
                flipx = true;
                break;
            case DOWN_MIRRORED:
                flipy = true;
                break;
            default:
                break;
        }
        canvas.concat(mChildTransformationMatrix);

        if (mTextOverlays != null){
            for (TextOverlay to : mTextOverlays) {
                mTextPaint.setTextSize(to.textSize);
                mTextPaint.setColor(to.color);
                // Filled on the first draw that has overlays and kept in a static field for later
                // draws. "start" and "left" map to LEFT, "end" and "right" map to RIGHT, "center"
                // maps to CENTER, and any other value maps to LEFT.
                if (AlignmentCache.alignments == null) {
                    AlignmentCache.alignments = new SparseArray<>();
                    Cursor c = FensaTorApplication.getDatabase().rawQuery2("SELECT _id,value FROM alignment", null);
                    while (c.moveToNext()) {
                        Paint.Align paintAlign;
                        switch (c.getString(1)) {
                            case "start":
                                paintAlign = Paint.Align.LEFT;
                                break;
                            case "left":
                                paintAlign = Paint.Align.LEFT;
                                break;
                            case "end":
                                paintAlign = Paint.Align.RIGHT;
                                break;
                            case "right":
                                paintAlign = Paint.Align.RIGHT;
                                break;
                            case "center":
                                paintAlign = Paint.Align.CENTER;
                                break;
                            default:
                                paintAlign = Paint.Align.LEFT;
                        }
                        AlignmentCache.alignments.put(c.getInt(0), paintAlign);
                    }
                    c.close();
                }
                // If the alignment is not found, we use Alignment.START (left)
                final Paint.Align align = AlignmentCache.alignments.get(to.alignmentId, Paint.Align.LEFT);
                // Under an x flip, LEFT and RIGHT swap their layout alignment because the scale
                // mirrors the text box, so the text keeps its side of the box on screen.
                switch (align) {
                    case LEFT:
                        if (flipx) {
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        } else {
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        }
                        break;
                    case RIGHT:
                        if (flipx) {
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        } else {
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        }
                        break;
                    case CENTER:
                        alignment = Layout.Alignment.ALIGN_CENTER;
                        break;
                    default:
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                }
                // Horizontal placement comes only from the layout's Layout.Alignment; the paint
                // stays LEFT.
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                float x = to.x;
                float y = to.y;
                staticLayoutFlipMe = getStaticLayout(
                        to.text,0, to.text.length(),
                        mTextPaint, to.maxWidth,
                        alignment);
                // The inner save confines this overlay's translate and scale, so the next overlay
                // starts from the matrix alone.
                canvas.save();
                if (flipx) {
                    // Translating to the box's right edge before scale(-1) maps layout x 0 to that
                    // edge. Example: x 10 with maxWidth 100 translates to 110, so the mirrored box
                    // still covers 10 to 110.
                    x = x + to.maxWidth;
                }
                if (flipy) {
                    // Likewise for y: starting at the bottom of the text block keeps the flipped
                    // block between y and y plus its height.
                    y = y + staticLayoutFlipMe.getHeight();
                }
                canvas.translate(x, y);
                canvas.scale(flipx ? -1 : 1, flipy ? -1 : 1);
                staticLayoutFlipMe.draw(canvas);
                canvas.restore();
            }
        }
        canvas.restoreToCount(save);
    }

    /**
     * Set the transformation matrix describing how the background image
     * is transformed.
     */
    public void setChildTransformationMatrix(Matrix m, float scale,
                                             SliceImageView.ORIENTATION orientation) {
        // A null matrix means identity, leaving only the scale.
        if (m == null) {
            m = new Matrix();
        }
        mChildTransformationMatrix.set(m);
        // preScale applies the scale before m: with scale 2, overlay point (5, 5) becomes (10, 10)
        // and is then mapped by m.
        mChildTransformationMatrix.preScale(scale, scale);
        mOrientation = orientation;
        invalidate();
    }

    /**
     * Set the current {@link TextOverlay}.
     */
    public void setTextOverlays(List<TextOverlay> textOverlays) {
        // The list is kept by reference, so later changes to it show on the next draw.
        mTextOverlays = textOverlays;
        invalidate();
    }
}
