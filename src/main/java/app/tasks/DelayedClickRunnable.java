package app.tasks;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.database.ConflictAlgorithm;
import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import app.support.BundleFactory;
import app.support.UserSession;
import app.ui.ActionClickListener;
import app.ui.ClickDispatcher;
import app.ui.LoaderFragment;
import app.ui.PremiumAlertFragment;
import app.ui.SubscriptionHandler;
import app.ui.SuggestionCursorAdapter;
import app.viewer2.BackgroundTask;
import app.viewer2.SearchTextWatcher;
import app.viewer2.ViewerCallbackHandler;

import fensator.library.activities.AbstractMenuActivity;
import fensator.library.activities.DataActivity;
import fensator.library.activities.ModulesActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import java.io.IOException;

/**
 * Runnable whose work is chosen by kind; owner and value differ per kind:
 * 7 searches the menu's suggestions (owner SearchTextWatcher, value the text), 8 runs DataActivity's
 * module check (owner the activity's SubscriptionHandler, value the store receipt), 9 searches from the
 * modules screen's search field (same), 10 releases the pressed state of a view (value the view),
 * 11 shows a streamed slice bitmap in the viewer (owner its ViewerCallbackHandler, value the
 * bitmap), 12 opens a module tile (owner the grid's ClickDispatcher, value the tile's Bundle with
 * module_id and module_code), 13 a module of a quick-links zone (owner the zone's
 * ActionClickListener, value the same Bundle).
 */
public final class DelayedClickRunnable implements Runnable {
    public static final Uri SUGGESTIONS = Uri.parse("content://net.ixrivan.vetanatomy.GooglePlayAnatomicalSuggestionsProvider/search_suggest_query");

    public final int kind;
    public final Object owner;
    public final Object value;

    public DelayedClickRunnable(int kind, Object owner, Object value) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7: {
                AbstractMenuActivity activity = ((SearchTextWatcher) owner).activity;
                Cursor cursor = query(activity, String.valueOf(value));
                // A newer search cancels this one by interrupting it; its result is dropped.
                if (Thread.currentThread().isInterrupted()) {
                    cursor.close();
                    return;
                }
                activity.suggestionCursor = cursor;
                activity.runOnUiThread(new BackgroundTask(this, 0));
                break;
            }
            case 9: {
                final ModulesActivity activity = (ModulesActivity) ((SearchTextWatcher) owner).activity;
                final String text = String.valueOf(value);
                final Cursor cursor = query(activity, text);
                if (Thread.currentThread().isInterrupted()) {
                    cursor.close();
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.cursor = cursor;
                        if (activity.searchResultsAdapter == null) {
                            activity.searchResultsAdapter = new SuggestionCursorAdapter(cursor, true, null);
                            activity.searchResultsAdapter.dimmed = activity.lightTheme;
                            activity.searchResultList.setAdapter(activity.searchResultsAdapter);
                        } else {
                            activity.searchResultsAdapter.swapCursor(cursor);
                        }
                        // The "no results" text shows for a typed text without any row.
                        activity.emptySearchText.setVisibility(text.length() > 0 && cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
                break;
            }
            case 8: {
                // DataActivity's module check: the same database check as the splash, with the
                // store receipt (value), its progress shown in the activity's dialog, then on to
                // the modules screen with the message, if any.
                final DataActivity activity = (DataActivity) ((BackgroundTask) ((SubscriptionHandler) owner).target).target;
                String message;
                try {
                    message = ((SqlCipherGateway) FensaTorApplication.getDatabase()).checkDatabase((String) value, new SubscriptionHandler(this, 3));
                } catch (IOException e) {
                    message = e.getMessage();
                }
                final String result = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.navigateToModules(result);
                    }
                });
                break;
            }
            case 10:
                ((View) value).setPressed(false);
                break;
            case 11:
                ((ViewerCallbackHandler) owner).viewer.showBitmap((Bitmap) value);
                break;
            case 12:
            case 13: {
                Fragment fragment = kind == 12 ? (LoaderFragment) ((ClickDispatcher) owner).target : ((ActionClickListener) owner).owner;
                FragmentActivity activity = fragment.getActivity();
                if (activity == null) {
                    return;
                }
                Bundle bundle = (Bundle) value;
                int moduleId = bundle.getInt("module_id");
                String moduleCode = bundle.getString("module_code");
                // 2 (free module) and 3 (premium user) open the viewer; 1 shows the premium alert.
                int action = UserSession.resolveAction(UserSession.getCurrent(), moduleId);
                if (action == 2 || action == 3) {
                    Intent intent = new Intent(activity, ViewerActivity.class);
                    intent.putExtras(BundleFactory.createRangeArgsFromDb(moduleId, moduleCode));
                    activity.startActivity(intent);
                    // The module's last access, which orders the Recent tab (LoaderFragment).
                    ContentValues access = new ContentValues();
                    access.put("ixrivan_code", moduleCode);
                    access.put("last_access", System.currentTimeMillis());
                    DatabaseGateway user = FensaTorApplication.getCloudService();
                    user.insertWithConflict("accessed_module", user.toConflictValue(ConflictAlgorithm.CONFLICT_REPLACE), access);
                    Analytics.logModuleOpened(moduleId, moduleCode, kind == 12 ? "modules" : "quick links");
                } else {
                    PremiumAlertFragment.showIfNeeded(activity, activity.getSupportFragmentManager(), bundle, kind == 12 ? "module list" : "quick links");
                }
                break;
            }
            default:
                break;
        }
    }

    private static Cursor query(FragmentActivity activity, String text) {
        return activity.getContentResolver().query(SUGGESTIONS, null, null, new String[]{text}, null);
    }
}
