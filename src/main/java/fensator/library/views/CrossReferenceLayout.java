/*
 * Shows up to three cross-reference entries, each a title with an image, as a row or a column
 * centred in the space it is given. setCurrentSeries stores the module and series identity, then
 * fills each entry through updateCrossReferenceViews, which loads the entry's image from the
 * module's files and hides entries without a title; setCurrentLines hands a path to each image
 * view. onMeasure counts the visible entries and gives each an equal share of the space, storing
 * the count and per-entry size in fields that onLayout reads to place entries end to end, so a
 * measure pass must come before layout.
 */
package fensator.library.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.ModuleFiles;

import fensator.library.application.FensaTorApplication;
import fensator.library.exceptions.DataAccessException;
import fensator.library.exceptions.MissingExternalStorageException;

import net.ixrivan.vetanatomy.R;

public class CrossReferenceLayout extends ViewGroup {

    /**
     * HORIZONTAL by default; setOrientation changes it without requesting a layout, so a new value
     * takes effect on the next measure and layout pass.
     */
    protected int mOrientation = CrossReferenceLayout.HORIZONTAL;
    protected Integer mModuleId = null;
    protected String mModuleCode = null;
    /**
     * Null until setCurrentSeries runs; getCurrentSeriesId returns it.
     */
    protected Integer mCurrentSeriesId = null;
    /**
     * Series sort order used to build each entry's image file prefix: 4 gives "crossref-4-",
     * followed by the entry number.
     */
    protected int mCurrentSeriesSortOrder = 0;

    protected String mCrossRef1Title = null;
    protected String mCrossRef2Title = null;
    protected String mCrossRef3Title = null;

    protected View mCrossRef1Layout = null;
    protected View mCrossRef2Layout = null;
    protected View mCrossRef3Layout = null;

    protected TextView mCrossRef1TitleView = null;
    protected TextView mCrossRef2TitleView = null;
    protected TextView mCrossRef3TitleView = null;

    protected CrossReferenceImageView mCrossRef1ImgView = null;
    protected CrossReferenceImageView mCrossRef2ImgView = null;
    protected CrossReferenceImageView mCrossRef3ImgView = null;

    /**
     * Written by onMeasure and read by onLayout; onMeasure updates the visible count only while
     * this layout is not GONE.
     */
    protected int mVisibleChildCount = 0;
    protected int mMaxChildWidth = 0;
    protected int mMaxChildHeight = 0;

    /**
     * Read at click time by the per-entry click handlers, so it may be set before or after
     * setCurrentSeries.
     */
    protected OnClickCrossRefListener mOnClickCrossRefListener = null;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnClickCrossRefListener {
        /**
         * within_series_sort_order is the nonzero sort order that setCurrentSeries passed for the
         * clicked entry.
         */
        void onClickCrossRef(View view, int within_series_sort_order);
    }


    /*
     *
     * CONSTRUCTOR
     *
     */
    public CrossReferenceLayout(Context context) {
        this(context, null);
    }


    public CrossReferenceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create a new CrossReferenceLayout holding three hidden cross reference views.
     *
     * @param context  the context
     * @param attrs    the attributes of the XML tag that is inflating the view.
     * @param defStyle theattribute in the current theme that contains a reference to a style
     *                 resource that supplies default values for the view. Can be 0 to not look
     *                 for defaults.
     */
    public CrossReferenceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Each entry is inflated without attaching and then added, so the three entries become
        // children 0, 1 and 2 in this order; each starts GONE and shows only once
        // updateCrossReferenceViews gets a title for it.
        mCrossRef1Layout = inflater.inflate(R.layout.cross_reference_view, this, false);
        mCrossRef1TitleView = (TextView) mCrossRef1Layout.findViewById(R.id.cross_ref_title);
        mCrossRef1ImgView = (CrossReferenceImageView) mCrossRef1Layout.findViewById(R.id.cross_ref_img);
        mCrossRef1ImgView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        mCrossRef1Layout.setVisibility(GONE);
        addView(mCrossRef1Layout);

        mCrossRef2Layout = inflater.inflate(R.layout.cross_reference_view, this, false);
        mCrossRef2TitleView = (TextView) mCrossRef2Layout.findViewById(R.id.cross_ref_title);
        mCrossRef2ImgView = (CrossReferenceImageView) mCrossRef2Layout.findViewById(R.id.cross_ref_img);
        mCrossRef2ImgView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        mCrossRef2Layout.setVisibility(GONE);
        addView(mCrossRef2Layout);

        mCrossRef3Layout = inflater.inflate(R.layout.cross_reference_view, this, false);
        mCrossRef3TitleView = (TextView) mCrossRef3Layout.findViewById(R.id.cross_ref_title);
        mCrossRef3ImgView = (CrossReferenceImageView) mCrossRef3Layout.findViewById(R.id.cross_ref_img);
        mCrossRef3ImgView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        mCrossRef3Layout.setVisibility(GONE);
        addView(mCrossRef3Layout);
    }


    public Integer getCurrentSeriesId() {
        return mCurrentSeriesId;
    }


    public int getOrientation() {
        return this.mOrientation;
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // We do not support margins
        if (this.getVisibility() == View.GONE) {
            // A GONE layout places nothing, leaving the children where the last layout put them.
            return;
        }

        int startHorizontal = 0;
        int startVertical = 0;

        final int width = right - left;
        final int height = bottom - top;

        TypedValue actionBarSize = new TypedValue();
        int actionBarHeight = 0;
        // The theme's action bar size in pixels, or 0 when the attribute does not resolve; only
        // the vertical case uses it.
        if (FensaTorApplication.instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics());

        int childWidth = width;
        int childHeight = height;
        if (this.getOrientation() == CrossReferenceLayout.VERTICAL) {
            childHeight = this.mMaxChildHeight;
            // Centres the column using the height plus the action bar height: height 900, action
            // bar 100 and three entries of 300 give (900 + 100 - 900) * 0.5 = 50. The subtraction
            // is done in int arithmetic before floor, and the cast drops any half pixel.
            startVertical = (int) (Math.floor(height + actionBarHeight - childHeight * this.mVisibleChildCount) * 0.5);

        } else {
            childWidth = this.mMaxChildWidth;
            // Centres the row: width 1000 and two entries of 450 give (1000 - 900) * 0.5 = 50 as
            // the left edge of the first entry.
            startHorizontal = (int) (Math.floor(width - childWidth * this.mVisibleChildCount) * 0.5);
        }

        int child_left = startHorizontal;
        int child_top = startVertical;
        int child_right = startHorizontal + childWidth;
        int child_bottom = startVertical + childHeight;
        // GONE children take no slot, so the visible entries sit end to end with no gap between
        // them.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            if (i == 0 && this.getOrientation() == CrossReferenceLayout.VERTICAL) {
                child.layout(child_left, child_top, child_right, child_bottom);
            } else {
                child.layout(child_left, child_top, child_right, child_bottom);
            }

            if (this.getOrientation() == CrossReferenceLayout.VERTICAL) {
                child_top += childHeight;
                child_bottom += childHeight;
            } else {
                child_left += childWidth;
                child_right += childWidth;
            }

        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are used; their modes are ignored.
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;

        // Reinitialize the max child width and height
        this.mMaxChildWidth = 0;
        this.mMaxChildHeight = 0;

        TypedValue actionBarSize = new TypedValue();
        int actionBarHeight = 0;
        if (FensaTorApplication.instance.getTheme().resolveAttribute(android.R.attr.actionBarSize, actionBarSize, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics());

        // Measure Child
        View child;
        View first_visible_child = null;
        // When this layout is GONE nothing is measured and its measured size stays 0 by 0.
        if (this.getVisibility() != View.GONE) {
            int visible_child_count = 0;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = getChildAt(i);
                if (child.getVisibility() == View.GONE)
                    continue;
                else
                    visible_child_count++;

                if (first_visible_child == null)
                    first_visible_child = child;
            }
            // Saved for onLayout, which multiplies it by the per-entry size to centre the entries.
            this.mVisibleChildCount = visible_child_count;

            // Do not reserve space for titles.
            if (visible_child_count > 0) {
                int width = 0;
                int height = 0;
                if (this.getOrientation() == CrossReferenceLayout.VERTICAL) {
                    // In a column every entry gets the width of the first visible entry measured
                    // with a one-space title, so long titles do not widen the column; the real
                    // text is put back after measuring.
                    TextView sample_title = (TextView) first_visible_child.findViewById(R.id.cross_ref_title);
                    CharSequence sample_title_text = sample_title.getText();
                    sample_title.setText(" ");
                    // Each entry gets an equal share of the height left after the action bar, by
                    // integer division: (1000 - 100) / 3 gives 300.
                    height = (int) Math.floor((heightSpecSize - actionBarHeight) / visible_child_count);
                    final int wrapMeasureSpec = MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.AT_MOST);
                    final int sampleHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                    measureChild(first_visible_child, wrapMeasureSpec, sampleHeightMeasureSpec);
                    width = first_visible_child.getMeasuredWidth();
                    this.mMaxChildWidth = width;
                    this.mMaxChildHeight = height;
                    sample_title.setText(sample_title_text);
                } else {
                    // In a row each entry gets an equal share of the width, e.g. 1000 / 3 gives
                    // 333, and the full height.
                    width = (int) Math.floor(widthSpecSize / visible_child_count);
                    height = heightSpecSize;
                    this.mMaxChildWidth = width;
                    this.mMaxChildHeight = height;
                }

                for (int i = 0; i < childCount; i++) {
                    child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        // Each visible entry is measured to exactly the chosen size; the totals
                        // add up along the stacking axis and take the largest across it, so three
                        // 333 by 500 entries in a row give 999 by 500.
                        int wrapMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        int heightMeasureSpec1 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                        measureChild(child, wrapMeasureSpec, heightMeasureSpec1);
                        int childWidth = child.getMeasuredWidth();
                        int childHeight = child.getMeasuredHeight();

                        if (this.getOrientation() == CrossReferenceLayout.VERTICAL) {
                            maxWidth = Math.max(maxWidth, childWidth);
                            maxHeight += childHeight;
                        } else {
                            maxWidth += childWidth;
                            maxHeight = Math.max(maxHeight, childHeight);
                        }
                    }
                }
            }
        }
        // 0 by 0 when no entry is visible or the layout is GONE.
        setMeasuredDimension(maxWidth, maxHeight);
    }


    /**
     * The paths go to entries 1, 2 and 3 in argument order, whether or not each entry is shown.
     */
    public void setCurrentLines(Path CURRENT_CR_L1, Path CURRENT_CR_L2, Path CURRENT_CR_L3) {
        mCrossRef1ImgView.setCrossReferenceLine(CURRENT_CR_L1);
        mCrossRef2ImgView.setCrossReferenceLine(CURRENT_CR_L2);
        mCrossRef3ImgView.setCrossReferenceLine(CURRENT_CR_L3);
    }


    /**
     * context_id becomes the current series id and sort_order the image file prefix; sort_order1
     * to sort_order3 are the values reported when the matching entry is clicked, and 0 gives that
     * entry no new click handler.
     */
    public void setCurrentSeries(int moduleId, String moduleCode, int context_id, int sort_order, String cr_title1, String cr_title2, String cr_title3, final int sort_order1, final int sort_order2, final int sort_order3, boolean forceInvisible) {
        // The module and series fields are stored before the entries are updated, because
        // updateCrossReferenceViews reads them to find each image.
        mModuleId = moduleId;
        mModuleCode = moduleCode;
        mCurrentSeriesId = context_id;
        mCurrentSeriesSortOrder = sort_order;

        mCrossRef1Title = cr_title1;
        mCrossRef2Title = cr_title2;
        mCrossRef3Title = cr_title3;

        // hide the whole layout when there is no cross reference title at all
        if (mCrossRef1Title == null && mCrossRef2Title == null && mCrossRef3Title == null) {
            // The entries keep their previous content and visibility; only the container is
            // hidden.
            setVisibility(GONE);

        } else {
            updateCrossReferenceViews(1, mCrossRef1Title, mCrossRef1Layout, mCrossRef1TitleView, mCrossRef1ImgView, sort_order1);

            updateCrossReferenceViews(2, mCrossRef2Title, mCrossRef2Layout, mCrossRef2TitleView, mCrossRef2ImgView, sort_order2);
            updateCrossReferenceViews(3, mCrossRef3Title, mCrossRef3Layout, mCrossRef3TitleView, mCrossRef3ImgView, sort_order3);
            // With forceInvisible set the container keeps the visibility it already has, so a
            // hidden layout stays hidden while its entries are refreshed.
            if (!forceInvisible) {
                setVisibility(VISIBLE);
            }
        }
    }


    public void setOnClickCrossRefListener(OnClickCrossRefListener onClickCrossRefListener) {
        this.mOnClickCrossRefListener = onClickCrossRefListener;
    }


    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }


    /**
     * With a title, sets the text, loads image number current_cr_no for the current series, sets
     * the click handler and tag, and shows the entry; with a null title, only hides the entry and
     * leaves its old content.
     */
    public void updateCrossReferenceViews(final int current_cr_no, final String cr_title, View crossRefLayout, TextView crossRefTitle, final ImageView crossRefImage, final int sort_order) {
        if (cr_title != null) {
            crossRefTitle.setText(cr_title);
            Drawable dr = crossRefImage.getDrawable();
            Bitmap cross_reference_img_bmp = null;
            try {
                // The bitmap now shown is passed to ModuleFiles.decodeImage, or null when the
                // drawable is not a BitmapDrawable; the name parts are the prefix, such as
                // "crossref-4-", the entry number and ".jpg".
                cross_reference_img_bmp = ModuleFiles.decodeImage(dr instanceof BitmapDrawable ? ((BitmapDrawable) dr).getBitmap() : null, mModuleId, mModuleCode, "", "crossref-" + this.mCurrentSeriesSortOrder + "-", current_cr_no, ".jpg", 0, 0);
            } catch (DataAccessException | MissingExternalStorageException e) {
                // the image is left empty when it cannot be loaded
            }

            // When loading failed the bitmap is still null, so the image view is cleared instead
            // of keeping the previous series' image.
            crossRefImage.setImageBitmap(cross_reference_img_bmp);
            // With sort order 0 no handler is set here, so a handler set by an earlier call
            // remains on the entry.
            if (sort_order != 0) {
                crossRefLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickCrossRefListener != null)
                            mOnClickCrossRefListener.onClickCrossRef(v, sort_order);
                    }
                });
            }

            // The tag holds the sort order as an Integer, 0 included.
            crossRefLayout.setTag(sort_order);
            crossRefLayout.setClickable(false);
            crossRefLayout.setVisibility(VISIBLE);

        } else {
            crossRefLayout.setVisibility(GONE);
        }
    }
}
