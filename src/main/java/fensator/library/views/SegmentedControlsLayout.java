/*
 * Lays out one to six text segments as a segmented control: one row for up to three entries, two
 * rows for four to six. Six child views are created once in initSegmentedLayout.
 * setSegmentedControlsInfo binds the caller's list of SegmentedControlInfo to them by index and
 * requests a new layout. onMeasure picks one or two line heights from the entry count, and
 * onLayout places the segments, tags each with a LEFT, CENTER or RIGHT drawable state and hides
 * the spare ones. A tap reaches setSelectedControl through the segment's click listener, which
 * marks that index selected and passes the entry's data to its select listener.
 */
package fensator.library.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import net.ixrivan.vetanatomy.R;

public class SegmentedControlsLayout extends ViewGroup {
    /**
     * Height of one row of segments, 32dp in pixels; onMeasure gives it to every child and doubles
     * it for the layout when there are two rows.
     */
    protected final int mSegmentedControlLineHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
    /**
     * A 12dp text size converted to pixels and applied with COMPLEX_UNIT_PX, so it follows screen
     * density but not the user's font scale.
     */
    protected final float mSegmentedControlTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    /**
     * Entries from setSegmentedControlsInfo, held as the caller's own list; its size drives
     * measuring, layout and visibility, and entry i describes child view i.
     */
    protected List<SegmentedControlInfo> mSegmentedControlsInfo;
    /**
     * The six children in creation order; view i is always the one bound to entry i and laid out
     * in slot i.
     */
    protected List<SegmentedControlView> mSegmentedControlsViews;
    /**
     * Index of the selected segment, set by setSelectedControl and reset to 0 when new entries
     * arrive.
     */
    protected int mCurrentlySelectedControlPos;

    public SegmentedControlsLayout(Context context) {
        this(context, null);
    }

    public SegmentedControlsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedControlsLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Starting with an empty list means onMeasure and onLayout see zero entries, which hides
        // every segment until setSegmentedControlsInfo is called.
        mSegmentedControlsInfo = new ArrayList<SegmentedControlInfo>();
        mCurrentlySelectedControlPos = 0;

        initSegmentedLayout(context);
    }

    /**
     * Builds all six child views up front. Later calls to setSegmentedControlsInfo only change
     * their text, enabled state, touch listener and visibility, never add or remove children.
     */
    public void initSegmentedLayout(Context context) {
        mSegmentedControlsViews = new ArrayList<SegmentedControlView>(6);
        // 8dp in pixels: it is the layout's own left and right padding and each child's vertical
        // padding, and twice it is each child's horizontal padding.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        setPadding(padding, 0, padding, 0);
        SegmentedControlView segmentedControlView;

        for(int i=0; i < 6; i++) {
            // Copied into a final local so each click listener keeps its own index.
            final int pos = i;
            segmentedControlView = new SegmentedControlView(context);
            segmentedControlView.setText("");
            segmentedControlView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSegmentedControlTextSize);
            // onMeasure never reads these parameters; it gives every child exact sizes of its own.
            segmentedControlView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            segmentedControlView.setPadding(2 * padding, padding, 2 * padding, padding);
            segmentedControlView.setGravity(Gravity.CENTER);
            // A single line with an end ellipsis, so a long label is cut short rather than growing
            // taller than its row.
            segmentedControlView.setSingleLine();
            segmentedControlView.setEllipsize(TextUtils.TruncateAt.END);
            segmentedControlView.setBackgroundResource(R.drawable.segmented_backround_bg);
            segmentedControlView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reached through performClick in SegmentedControlView.onTouchEvent on
                    // ACTION_UP; passing true makes the entry's select listener fire.
                    setSelectedControl(pos, true);
                }
            });

            mSegmentedControlsViews.add(segmentedControlView);
            addView(segmentedControlView);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // Right edge of the content area in this view's coordinates, not a width: content runs
        // from paddingLeft to allowedWidth. For example, r - l = 300 with 16px padding on each
        // side gives allowedWidth 284 and a content width of 268.
        int allowedWidth = r - l - paddingRight;

        if(mSegmentedControlsInfo.size() == 1) {
            SegmentedControlView view = mSegmentedControlsViews.get(0);
            // A single entry fills the whole content area and gets the CENTER state.
            view.layout(paddingLeft, 0, allowedWidth, b - t);
            view.setState(SegmentedControlView.State.CENTER);
        } else if(mSegmentedControlsInfo.size() == 2) {
            // Half the content width, rounded; the second segment ends at allowedWidth, so it
            // absorbs any rounding. With 268px this is 134, giving segments from 16 to 150 and
            // from 150 to 284.
            int pos1 = Math.round((allowedWidth - paddingLeft) * 0.5f);

            SegmentedControlView view = mSegmentedControlsViews.get(0);
            view.layout(paddingLeft, 0, paddingLeft + pos1, b - t);
            view.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view1 = mSegmentedControlsViews.get(1);
            view1.layout(paddingLeft + pos1, 0, allowedWidth, b - t);
            view1.setState(SegmentedControlView.State.RIGHT);
        } else if(mSegmentedControlsInfo.size() == 3) {
            // A third of the content width, rounded; the last segment ends at allowedWidth to take
            // the remainder. With 268px, round(89.33) = 89, so the segments span 16 to 105, 105 to
            // 194 and 194 to 284, the last being 90 wide.
            int pos1 = Math.round( ((allowedWidth - paddingLeft) / 3.0f));

            SegmentedControlView view = mSegmentedControlsViews.get(0);
            view.layout(paddingLeft, 0, paddingLeft + pos1, b - t);
            view.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view1 = mSegmentedControlsViews.get(1);
            view1.layout(paddingLeft + pos1, 0, 2 * pos1 + paddingLeft, b - t);
            view1.setState(SegmentedControlView.State.CENTER);

            SegmentedControlView view2 = mSegmentedControlsViews.get(2);
            view2.layout(2 * pos1 + paddingLeft, 0, allowedWidth, b - t);
            view2.setState(SegmentedControlView.State.RIGHT);
        } else if(mSegmentedControlsInfo.size() == 4) {
            // Four entries form a two by two grid, each row split in half.
            int pos1 = Math.round((allowedWidth - paddingLeft) * 0.5f);
            // Row split at half the laid-out height; for four or more entries onMeasure made that
            // height two line heights.
            int pos2 = Math.round((b - t) * 0.5f);

            SegmentedControlView view = mSegmentedControlsViews.get(0);
            view.layout(paddingLeft, 0, paddingLeft + pos1, pos2);
            view.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view1 = mSegmentedControlsViews.get(1);
            view1.layout(paddingLeft + pos1, 0, allowedWidth, pos2);
            view1.setState(SegmentedControlView.State.RIGHT);

            SegmentedControlView view2 = mSegmentedControlsViews.get(2);
            view2.layout(paddingLeft, pos2, paddingLeft + pos1, b - t);
            view2.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view3 = mSegmentedControlsViews.get(3);
            view3.layout(paddingLeft + pos1, pos2, allowedWidth, b - t);
            view3.setState(SegmentedControlView.State.RIGHT);
        } else if(mSegmentedControlsInfo.size() == 5) {
            // Five entries put three segments on the top row and two halves on the bottom row,
            // each row keeping its LEFT to RIGHT state pattern.
            int pos1 = Math.round(((allowedWidth - paddingLeft) / 3.0f));
            int pos2 = Math.round((b - t) * 0.5f);

            SegmentedControlView view = mSegmentedControlsViews.get(0);
            view.layout(paddingLeft, 0, paddingLeft + pos1, pos2);
            view.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view1 = mSegmentedControlsViews.get(1);
            view1.layout(paddingLeft + pos1, 0, 2 * pos1 + paddingLeft, pos2);
            view1.setState(SegmentedControlView.State.CENTER);

            SegmentedControlView view2 = mSegmentedControlsViews.get(2);
            view2.layout(2 * pos1 + paddingLeft, 0, allowedWidth, pos2);
            view2.setState(SegmentedControlView.State.RIGHT);

            // The bottom row is split in half instead of thirds, since only two segments share it.
            int pos3 = Math.round((allowedWidth - paddingLeft) * 0.5f);

            SegmentedControlView view3 = mSegmentedControlsViews.get(3);
            view3.layout(paddingLeft, pos2, paddingLeft + pos3, b - t);
            view3.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view4 = mSegmentedControlsViews.get(4);
            view4.layout(paddingLeft + pos3, pos2, allowedWidth, b - t);
            view4.setState(SegmentedControlView.State.RIGHT);
        } else if(mSegmentedControlsInfo.size() == 6) {
            // Six entries make two rows of three, both rows using the same third width.
            int pos1 = Math.round(((allowedWidth - paddingLeft) / 3.0f));
            int pos2 = Math.round((b - t) * 0.5f);

            SegmentedControlView view = mSegmentedControlsViews.get(0);
            view.layout(paddingLeft, 0, paddingLeft + pos1, pos2);
            view.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view1 = mSegmentedControlsViews.get(1);
            view1.layout(paddingLeft + pos1, 0, 2 * pos1 + paddingLeft, pos2);
            view1.setState(SegmentedControlView.State.CENTER);

            SegmentedControlView view2 = mSegmentedControlsViews.get(2);
            view2.layout(2 * pos1 + paddingLeft, 0, allowedWidth, pos2);
            view2.setState(SegmentedControlView.State.RIGHT);

            SegmentedControlView view3 = mSegmentedControlsViews.get(3);
            view3.layout(paddingLeft, pos2, paddingLeft + pos1, b - t);
            view3.setState(SegmentedControlView.State.LEFT);

            SegmentedControlView view4 = mSegmentedControlsViews.get(4);
            view4.layout(paddingLeft + pos1, pos2, 2 * pos1 + paddingLeft, b - t);
            view4.setState(SegmentedControlView.State.CENTER);

            SegmentedControlView view5 = mSegmentedControlsViews.get(5);
            view5.layout(2 * pos1 + paddingLeft, pos2, allowedWidth, b - t);
            view5.setState(SegmentedControlView.State.RIGHT);
        }

        // Hide unused controls
        for(int i=0; i < mSegmentedControlsViews.size(); i++)
            if(i < mSegmentedControlsInfo.size())
                mSegmentedControlsViews.get(i).setVisibility(View.VISIBLE);
            else
                mSegmentedControlsViews.get(i).setVisibility(View.GONE);
    }

    @Override
    public void onMeasure(int wSpec, int hSpec) {
        // Width follows the parent's spec, but height ignores hSpec: zero to three entries get one
        // line height, any larger count gets two.
        int w = getDefaultSize(getSuggestedMinimumWidth(), wSpec);
        int h = mSegmentedControlsInfo.size() < 4 ? mSegmentedControlLineHeight : 2 * mSegmentedControlLineHeight;

        setMeasuredDimension(w, h);

        // From here h and w are reused for the children: each child is one line tall, and widths
        // are split from the width left after padding.
        h = mSegmentedControlLineHeight;
        w -= getPaddingLeft() + getPaddingRight();
        // w1 goes to children at indices 0 to 3 and w2 to indices 4 and 5, as the loop below
        // assigns them; counts outside 1 to 6 leave both at 0.
        int w1 = 0;
        int w2 = 0;

        if(mSegmentedControlsInfo.size() == 1)
            w1 = w;
        else if(mSegmentedControlsInfo.size() == 2)
            w1 = Math.round(0.5f * w);
        else if(mSegmentedControlsInfo.size() == 3)
            w1 = Math.round((float) w / 3);
        else if(mSegmentedControlsInfo.size() == 4) {
            w1 = Math.round(w * 0.5f);
            w2 = Math.round(w * 0.5f);
        } else if(mSegmentedControlsInfo.size() == 5) {
            w1 = Math.round((float) w / 3);
            w2 = Math.round(w * 0.5f);
        } else if(mSegmentedControlsInfo.size() == 6) {
            w1 = Math.round((float) w / 3);
            w2 = Math.round((float) w / 3);
        }

        // Every child, hidden or not, is measured with EXACTLY specs.
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++)
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(i < 4 ? w1 : w2, MeasureSpec.EXACTLY),
                                  MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Binds a new entry list to the six segments by index; only the first six entries are bound.
     * Null is treated as an empty list, which hides every segment.
     */
    public void setSegmentedControlsInfo(List<SegmentedControlInfo> info) {
        if(info == null)
            info = new ArrayList<SegmentedControlInfo>();

        // The list is kept, not copied, so the caller's later changes to it are seen by the next
        // measure, layout or selection.
        mSegmentedControlsInfo = info;
        SegmentedControlView view;

        for(int i=0; i < 6; i++) {
            view = mSegmentedControlsViews.get(i);
            // A missing entry or a null mText leaves the segment blank.
            if(i < mSegmentedControlsInfo.size() && mSegmentedControlsInfo.get(i).mText != null)
                view.setText(mSegmentedControlsInfo.get(i).mText);
            else
                view.setText("");
            // Each entry's enabled flag and touch listener go to its segment; unused segments are
            // reset.
            view.setEnabled(i >= mSegmentedControlsInfo.size() || mSegmentedControlsInfo.get(i).mIsEnabled);
            // On an enabled segment, a touch listener that returns true consumes the event before
            // SegmentedControlView.onTouchEvent runs, so the segment then shows no pressed state
            // and fires no click.
            view.setOnTouchListener(i < mSegmentedControlsInfo.size() ? mSegmentedControlsInfo.get(i).mOnTouchListener : null);
        }

        // Only the index is reset; the segments keep their selected look until setSelectedControl
        // next runs.
        mCurrentlySelectedControlPos = 0;
        // Another number of controls changes the height, the segment positions and which are
        // hidden, so the layout is measured and laid out again.
        requestLayout();
        invalidate();
   }

    /**
     * Selects segment newPos and, when isImportant is true, calls its entry's select listener with
     * the segment view and the entry's mData. A newPos at or past the entry count does nothing.
     * Taps pass true; other code can pass false to move the selection without firing the listener.
     */
    public void setSelectedControl(int newPos, boolean isImportant) {
        if(newPos < mSegmentedControlsInfo.size()) {
            if(mCurrentlySelectedControlPos != newPos)
                mCurrentlySelectedControlPos = newPos;

            // The listener runs before the selected states below change, so while it runs the
            // segments still show the previous selection.
            if(isImportant && mSegmentedControlsInfo.get(newPos).mOnSelectListener != null)
                mSegmentedControlsInfo.get(newPos).mOnSelectListener.onSelectSegmentedControl(mSegmentedControlsViews.get(newPos), mSegmentedControlsInfo.get(newPos).mData);

            // Visiting all six views leaves exactly the one at mCurrentlySelectedControlPos
            // selected and clears the rest, hidden ones included.
            for(int i=0; i < 6; i++)
                if(i != mCurrentlySelectedControlPos)
                    mSegmentedControlsViews.get(i).setSelected(false);
                else
                    mSegmentedControlsViews.get(i).setSelected(true);

            invalidate();
        }
    }

    /**
     * A segment label whose background receives three custom drawable states: its position in the
     * row, selected and pressed. These states are tracked in its own fields instead of View's
     * built-in flags.
     */
    public static class SegmentedControlView extends androidx.appcompat.widget.AppCompatTextView {
        /**
         * Position of a segment within its row; each constant carries the one-element state array
         * that onCreateDrawableState merges in.
         */
        public enum State {
            LEFT(new int[]{R.attr.segmented_control_left}),
            CENTER(new int[]{R.attr.segmented_control_center}),
            RIGHT(new int[]{R.attr.segmented_control_right});

            private final int[] mId;

            State(int[] id) {
                mId = id;
            }

            public int[] getValue() {
                return mId;
            }
        }

        protected State mState;
        protected int[] mSelectedResId;
        protected boolean mSelected;
        protected int[] mPressedResId;
        protected boolean mPressed;

        public SegmentedControlView(Context context) {
            super(context, null);

            // CENTER until onLayout calls setState with the real position.
            mState = State.CENTER;
            mSelectedResId = new int[]{R.attr.segmented_control_selected};
            mSelected = false;
            mPressedResId = new int[]{R.attr.segmented_control_pressed};
            mPressed = false;

            setTypeface(getTypeface(), Typeface.BOLD);
            setTextColor(ResourcesCompat.getColor(getResources(), R.color.viewer_slice_info_text, null));
        }

        @Override
        public int[] onCreateDrawableState(int extraSpace) {
            // Reserves slots for the three custom states: one position, selected and pressed.
            // mergeDrawableStates writes into spare slots of the returned array, so it needs this
            // room.
            extraSpace += 3;

            int[] drawableState = super.onCreateDrawableState(extraSpace);

            // If drawable state is built before the constructor body assigns mState, mState is
            // null here and CENTER is used.
            if (mState == null)
                mState = State.CENTER;

            mergeDrawableStates(drawableState, mState.getValue());

            if (mSelected)
                mergeDrawableStates(drawableState, mSelectedResId);

            if(mPressed)
                mergeDrawableStates(drawableState, mPressedResId);

            return drawableState;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();

            switch(action) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on ACTION_DOWN keeps this view receiving the rest of the
                    // gesture.
                    setPressed(true);
                    return true;
                case MotionEvent.ACTION_UP:
                    // A release fires the click listener wherever the finger is lifted, then falls
                    // through to clear the pressed state.
                    performClick();
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    setPressed(false);
                    return true;
                default:
                    // Moves and other actions get the normal TextView handling.
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public void setPressed(boolean newPressed) {
            // super is not called, so View's own pressed flag never changes; only mPressed does,
            // and the drawable state is rebuilt only on a real change.
            if(mPressed != newPressed) {
                mPressed = newPressed;
                refreshDrawableState();
            }
        }

        @Override
        public void setSelected(boolean newSelected) {
            // As with setPressed, View's own selected flag is left alone and the state is rebuilt
            // only when mSelected actually changes.
            if(mSelected != newSelected) {
                mSelected = newSelected;

                setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
                refreshDrawableState();
            }
        }

        public void setState(State newState) {
            // Ignoring null and unchanged values lets onLayout call this on every pass without
            // rebuilding the drawable state each time.
            if(newState != null && mState != newState) {
                mState = newState;

                refreshDrawableState();
            }
        }
    }

    public interface OnSelectSegmentedControl {
        /**
         * Called from setSelectedControl with the tapped segment view and the entry's mData.
         */
        public void onSelectSegmentedControl(View view, Object data);
    }

    /**
     * Describes one segment: its label, its select listener and data, an optional touch listener
     * and an enabled flag. The fields are public and read directly by the layout.
     */
    public static class SegmentedControlInfo {
        public SpannableString mText;
        public OnSelectSegmentedControl mOnSelectListener;
        public Object mData;
        public View.OnTouchListener mOnTouchListener;
        /**
         * Only the constructor taking isEnabled changes this; the others leave it true.
         */
        public boolean mIsEnabled = true;


        public void setmText(SpannableString mText) {
            this.mText = mText;
        }

        public SegmentedControlInfo(String text, OnSelectSegmentedControl onSelectListener, Object data, boolean isEnabled) {
            // A null String becomes an empty label.
            if(text == null)
                mText = new SpannableString("");
            else
                mText = new SpannableString(text);
            mOnSelectListener = onSelectListener;
            mData = data;
            this.mIsEnabled = isEnabled;

        }

        public SegmentedControlInfo(String text, OnSelectSegmentedControl onSelectListener, Object data) {
            if(text == null)
                mText = new SpannableString("");
            else
                mText = new SpannableString(text);
            mOnSelectListener = onSelectListener;
            mData = data;
        }

        public SegmentedControlInfo(SpannableString text, OnSelectSegmentedControl onSelectListener, Object data) {
            // The SpannableString is stored as given, null included; setSegmentedControlsInfo
            // shows a null mText as an empty label.
            mText = text;
            mOnSelectListener = onSelectListener;
            mData = data;
        }

        public SegmentedControlInfo(String text, OnSelectSegmentedControl onSelectListener, Object data, View.OnTouchListener onTouchListener) {
            mText = new SpannableString(text);
            mOnSelectListener = onSelectListener;
            mData = data;
            mOnTouchListener = onTouchListener;
        }

        public SegmentedControlInfo(SpannableString text, OnSelectSegmentedControl onSelectListener, Object data, View.OnTouchListener onTouchListener) {
            mText = text;
            mOnSelectListener = onSelectListener;
            mData = data;
            mOnTouchListener = onTouchListener;
        }
    }
}
