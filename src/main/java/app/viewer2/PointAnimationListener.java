/*
 * Runs when a point's animation ends and flips that point's state in the ViewerActivity. The point
 * id is added to toggledPointIds or removed from it, and its entry in pointAlphas alternates
 * between 0 and 1000. The activity is then marked dirty and redrawn. A new alpha entry depends on
 * whether the separate id field is among the selected points.
 */
package app.viewer2;

import android.animation.Animator;

import fensator.library.activities.ViewerActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class PointAnimationListener implements Animator.AnimatorListener {
    public final ViewerActivity activity;
    public final LabelPoint point;
    public final int id;

    public PointAnimationListener(ViewerActivity viewerActivity, LabelPoint point, int id) {
        this.activity = viewerActivity;
        this.point = point;
        this.id = id;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        ViewerActivity viewerActivity = this.activity;
        LabelPoint point = this.point;
        int id = point.id;
        // Each finished animation reverses membership, so two animations of the same point leave
        // the list as it was.
        if (viewerActivity.toggledPointIds.contains(Integer.valueOf(id))) {
            for (int i = 0; i < viewerActivity.toggledPointIds.size(); i++) {
                if (((Integer) viewerActivity.toggledPointIds.get(i)).intValue() == point.id) {
                    viewerActivity.toggledPointIds.remove(i);
                }
            }
        } else {
            ArrayList arrayList = viewerActivity.toggledPointIds;
            arrayList.add(Integer.valueOf(point.id));
        }
        HashMap hashMap = viewerActivity.pointAlphas;
        int id2 = point.id;
        boolean containsKey = hashMap.containsKey(Integer.valueOf(id2));
        // Flip between 0 and 1000; a new entry starts at 1000 only when the point is selected
        int value = !containsKey ? viewerActivity.selectedPoints.containsKey(Integer.valueOf(this.id)) ? 1000 : 0 : ((Integer) hashMap.get(Integer.valueOf(id2))).intValue() == 0 ? 1000 : 0;
        hashMap.put(Integer.valueOf(id2), value);
        // pointsDirty is set before refreshPoints so the refresh sees the changed toggles and
        // alphas.
        viewerActivity.pointsDirty = true;
        viewerActivity.refreshPoints();
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
