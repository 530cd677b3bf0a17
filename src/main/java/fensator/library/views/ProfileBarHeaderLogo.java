/*
 * An image view that, when both dimensions are measured as EXACTLY, replaces the height with half
 * the width. For example, a width of 300 gives a height of 150. In every other case it measures
 * like a normal AppCompatImageView.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ProfileBarHeaderLogo extends AppCompatImageView {

    public ProfileBarHeaderLogo(Context context) {
        super(context, null);
    }

    public ProfileBarHeaderLogo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileBarHeaderLogo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY &&
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                // Math.round rounds odd widths upward, so a width of 301 gives a height of 151.
                final int ideal = Math.round(width * 0.5f);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(ideal, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
