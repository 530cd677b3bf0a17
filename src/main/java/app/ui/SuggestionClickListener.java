/*
 * On a click, reads the clicked row from the adapter's shared cursor, finds the hosting menu
 * activity from the view's context, and acts on the row's search_type column; a row of any other
 * type does nothing.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.support.BundleFactory;
import app.support.UserSession;

import fensator.library.activities.AbstractMenuActivity;
import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

/**
 * A picked search suggestion: a structure opens its card (AbstractMenuActivity.openItem, which
 * checks access), a module opens in the viewer, or the premium alert when it is locked.
 */
public final class SuggestionClickListener implements View.OnClickListener {
    public final SuggestionCursorAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public SuggestionClickListener(SuggestionCursorAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        Cursor cursor = adapter.cursor;
        // Moving the shared cursor here positions it for every column read below, so a stale
        // position, a null cursor or a failed move ends the click silently.
        if (position == RecyclerView.NO_POSITION || cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        // A view's context may be a wrapper around the activity rather than the activity itself,
        // so the activity is searched for instead of cast.
        AbstractMenuActivity activity = menuActivity(view.getContext());
        if (activity == null) {
            return;
        }
        String type = cursor.getString(cursor.getColumnIndex("search_type"));
        // suggest_intent_data is read as an int id for both row types.
        int id = cursor.getInt(cursor.getColumnIndex("suggest_intent_data"));
        if ("STRUCTURE_ITEM".equals(type)) {
            activity.openItem(id, cursor.getInt(cursor.getColumnIndex("ta_id")), cursor.getInt(cursor.getColumnIndex("structure_id")));
        } else if ("MODULE_ITEM".equals(type)) {
            String moduleCode = FensaTorApplication.getCatalogCode(id);
            int action = UserSession.resolveAction(UserSession.getCurrent(), id);
            // Only resolveAction results 2 and 3 open the viewer; any other value shows the
            // premium alert.
            if (action == 2 || action == 3) {
                Intent intent = new Intent(activity, ViewerActivity.class);
                intent.putExtras(BundleFactory.createRangeArgsFromDb(id, moduleCode));
                activity.startActivity(intent);
            } else {
                PremiumAlertFragment.showIfNeeded(activity, activity.getSupportFragmentManager(), null, "search");
            }
        }
    }

    /**
     * Follows getBaseContext until it reaches an AbstractMenuActivity, and returns null once the
     * chain reaches a context that is not a ContextWrapper.
     */
    private static AbstractMenuActivity menuActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AbstractMenuActivity) {
                return (AbstractMenuActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
