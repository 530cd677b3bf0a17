/*
 * Handles a tap on a gallery label by deciding whether the label's module gallery may open. The
 * label id gives an access level and a catalog code: level 2 opens the gallery at once; otherwise
 * it opens only if the code is among the free module codes, and in any other case the premium
 * alert is shown. The gallery and the alert both go through the StructureCardFragment held as the
 * owner's listener target.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.anatomy.core.AnalyticsRegistry;
import app.module.db.ModuleDatabase;
import app.support.UserSession;

import fensator.library.application.FensaTorApplication;

import unnamed.AccessLevel;

public final class LabelClickListener implements View.OnClickListener {
    public final GalleryAdapter owner;
    public final int labelId;

    public LabelClickListener(GalleryAdapter owner, int labelId) {
        this.owner = owner;
        this.labelId = labelId;
    }

    public void onClick(View view) {
        SubscriptionHandler handler = this.owner.listener;
        UserSession current = UserSession.getCurrent();
        int accessLevelInt = UserSession.resolveAction(current, this.labelId);
        String moduleCode = FensaTorApplication.getCatalogCode(this.labelId);
        int accessLevel = AccessLevel.levelOf(accessLevelInt);
        StructureCardFragment dialogFragment = (StructureCardFragment) handler.target;
        if (accessLevel == 2) {
            StructureCardFragment.loadGallery((StructureCardFragment) handler.target, moduleCode);
        } else {
            // Free module codes are loaded once and cached
            if (AnalyticsRegistry.cachedNames == null) {
                // cachedNames is a static field, so only the first click that finds it null runs
                // the query and later clicks from every listener reuse the result.
                AnalyticsRegistry.cachedNames = ModuleDatabase.getFreeModuleCodes(FensaTorApplication.getDatabase());
            }

            if (AnalyticsRegistry.cachedNames.contains(moduleCode)) {
                StructureCardFragment.loadGallery(dialogFragment, moduleCode);
            } else {
                Context appContext = dialogFragment.getContext();
                FragmentManager fragmentManager = dialogFragment.getActivity().getSupportFragmentManager();
                // A null bundle makes the alert show its generic title with a skip button instead
                // of try-now.
                PremiumAlertFragment.showIfNeeded(appContext, fragmentManager, null, "premium label selection");
            }
        }

    }
}
