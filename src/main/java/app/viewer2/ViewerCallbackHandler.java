/*
 * Acts on the viewer activity in three ways: it opens a structure from a search suggestion row,
 * switches between full screen and the normal layout, and reacts to loaded bitmaps. Any mode other
 * than 8 hides the header, controls, label view, cross reference panel and right drawer. Mode 8
 * shows the controls and cross reference panel again and reopens the drawer. On split layouts,
 * both directions resize the list container against the viewer container through a ConstraintSet.
 * Bitmap callbacks post their work to the UI thread.
 */
package app.viewer2;

import android.app.SearchManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import app.download.ImageListener;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.tasks.DelayedClickRunnable;

public final class ViewerCallbackHandler implements ImageListener {
    public final ViewerActivity viewer;

    public ViewerCallbackHandler(ViewerActivity viewer) {
        this.viewer = viewer;
    }

    public final void openSearchResult(Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, so the cursor row must carry all four
        // columns read here.
        String suggest_text_1 = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
        int structure_id = cursor.getInt(cursor.getColumnIndex("structure_id"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int ta_id = cursor.getInt(cursor.getColumnIndex("ta_id"));
        this.viewer.openStructure(structure_id, id, ta_id, suggest_text_1, null);
    }

    public final void setFullscreenMode(int mode) {
        ViewerActivity viewer = this.viewer;
        viewer.fullscreenMode = mode;
        if (mode == 8) {
            viewer.controlsView.setVisibility(View.VISIBLE);
            viewer.secondaryControlsView.setVisibility(View.VISIBLE);
            // Reopens the drawer only if it was open before full screen.
            if (viewer.rightDrawerOpen) {
                viewer.openRightDrawer();
            }
            viewer.crossRefLayout.setVisibility(View.VISIBLE);
            if (viewer.splitLayout) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                viewer.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                androidx.constraintlayout.widget.ConstraintSet app_layout_viewer = new androidx.constraintlayout.widget.ConstraintSet();
                app_layout_viewer.clone(viewer.rootLayout);
                // Screens 800 dp or wider give the container a fixed 300 dp, converted to pixels.
                // Narrower screens split the width 30 to 70 percent. For example, at density 2.0,
                // 300 dp becomes 600 px.
                float px = ViewerActivity.pxToDp(displaymetrics.widthPixels, FensaTorApplication.instance);
                if (px >= 800.0f) {
                    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, viewer.getResources().getDisplayMetrics());
                    app_layout_viewer.getConstraint(R.id.container).layout.mWidth = pixels;
                } else {
                    app_layout_viewer.constrainPercentWidth(R.id.container, 0.3f);
                    app_layout_viewer.constrainPercentWidth(R.id.viewer_container, 0.7f);
                }
                app_layout_viewer.applyTo(viewer.rootLayout);
            }
        } else {
            viewer.headerView.setVisibility(View.GONE);
            viewer.controlsView.setVisibility(View.GONE);
            viewer.secondaryControlsView.setVisibility(View.GONE);
            View view = viewer.labelView;
            if (view != null) view.setVisibility(View.GONE);
            if (viewer.rightDrawerOpen) {
                viewer.closeRightDrawer();
                // The flag is set back to true after closing, so returning to mode 8 reopens the
                // drawer. Its menu item stays hidden in the meantime.
                viewer.rightDrawerOpen = true;
                FensaTorApplication.setOpenDrawerContent(true);
                viewer.optionsMenu.findItem(R.id.right_drawer).setVisible(false);
            }
            viewer.crossRefLayout.setVisibility(View.GONE);
            if (viewer.splitLayout) {
                androidx.constraintlayout.widget.ConstraintSet app_layout_viewer = new androidx.constraintlayout.widget.ConstraintSet();
                app_layout_viewer.clone(viewer.rootLayout);
                float dpWidth = ViewerActivity.pxToDp(viewer.getResources().getDisplayMetrics().widthPixels, FensaTorApplication.instance);
                // This uses the same 800 dp threshold as mode 8. The container gets no width, and
                // the viewer container takes the whole width.
                if (dpWidth >= 800.0f) {
                    app_layout_viewer.getConstraint(R.id.container).layout.mWidth = 0;
                } else {
                    app_layout_viewer.constrainPercentWidth(R.id.container, 0.0f);
                    app_layout_viewer.constrainPercentWidth(R.id.viewer_container, 1.0f);
                }
                app_layout_viewer.applyTo(viewer.rootLayout);
            }
        }
    }

    @Override public final void onBitmapLoaded(Bitmap bitmap, int objectID, int removedID) {
        ViewerActivity viewer = this.viewer;
        // Only the bitmap for the image currently shown goes to the display runnable. The other
        // task is posted for every load, whether it matches or not.
        if (objectID == viewer.currentImageId) {
            viewer.runOnUiThread(new DelayedClickRunnable(11, this, bitmap));
        }
        viewer.runOnUiThread(new BackgroundTask(this, 3));
    }

    @Override public final void onLoadFailed(String path) {
    }
}
