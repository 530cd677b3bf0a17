/*
 * Text watcher for two search fields: kind 0 serves the search box of an AbstractMenuActivity, and
 * any other kind serves the toolbar search of a ModulesActivity. After each edit it cancels any
 * unfinished search with an interrupt, then submits a DelayedClickRunnable for the new text to a
 * single-thread executor. The executor is created on first use and again after shutdown. Because
 * it has one thread, searches run one at a time in the order submitted, and only the newest one
 * survives cancellation. During an edit, the search icon or the clear button is shown only while
 * the field has text.
 */
package app.viewer2;

import app.tasks.DelayedClickRunnable;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import fensator.library.activities.AbstractMenuActivity;
import fensator.library.activities.ModulesActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class SearchTextWatcher implements TextWatcher {
    public final int kind;
    public final AbstractMenuActivity activity;

    public SearchTextWatcher(AbstractMenuActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        AbstractMenuActivity abstractMenuActivity = this.activity;
        switch (kind) {
            case 0:
                Future future = abstractMenuActivity.searchFuture;
                // cancel(true) interrupts a search already running, so stale text does not keep
                // using the executor's only thread.
                if (future != null && !future.isDone()) {
                    abstractMenuActivity.searchFuture.cancel(true);
                }
                ExecutorService executorService = abstractMenuActivity.executor;
                // A null or shut-down executor is replaced, so submit never hits a rejected or
                // missing executor.
                if (executorService == null || executorService.isShutdown()) {
                    abstractMenuActivity.executor = Executors.newSingleThreadExecutor();
                }
                // The runnable keeps this watcher as its owner; BackgroundTask kind 0 later reads
                // owner back as a SearchTextWatcher to reach the activity.
                abstractMenuActivity.searchFuture = abstractMenuActivity.executor.submit(new DelayedClickRunnable(7, this, editable));
                break;
            default:
                // Any kind other than 0 requires the activity to be a ModulesActivity, or this
                // cast throws.
                ModulesActivity modulesActivity = (ModulesActivity) abstractMenuActivity;
                Future future2 = modulesActivity.toolbarSearchFuture;
                if (future2 != null && !future2.isDone()) {
                    modulesActivity.toolbarSearchFuture.cancel(true);
                }
                ExecutorService executorService2 = modulesActivity.toolbarSearchExecutor;
                if (executorService2 == null || executorService2.isShutdown()) {
                    modulesActivity.toolbarSearchExecutor = Executors.newSingleThreadExecutor();
                }
                modulesActivity.toolbarSearchFuture = modulesActivity.toolbarSearchExecutor.submit(new DelayedClickRunnable(9, this, editable));
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int offset, int count) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                AbstractMenuActivity abstractMenuActivity = this.activity;
                // The icon follows the current text: it is hidden only when the field is empty.
                if (s.length() == 0) {
                    abstractMenuActivity.searchIcon.setVisibility(View.GONE);
                    break;
                } else {
                    abstractMenuActivity.searchIcon.setVisibility(View.VISIBLE);
                    break;
                }
            default:
                ModulesActivity abstractMenuActivity2 = (ModulesActivity) this.activity;
                // The clear button follows the text the same way, visible only when the field is
                // not empty.
                if (s.length() == 0) {
                    abstractMenuActivity2.clearSearchButton.setVisibility(View.GONE);
                    break;
                } else {
                    abstractMenuActivity2.clearSearchButton.setVisibility(View.VISIBLE);
                    break;
                }
        }
    }
}
