/*
 * Turns touches on a BookmarksFragment grid into selection gestures. The RecyclerView passes each
 * intercepted event to a GestureDetector, whose long-press and single-tap callbacks toggle item
 * selection. A long press can also start the bookmark action mode, after which single taps keep
 * toggling. Both gestures do nothing while the fragment's autoRefresh flag is set.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.activities.ModulesActivity;

public final class RecyclerGestureListener extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {

    public final BookmarksFragment holder;
    public final GestureDetector gestureDetector;

    public RecyclerGestureListener(BookmarksFragment holder) {
        this.holder = holder;
        // The detector is built from the grid's context, so holder.gridView must already exist
        // when this listener is constructed.
        gestureDetector = new GestureDetector(holder.gridView.getContext(), this);
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        BookmarksFragment frag = holder;
        View child = frag.gridView.findChildViewUnder(e.getX(), e.getY());
        // A press on empty space, away from any child, is ignored.
        if (child == null) return;

        boolean canSelect = !frag.autoRefresh;
        if (canSelect) {
            // Action mode starts only while hasLoaded is false and the host is a ModulesActivity.
            // The pressed item is toggled either way.
            if (!frag.hasLoaded) {
                FragmentActivity act = frag.getActivity();
                if (act != null && act instanceof ModulesActivity)
                    frag.gridView.startActionMode(new BookmarkActionCallback(frag));
            }
        }
        if (canSelect) {
            int position = frag.gridView.getChildAdapterPosition(child);
            frag.adapter.toggleSelection(position);
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        BookmarksFragment frag = holder;
        View child = frag.gridView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) return false;

        // A single tap toggles an item only when hasLoaded is true, and it reports the tap as
        // handled whenever it lands on a child.
        if (!frag.autoRefresh && frag.hasLoaded) {
            int position = frag.gridView.getChildAdapterPosition(child);
            frag.adapter.toggleSelection(position);
        }
        return true;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false lets the RecyclerView and its children go on handling each event, while
        // the detector only watches them.
        return false;
    }

    @Override
    public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
