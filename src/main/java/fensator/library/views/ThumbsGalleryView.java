/*
 * Lays out a horizontal strip of square thumbnails taken from a ListAdapter and turns touches on
 * it into item-click callbacks. On a rebuild, onLayout recycles the old children, samples adapter
 * indices evenly so the strip fills the width, and centers the result. getSelectedIndex maps an x
 * position to an adapter index along the span between the first and last child centers, and
 * getCursorPosition maps an index back to x. dispatchTouchEvent drives the callbacks, and
 * mIsScrolling links its move, up and cancel handling. setAdapter and reset set mMustAddContent,
 * which makes the next onLayout rebuild the strip.
 */
package fensator.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.LinkedList;
import java.util.Queue;

import net.ixrivan.vetanatomy.R;

public class ThumbsGalleryView extends AdapterView<ListAdapter> {

    protected ListAdapter mAdapter;
    /**
     * Children removed during a rebuild wait here and go back to the adapter as convertView.
     */
    protected Queue<View> mRemovedViewQueue = new LinkedList<View>();
    protected OnItemClickListener mOnItemClicked;
    protected OnUpdateListener mOnUpdateListener = null;
    protected OnLayoutListener mOnLayoutListener = null;
    /**
     * Scratch buffers reused by isEventWithinView, so a hit test allocates nothing.
     */
    protected Rect mRect = new Rect();
    protected int mPosition[] = new int[2];
  
    /**
     * Set by a drag in the non-updating mode; while it is true, ACTION_UP reports no tap.
     */
    protected boolean mIsScrolling = false;
    /**
     * When true, the next onLayout drops all children and rebuilds; it is cleared only once a
     * non-empty adapter is laid out.
     */
    protected boolean mMustAddContent = true;
    /**
     * Selects the drag mode: true reports each move over a child as a click plus an update, false
     * reports moves with a null view and marks a scroll.
     */
    protected boolean shouldUpdateOnScroll = false;

    public ThumbsGalleryView(final Context context, final AttributeSet attrs) {
    	super(context, attrs);
    }

    @SuppressWarnings("deprecation")
	public void addAndMeasureChild(View child, int viewPos, int position, int parentWidth, int parentHeight) {
        LayoutParams params = child.getLayoutParams();
        if(params == null) {
            params = new LayoutParams(parentWidth, parentHeight);
        } else {
            params.width = parentWidth;
            params.height = parentHeight;
        }

        child.setTag(R.id.TAG_THUMB_REAL_INDEX, position);
        
        this.addViewInLayout(child, viewPos, params, true);
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The superclass sees the event first so children still get it; its result is returned
    	// only for actions other than down, move, up and cancel.
    	boolean ret = super.dispatchTouchEvent(ev);
        
        switch(ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
        	if (shouldUpdateOnScroll) {
            	if (mOnItemClicked != null) {
                    for(int i = 0; i < this.getChildCount(); ++i) {
                        View targetView = this.getChildAt(i);
                        // The reported index comes from the x position, not from the hit child's
                        // tag.
                        if (isEventWithinView(ev, targetView)) {
                        	int position = getSelectedIndex(ev.getX());
                            mOnItemClicked.onItemClick(this, targetView, position, mAdapter.getItemId(position));
                            if (mOnUpdateListener != null) {
                            	mOnUpdateListener.onUpdated();
                            }
                            return true;
                        }
                	}
                }
        	} else {
        		if (mOnItemClicked != null) {
        			// In this mode every move counts as scrolling, which suppresses the tap on
        			// ACTION_UP and makes the later stop notify OnUpdateListener.
        			mIsScrolling = true;
        			int position = getSelectedIndex(ev.getX());
        			mOnItemClicked.onItemClick(this, null, position, mAdapter.getItemId(position));      	  
                }
        	}
            break;
        case MotionEvent.ACTION_CANCEL:
        	signalStopScrolling();
        	break;
        case MotionEvent.ACTION_UP:
        	if (!mIsScrolling) {
        		if (mOnItemClicked != null) {
                    for(int i = 0; i < this.getChildCount(); ++i) {
                        View targetView = this.getChildAt(i);
                        if (isEventWithinView(ev, targetView)) {
                        	// A tap reports the child's stored index, or 0 without a tag; in
                        	// update-on-scroll mode the x position overrides it.
                        	Integer position = (Integer) targetView.getTag(R.id.TAG_THUMB_REAL_INDEX);
                        	if (position == null) {
                        		position = 0;
                        	}
                        	if (shouldUpdateOnScroll) {
                        		position = getSelectedIndex(ev.getX());
                        	}
                            mOnItemClicked.onItemClick(this, targetView, position, mAdapter.getItemId(position));
                            if (mOnUpdateListener != null) {
                            	mOnUpdateListener.onUpdated();
                            }
                            return true;
                        }
                	}
                }
        	}
        	// Reached after a drag or when no child was hit; it clears the scroll flag.
        	signalStopScrolling();
        	break;
        default:
        	return ret;
        }
        
        return true;
    }

	/**
	 * Inverse of getSelectedIndex. With the first child at 0, width 100, and the last right edge
	 * at 500, the span is 50..450 (400 px); for 21 items, index 10 gives 10 / (20 / 400) + 50 =
	 * 250. Returns -1 with no children.
	 */
	public float getCursorPosition(int position) {
		// centers of the first and last thumbnails bound the cursor range
		View firstView = getChildAt(0);
		if (firstView == null) {
			return -1;
		}
		float center = Math.round(firstView.getWidth() * 0.5f);
		int firstViewCenter = (int) (firstView.getLeft() + center);
		
		View lastView = getChildAt(getChildCount()-1);
		int lastViewCenter = (int) (lastView.getRight() - center);
		int galleryViewSize = lastViewCenter - firstViewCenter;
		
		float x = (float)position / ((float)(mAdapter.getCount()-1f) / (float)galleryViewSize);
		float result = x + firstViewCenter;
		return result;
	}
    
    /**
     * Uses the same span, read the other way and clamped to 0..count-1: with span 50..450 and 21
     * items, x 250 gives round(20 * 200 / 400) = 10, and x 0 gives -3, clamped to 0.
     */
    public int getSelectedIndex(float position) {
    	// centers of the first and last thumbnails bound the selectable range
		View firstView = getChildAt(0);
		if (firstView == null) {
			return 0;
		}
		float center = Math.round(firstView.getWidth() * 0.5f);
		int firstViewCenter = (int) (firstView.getLeft() + center);
		
		View lastView = getChildAt(getChildCount()-1);
		int lastViewCenter = (int) (lastView.getRight() - center);
		int galleryViewSize = lastViewCenter - firstViewCenter;
		
		int max = mAdapter.getCount()-1;
		int index = Math.round(max * (position - firstViewCenter) / (float)galleryViewSize);
    	return Math.max(0, Math.min(max, index));
    }

	public boolean isEventWithinView(MotionEvent event, View targetView) {
        // Both the view location and the event use screen coordinates, so the test holds wherever
        // this view sits in its parent.
        targetView.getLocationOnScreen(mPosition);
        
        int left = mPosition[0];
        int right = left + targetView.getWidth();
        int top = mPosition[1];
        int bottom = top + targetView.getHeight();
        
        mRect.set(left, top, right, bottom);

        return mRect.contains((int)event.getRawX(), (int)event.getRawY());
	}

    public boolean isScrolling() {
    	return mIsScrolling;
    }
    
    @Override
    public synchronized void onLayout(final boolean didSizeChanged, final int left, final int top, final int right, final int bottom) {

    	super.onLayout(didSizeChanged, left, top, right, bottom);
    	
    	// Without a size change or reset, a layout pass keeps the current children.
    	if(didSizeChanged || this.mMustAddContent) {
            if(this.mAdapter != null && this.mAdapter.getCount() != 0) {
            	this.mMustAddContent = false;

            	final int adapterCount = this.mAdapter.getCount();
            	
	            // remove children
	            View view = this.getChildAt(0);
	            while(view != null) {
	            	// Removed views beyond the adapter's count are dropped, not queued.
	            	if(this.mRemovedViewQueue.size() < adapterCount) { 
	            		this.mRemovedViewQueue.offer(view);
	            	}
	            	this.removeViewInLayout(view);
	            	view = this.getChildAt(0);
	            }
	
	            final int parentWidth = this.getWidth();
	            final int parentHeight = this.getHeight();
	            
	            int widthRemaining = parentWidth;
	            
	            // display the views on screen
	            float x = 0;
	            // A thumbnail is as wide as the view is high. Width 500, height 100 and 21 items
	            // give 5 per screen and step 20 / 4 = 5, picking 0, 5, 10, 15, 20; with 5 items or
	            // fewer the step is 1.
	            int itemsPerScreen = (int)Math.floor((float)parentWidth / (float)parentHeight);
	            float step = (adapterCount > itemsPerScreen ? ((float)adapterCount - 1f) / ((float)itemsPerScreen - 1f) : 1f);
	            
	            View nextView;
	            // poll returns null once the queue is empty, so the adapter inflates a fresh view.
	            while(widthRemaining > 0 && Math.round(x) < adapterCount) {
	            	int index = Math.round(x);
                    nextView = this.mAdapter.getView(index, mRemovedViewQueue.poll(), this);
                    this.addAndMeasureChild(nextView, -1, index, parentHeight, parentHeight);
                    final int w = nextView.getMeasuredWidth();
                    widthRemaining -= w;
            		x += step;
	            }
	
	            int offset = 0;
	            // Leftover width is split to center the strip: three 100 px items in 500 px leave
	            // 200, so the first starts at 100.
	            if(widthRemaining > 0) {
	            	offset = widthRemaining / 2;
	            }

	        	int viewPos = 0;
	            // re-arrange the views so that they appear in the center of the gallery
	            view = this.getChildAt(viewPos);
	            while(view != null) {
	            	final int w = view.getMeasuredWidth();
	            	final int h = view.getMeasuredHeight();
	            	view.layout(offset, 0, offset + w, h);
	            	offset += w;
	            	++viewPos;
	            	view = this.getChildAt(viewPos);
	            }
	            
	            // Fires after children have final positions, so getCursorPosition already works
	            // here.
	            if (mOnLayoutListener != null) {
	            	mOnLayoutListener.onGalleryLayout();
	            }
	        }
        }
    }

    /**
     * Drops children without queuing them for reuse and forces the next layout to rebuild.
     */
    public synchronized void reset() {
    	this.mMustAddContent = true;
    	this.removeAllViewsInLayout();
    	this.requestLayout();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClicked = l;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        throw new UnsupportedOperationException();
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
    	mOnLayoutListener = listener;
    }
    
    public void setOnUpdateListener(OnUpdateListener listener) {
    	mOnUpdateListener = listener;
    }

    public void setShouldUpdateOnScroll(boolean shouldUpdateOnScroll) {
		this.shouldUpdateOnScroll  = shouldUpdateOnScroll;
	}
    
    public void signalStopScrolling() {
    	// Notifies only on a change from true to false, so repeated ups or cancels give one
    	// update.
    	if (mIsScrolling) {
    		mIsScrolling = false;
    		if (mOnUpdateListener != null) {
    			mOnUpdateListener.onUpdated();
    		}
    	}
    }
    
    /**
     * onChanged only requests layout, so with the size unchanged only onInvalidated, through
     * reset, rebuilds the thumbnails.
     */
    protected DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };
    
	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The new adapter must be non-null; the old one is unregistered so its changes stop
		// reaching this view.
		if(this.mAdapter != null) {
            this.mAdapter.unregisterDataSetObserver(this.mDataObserver);
        }
        
        this.mAdapter = adapter;
        this.mAdapter.registerDataSetObserver(this.mDataObserver);
        
        this.reset();
	}
	
	@Override
	public View getSelectedView() {
		return null;
	}
	
	@Override
	public void setSelection(int position) {
		
	}
	
	/**
	 * Interface definition for a callback to be invoked just after the gallery
	 * has been layout.
	 */
	public interface OnLayoutListener {
		public void onGalleryLayout();
	}

	public interface OnUpdateListener {
		public void onUpdated();
	}

}
