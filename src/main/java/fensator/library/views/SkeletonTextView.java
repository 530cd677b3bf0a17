/*
 * Shows a pulsing placeholder of stacked rounded bars behind a text view until text arrives, then
 * fades the bars out and the text in. startSkeletonAnimation installs the layered background and a
 * runnable that reposts itself on a Handler every millisecond, stepping a shared opacity counter.
 * A later non-empty setText replaces that runnable with a fade runnable that carries the same
 * counter down to zero on the background and then up on the view's alpha. The listener hears when
 * the text starts showing, each fade-in step and the end of the fade. Attaching and detaching the
 * view resume and pause whichever runnable is current.
 */
package fensator.library.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import net.ixrivan.vetanatomy.R;

public class SkeletonTextView extends androidx.appcompat.widget.AppCompatTextView {

    Drawable background;
    Handler handler;
    Runnable runnable;
    Drawable signleLineSkeletonDrawable;
    /**
     * Counter shared by both runnables. The pulse climbs from -255, so the bars stay at alpha 0
     * for about the first 128 ticks, then swing between 255 and 39. The fade carries it down to 0
     * and then past 255, and a value above 255 marks the fade as finished.
     */
    int opacity = -255;
    boolean isIncrementing = true;
    boolean shouldDisplayText = false;
    SkeletonTextViewListener callback;
    /**
     * Set once a fade has handed the text to TextView, so the text is passed only once per fade;
     * cleared when the fade ends.
     */
    boolean setTextDone = false;

    /**
     * Number of skeleton bars and the view's minimum line count.
     */
    int nbOfLine = 6;

    public interface SkeletonTextViewListener {
        public void textIsFullyDisplayed();
        public void textStartedToBeDisplayed();
        /**
         * Receives the opacity as a fraction from 0 to 1 on each fade-in step.
         */
        public void textOpacityDidChange(float alpha);
    }

    /**
     * Default constructor.
     *
     * @param context The {@link Context}.
     */
    public SkeletonTextView(Context context) {
        super(context, null);
        init();
    }

    /**
     * Custom constructor using styling.
     *
     * @param context The {@link Context}.
     * @param attrs   The attributes {@link AttributeSet}.
     */
    public SkeletonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the first attribute of the SkeletonTextView styleable as the bar count before init
        // builds the bars; the other constructors keep 6.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SkeletonTextView, 0, 0);
        nbOfLine = a.getInteger(0, 6);
        a.recycle();
        init();
    }

    public SkeletonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {

        // Empty text, text set before startSkeletonAnimation has run, or text set after a fade has
        // finished, is shown at once with no fade.
        if(text == null || text.equals("") || handler  == null || runnable == null || opacity > 255) {
            super.setText(text, type);
            return;
        }

        // Stops the pulse, or an earlier fade, so only one runnable steps opacity from here on.
        handler.removeCallbacks(runnable);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // First the bars lose one alpha step per tick, starting from the current pulse
                // opacity. Once they are transparent the background is dropped, and opacity rises
                // by 3 per tick as the view's alpha.
                if(background == null || background.getAlpha() <= 0) {
                    setBackgroundDrawable(null);
                    opacity += 3;

                    // Opacity is negative if the pulse was still in its hidden start: at -100, for
                    // example, the view waits 34 ticks at alpha 0 before the text fades in.
                    if(opacity < 0) {
                        setAlpha(0);
                        handler.postDelayed(this, 1);
                    } else if(opacity <= 255) {
                        // The text is set on the first visible step, so it never appears while the
                        // bars are still showing.
                        if(!setTextDone) {
                            setTextDone = true;
                            SkeletonTextView.super.setText(text, type);
                            if(callback != null)
                                callback.textStartedToBeDisplayed();
                        }
                        if(callback != null)
                            callback.textOpacityDidChange((float)opacity/(float)255);
                        setAlpha((float)opacity/(float)255);
                        handler.postDelayed(this, 1);
                    } else {
                        // Past 255 the runnable stops reposting, and opacity stays above 255 so
                        // later setText calls skip the fade. Starting from 0, the text takes 85
                        // steps of 3 to reach 255, and the next step, at 258, ends the fade.
                        if(callback != null) {
                            callback.textIsFullyDisplayed();
                        }
                        setTextDone = false;
                    }
                } else {
                    background.setAlpha(--opacity);
                    handler.postDelayed(this, 1);
                }
            }
        };

        // The first step runs at once on the calling thread; later steps run from the Handler,
        // which is bound to the Looper of the thread that created it.
        runnable .run();
    }

    private void init() {

        // The bar counts below come from getMinLines, which matches nbOfLine after this call.
        setMinLines(nbOfLine);

        // The intrinsic height of d is the bar height used to space the layers.
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.rounded_background_skeleton_text_view);
        signleLineSkeletonDrawable = d;
        Drawable[] layers = new Drawable[getMinLines()];
        for(int i = 0; i < getMinLines(); i++)
            layers[i] = ContextCompat.getDrawable(getContext(), R.drawable.rounded_background_skeleton_text_view);
        LayerDrawable drawable = new LayerDrawable(layers);

        // Layer i is pushed down by (bar height + 8dp) * i, so with a 20px bar and 8dp equal to
        // 16px the tops fall at 0, 36, 72 and so on; the last layer is also cut 60dp short on the
        // right.
        for (int i = 0; i < getMinLines(); i++) {
            if(i == 0) {
                drawable.setLayerInset(i,
                        0,
                        0,
                        0,
                        d.getIntrinsicHeight());
            }
            else if (i == getMinLines() - 1) {
                drawable.setLayerInset(i,
                        0,
                        (d.getIntrinsicHeight() + dpTopx(getResources(), 8)) * i,
                        dpTopx(getResources(), 60),
                        0);
            } else {
                drawable.setLayerInset(i,
                        0,
                        (d.getIntrinsicHeight() + dpTopx(getResources(), 8)) * i,
                        0,
                        0);
            }
        }

        // Kept, but not shown until startSkeletonAnimation sets it as the background.
        background = drawable;
    }

    public void registerCallBack(SkeletonTextViewListener callBack) {
        this.callback = callBack;
    }

    public static int dpTopx(Resources resources, int lineAmount) {
        // The cast truncates toward zero instead of rounding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineAmount, resources.getDisplayMetrics());
    }

    /**
     * Resets the counter to -255 and starts the pulse. After text has been shown this brings
     * opacity back under 256, so the next setText fades again.
     */
    public void startSkeletonAnimation() {

        opacity = -255;
        isIncrementing = true;
        background.setAlpha(opacity);
        setBackgroundDrawable(background);
        // Removes a pending pulse or fade tick so that two runnables never step opacity together.
        if(handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                if(isIncrementing && !shouldDisplayText) {
                    opacity += 2;
                    if(opacity < 0) {
                        background.setAlpha(0);
                    } else {
                        background.setAlpha(opacity);
                    }

                    setBackgroundDrawable(background);
                    if(opacity >= 255)
                        isIncrementing = false;
                } else if(!isIncrementing && !shouldDisplayText) {
                    opacity -= 2;
                    background.setAlpha(opacity);
                    setBackgroundDrawable(background);
                    if(opacity <= 40)
                        isIncrementing = true;
                }

                // The loop reposts itself even when shouldDisplayText is true. It ends only
                // through removeCallbacks.
                handler.postDelayed(this, 1);
            }
        };

        runnable.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the current runnable unless a fade has finished; a running pulse always
        // qualifies, since it stays at or under 255.
        if(handler != null && runnable != null && opacity <= 255) {
            handler.removeCallbacks(runnable);
            handler.post(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Nothing is posted while the view is detached, so the animation pauses where it is.
        if(handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }
}
