/*
 * Runs one deferred UI step on its target, chosen by kind. The steps are: refreshing a grid while
 * its progress bar shows, restarting a loader and queuing a follow-up, toggling a see-more control
 * by line count, two scrolls of a structure detail view, and finishing a subscription status
 * display.
 */
package app.ui;

import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.loader.app.LoaderManager;

import app.tasks.DelayedRunnable;

/**
 * One Runnable serving several owners. kind selects the action, and target must be that action's
 * owner type or the cast throws. Any kind other than 0 to 4 is treated as a SubscribeDialogFragment.
 */
public final class ViewUpdateTask implements Runnable {

    public final int kind;

    public final Object target;

    public ViewUpdateTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                GridFragment owner = (GridFragment) target;
                if (owner.progressBar != null && owner.progressBar.getVisibility() == View.VISIBLE) {
                    // If there is a pending runnable not yet executed, cancel it.
                    owner.handler.removeCallbacksAndMessages(null);
                    // refreshScheduled is set to true only after refresh() has run.
                    owner.refresh();
                    owner.refreshScheduled = true;
                }
            }
                break;
            case 1: {
                LoaderFragment owner = (LoaderFragment) target;
                // The loader is restarted only while the fragment is still added.
                if (owner.isAdded()) {
                    LoaderManager.getInstance(owner).restartLoader(0, null, owner);
                    // The follow-up DelayedRunnable runs 500 ms later on the owner's handler, and
                    // is queued only when the restart happened.
                    owner.handler.postDelayed(new DelayedRunnable(3, owner, true), 500);
                }
            }
                break;
            case 2: {
                SkeletonTextListener output = (SkeletonTextListener) target;
                // Text that fills the maximum line count shows the see-more control and turns off
                // text selection; shorter text hides the control and stays selectable. With
                // maxLines 4, four lines show the control and three hide it.
                if (output.owner.definitionView.getLineCount() == output.owner.definitionView.getMaxLines()) {
                    output.owner.seeMoreRelative.setVisibility(View.VISIBLE);
                    output.owner.definitionView.setTextIsSelectable(false);
                } else {
                    output.owner.seeMoreRelative.setVisibility(View.GONE);
                    output.owner.definitionView.setTextIsSelectable(true);
                }
            }
                break;
            case 3: {
                OfflineHost owner = (OfflineHost) target;
                // Jumps at once to the bottom of the structure detail scroll view.
                owner.fragment.structureDetailScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
                break;
            case 4: {
                ViewClickHandler owner = (ViewClickHandler) target;
                // Scrolls smoothly until the definition title's parent sits 20 dp below the top. A
                // parent top of 600 px at density 2 gives 600 - 40 = 560 px.
                owner.fragment.structureDetailScroll.smoothScrollTo(0, ((RelativeLayout) owner.fragment.definitionTitle.getParent()).getTop() - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, owner.fragment.getContext().getResources().getDisplayMetrics()));
            }
                break;
            default: {
                SubscribeDialogFragment owner = (SubscribeDialogFragment) target;
                // When statusView is null, no view is changed.
                if (owner.statusView != null) {
                    owner.progressLayout.setVisibility(View.GONE);
                    owner.buttonLayout.setVisibility(View.VISIBLE);
                    owner.cancelButton.setVisibility(View.GONE);
                    owner.okButton.setVisibility(View.VISIBLE);
                    // Android N and later use the mode-flag overload of fromHtml; older versions
                    // use the one-argument form.
                    owner.statusView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(owner.pendingStatus, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(owner.pendingStatus));
                }
            }
        }
    }
}
