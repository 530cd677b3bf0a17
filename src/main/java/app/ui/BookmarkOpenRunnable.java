/*
 * Opens a bookmark from the values packed into args. A module code other than "NO_MODULE" that
 * resolves to a module id opens ViewerActivity with the slice index, the module's start and end
 * index and the bookmark JSON, but only when the user's access level for that module is 1 or 2;
 * any other level goes through the premium alert with the same arguments. Without a module the
 * taxon id decides: a valid id opens the structure dialog, -1 shows a server-connection error and
 * a missing or blank id a generic error. The holder's target is cast to BookmarksFragment for
 * every UI call.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import app.analytics.Analytics;

import app.module.db.ModuleDatabase;
import app.support.BundleFactory;
import app.support.UserSession;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import app.content.ContentFetcher;

import unnamed.AccessLevel;

public final class BookmarkOpenRunnable implements Runnable {
    public final ClickDispatcher fragmentHolder;
    public final Bundle args;

    public BookmarkOpenRunnable(ClickDispatcher fragmentHolder, Bundle args) {
        this.fragmentHolder = fragmentHolder;
        this.args = args;
    }

    @Override
    public void run() {
        String moduleCode = this.args.getString("module_code");
        int sliceIndex = this.args.getInt("slice_index");
        String bookmarkJsonData = this.args.getString("bookmark_json_data");
        String bookmarkTaxonId = this.args.getString("bookmark_taxon_id");
        String bookmarkTaId = this.args.getString("bookmark_ta_id");
        String bookmarkStructureId = this.args.getString("bookmark_structure_id");
        Integer moduleId = null;

        // If getModuleId yields null, the taxon branches below are used just as for "NO_MODULE".
        if (!"NO_MODULE".equals(moduleCode)) {
            moduleId = ModuleDatabase.getModuleId(FensaTorApplication.getDatabase(), moduleCode);
        }

        BookmarksFragment fragment;
        Context context;
        Intent intent;
        if (moduleId != null) {
            fragment = (BookmarksFragment) this.fragmentHolder.target;
            Cursor range = ContentFetcher.queryModule(FensaTorApplication.getDatabase(), moduleId);
            // Only the first row of the module query is read, giving the module's start and end
            // index.
            range.moveToNext();
            int startIndex = range.getInt(range.getColumnIndex("start_index"));
            int endIndex = range.getInt(range.getColumnIndex("end_index"));
            range.close();
            Bundle moduleArgs = BundleFactory.createRangeArgs(moduleId, moduleCode, null, sliceIndex, startIndex, endIndex, null, null, null);
            // The bookmark JSON is added to the viewer arguments so it travels with the intent or
            // the premium alert.
            moduleArgs.putString("bookmark_json_data", bookmarkJsonData);
            UserSession.getCurrent();
            int access = UserSession.resolveAction(UserSession.getCurrent(), moduleId);
            int support = AccessLevel.levelOf(access);
            // PremiumAlertFragment.showIfNeeded can still start the viewer itself when the module
            // id is cached, so a denied level does not always end in the alert.
            if (support != 1 && support != 2) {
                PremiumAlertFragment.showIfNeeded(fragment.getActivity(), fragment.getFragmentManager(), moduleArgs, "premium module selection");
            } else {
                context = fragment.getActivity();
                intent = new Intent(context, ViewerActivity.class);
                intent.putExtras(moduleArgs);
                fragment.startActivity(intent);
                // Records the open with "bookmark" as its source.
                Analytics.logModuleOpened(moduleId, moduleCode, "bookmark");
            }
        } else if (bookmarkTaxonId != null && !bookmarkTaxonId.trim().equals("")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric id; the ta and
            // structure ids are parsed with Integer.valueOf and must be numeric too.
            if (Integer.parseInt(bookmarkTaxonId) != -1) {
                StructureDialogFragment.show(((BookmarksFragment) this.fragmentHolder.target).getActivity(), Integer.valueOf(bookmarkTaxonId), Integer.valueOf(bookmarkTaId), Integer.valueOf(bookmarkStructureId), null);
            } else {
                Toast.makeText(((BookmarksFragment) this.fragmentHolder.target).getContext(), ((BookmarksFragment) this.fragmentHolder.target).getString(R.string.error_connecting_to_server), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Reached when there is no module and no usable taxon id.
            Toast.makeText(((BookmarksFragment) this.fragmentHolder.target).getActivity(), "Error", Toast.LENGTH_LONG).show();
        }

    }
}
