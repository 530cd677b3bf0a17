/*
 * A Runnable whose work is chosen by kind, and each case casts target to a different type, so the
 * two must match. Kind 0 takes a DelayedClickRunnable owned by a SearchTextWatcher and pushes the
 * menu activity's suggestion cursor into its list. Kind 1 schedules an application callback. Kind
 * 2 only null-checks a ModulesActivity. Kind 3 counts the viewer's downloaded and pending images
 * and drives its download progress bar. Any other kind fades out the viewer's hint banner.
 */
package app.viewer2;

import app.cache.CacheConfig;
import app.database.DatabaseGateway;
import app.database.ImageDatabaseGateway;
import app.tasks.DelayedClickRunnable;
import app.ui.SubscriptionHandler;
import app.ui.SuggestionCursorAdapter;

import android.database.Cursor;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import fensator.library.activities.AbstractMenuActivity;
import fensator.library.activities.ModulesActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import java.util.Objects;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;

    public BackgroundTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DelayedClickRunnable runnable = (DelayedClickRunnable) target;
                Cursor cursor = ((SearchTextWatcher) runnable.owner).activity.suggestionCursor;
                Object obj = runnable.owner;
                // The list is only made visible here, and only when the cursor has rows; an empty
                // or null cursor leaves its visibility as it was.
                if (cursor != null && cursor.getCount() > 0) {
                    ((SearchTextWatcher) obj).activity.suggestionsList.setVisibility(View.VISIBLE);
                }
                AbstractMenuActivity menuActivity = ((SearchTextWatcher) obj).activity;
                SuggestionCursorAdapter adapter = menuActivity.suggestionsAdapter;
                // Once the adapter exists, later runs only swap in the new cursor, so the list and
                // its click handler are created a single time.
                if (adapter != null) {
                    adapter.showIcons = false;
                    adapter.swapCursor(menuActivity.suggestionCursor);
                } else {
                    // First run: the adapter is built without icons, takes its dimmed flag from
                    // the activity's light theme, and is attached to the list.
                    menuActivity.suggestionsAdapter = new SuggestionCursorAdapter(menuActivity.suggestionCursor, false, new SubscriptionHandler(this, 0));
                    AbstractMenuActivity menuActivity2 = ((SearchTextWatcher) obj).activity;
                    SuggestionCursorAdapter adapter2 = menuActivity2.suggestionsAdapter;
                    adapter2.dimmed = menuActivity2.lightTheme;
                    menuActivity2.suggestionsList.setAdapter(adapter2);
                }
                break;
            case 1:
                FensaTorApplication application = FensaTorApplication.instance;
                SubscriptionHandler handler = new SubscriptionHandler(this, 3);
                // Throws if the application instance is null, before the callback is scheduled.
                Objects.requireNonNull(application);
                FensaTorApplication.runWithCallback(handler);
                break;
            case 2:
                Objects.requireNonNull((ModulesActivity) target);
                break;
            case 3:
                // Counts downloaded and pending images of the current module/contrast to update the progress bar.
                Pair pair;
                DatabaseGateway database = FensaTorApplication.getLocalStore();
                ViewerCallbackHandler context = (ViewerCallbackHandler) target;
                ViewerActivity activity = context.viewer;
                String ixrivanCode = activity.moduleCode;
                String contrast = activity.selectedContrast;
                int cacheVersion = CacheConfig.version;
                String query = "SELECT SUM(CASE WHEN downloaded = 1 THEN 1 ELSE 0 END) AS downloaded_1_count, SUM(CASE WHEN downloaded = 0 THEN 1 ELSE 0 END) AS downloaded_0_count FROM image WHERE module_ixrivan_code = '"
                        + ixrivanCode + "' AND contrast = '" + contrast + "' GROUP BY module_ixrivan_code, contrast";
                Cursor rawQuery = ((ImageDatabaseGateway) database).rawQuery2(query, null);
                // Both counts stay 0 when the query returns no row, which happens when the module
                // has no images for this contrast, since GROUP BY then yields nothing.
                int notDownloaded = 0;
                int downloaded = 0;
                try {
                    if (rawQuery.moveToNext()) {
                        int columnIndex = rawQuery.getColumnIndex("downloaded_0_count");
                        int columnIndex2 = rawQuery.getColumnIndex("downloaded_1_count");
                        notDownloaded = rawQuery.getInt(columnIndex);
                        downloaded = rawQuery.getInt(columnIndex2);
                    }
                } finally {
                    rawQuery.close();
                }
                // The pair holds the not-downloaded count first and the downloaded count second.
                pair = new Pair<Integer, Integer>(Integer.valueOf(notDownloaded), Integer.valueOf(downloaded));
                int downloadedCount = ((Integer) pair.second).intValue();
                int totalCount = ((Integer) pair.first).intValue() + ((Integer) pair.second).intValue();
                // Example: 3 pending and 7 downloaded give total 10, so progress is set to 7 of
                // 10. With no pending images, including the 0 == 0 case of no rows, the cached
                // list is reloaded and the bar is hidden.
                if (downloadedCount != totalCount) {
                    // The bar is shown and its max set only once, while a download is in progress.
                    if (activity.downloadProgressBar.getVisibility() == View.GONE && activity.downloadState != 0) {
                        activity.downloadProgressBar.setVisibility(View.VISIBLE);
                        activity.downloadProgressBar.setMax(totalCount);
                    }
                    // The animated setProgress overload exists only from API 24; it is used only
                    // when progress moves forward, and a drop is set directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (activity.downloadProgressBar.getProgress() > downloadedCount) {
                            activity.downloadProgressBar.setProgress(downloadedCount);
                        } else {
                            activity.downloadProgressBar.setProgress(downloadedCount, true);
                        }
                    } else {
                        activity.downloadProgressBar.setProgress(downloadedCount);
                    }
                } else {
                    FensaTorApplication.cachedList = CacheConfig.load(FensaTorApplication.getLocalStore());
                    activity.downloadProgressBar.setVisibility(View.GONE);
                }
                break;
            default:
                // Fades the banner from opaque to transparent over 500 ms; target is a
                // FadeAnimationListener whose own target is the ViewerActivity.
                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500L);
                alphaAnimation.setAnimationListener(new FadeAnimationListener(this, 0));
                ((ViewerActivity) ((FadeAnimationListener) target).target).hintBanner.startAnimation(alphaAnimation);
                break;
        }
    }
}
