/*
 * Shows text cut to a chosen number of lines, followed by a small, opposite-aligned, clickable
 * "Read more" line that reveals the whole text. Callers use setText(text, truncateAfter), which
 * stores the full text and caps the line count. onLayout then finds where the last allowed line
 * ends and swaps in a shortened copy plus the link. Clicking the link calls setText again with no
 * limit, which lifts the cap.
 */
package fensator.library.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.support.ColorClickableSpan;

import net.ixrivan.vetanatomy.R;

public class TruncatingTextView extends AppCompatTextView{
    private final String MORE_STRING = "Read more";
    private final String ELLIPSIS = "";
    /**
     * Integer.MAX_VALUE turns off both truncation and the max-line cap.
     */
    private int mTruncateAfter = Integer.MAX_VALUE;
    private CharSequence mFullText = null;

    private SpannableStringBuilder mTruncatedTextBuilder = new SpannableStringBuilder();
    private final RelativeSizeSpan mViewMoreTextSizeSpan = new RelativeSizeSpan(0.75f);
    private final AlignmentSpan mViewMoreTextAlignOppositeSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
    private final ColorClickableSpan mViewMoreTextClickableSpan = new ColorClickableSpan(getResources(), R.color.structure_hierarchy_item_color,
            R.color.structure_hierarchy_pressed_item_color, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setText(mFullText, Integer.MAX_VALUE);
        }
    });

    public TruncatingTextView(Context context){
        super(context, null);
    }

    public TruncatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TruncatingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (getLayout() == null || getLayout().getLineCount() <= mTruncateAfter)
            return;

        if (mFullText == null)
            return;

        // Character offset where the last allowed line ends, minus room for the ellipsis; with
        // truncateAfter 3 this is the visible end of line index 2, so the kept text fills three
        // lines.
        final int avail = getLayout().getLineVisibleEnd(mTruncateAfter - 1) - ELLIPSIS.length();

        if(mFullText.length() <= avail)
            return;

        mTruncatedTextBuilder.clear();
        // The line separator puts the link on its own line, which the extra max line set in
        // setText leaves room for.
        mTruncatedTextBuilder.append(mFullText.subSequence(0, avail)).append(ELLIPSIS).append(System.getProperty("line.separator"));
        int pos = mTruncatedTextBuilder.length();

        mTruncatedTextBuilder.append(MORE_STRING);
        mTruncatedTextBuilder.setSpan(mViewMoreTextSizeSpan, pos, mTruncatedTextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTruncatedTextBuilder.setSpan(mViewMoreTextAlignOppositeSpan, pos, mTruncatedTextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTruncatedTextBuilder.setSpan(mViewMoreTextClickableSpan, pos, mTruncatedTextBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(mTruncatedTextBuilder);
    }


    public void setText(CharSequence text, int truncateAfter) {
        mFullText = text;
        // A limit of zero or less becomes 1. The cap is one more than the limit to fit the link
        // line, so 3 gives setMaxLines(4).
        truncateAfter = Math.max(1, truncateAfter);
        if(mTruncateAfter != truncateAfter){
            mTruncateAfter = truncateAfter;
            setMaxLines(truncateAfter != Integer.MAX_VALUE ? truncateAfter + 1: Integer.MAX_VALUE);
        }
        setText(mFullText);
    }
}
