package fensator.library.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text of a slice label. ellipsize fits the text in a width and height in at most maxLines,
 * ending with an ellipsis when it does not fit.
 */
public class LabelTextView extends AppCompatTextView {
    public LabelTextView(Context context) {
        super(context);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void ellipsize(int width, int height, int maxLines) {
        int lineHeight = Math.max(getLineHeight(), 1);
        int lines = Math.max(1, Math.min(maxLines, height / lineHeight));
        setMaxWidth(width);
        setMaxLines(lines);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
