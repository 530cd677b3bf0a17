package webdialog;

import android.view.View;

import app.viewer2.LabelLayoutTask;

import fensator.library.activities.ViewerActivity;

/**
 * A click handler whose job is chosen by kind. 5: the isolate button beside the selected label
 * (target the LabelLayoutTask that placed it) ends the selection and redraws the labels.
 */
public final class ClickAction implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 5: {
                ViewerActivity activity = ((LabelLayoutTask) target).activity;
                activity.clearSelection();
                activity.refreshView();
                break;
            }
            default:
                break;
        }
    }
}
