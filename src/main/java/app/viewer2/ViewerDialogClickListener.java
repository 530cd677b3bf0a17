/*
 * Opens the structure identified by a primary and a secondary id when a dialog entry is clicked.
 * The ids are resolved through ModuleLookup, the result and the stored label are passed to
 * openStructure, and the activity's option popup is then dismissed.
 */
package app.viewer2;

import android.view.View;

import fensator.library.activities.ViewerActivity;
import fensator.library.application.FensaTorApplication;

import app.anatomy.core.ModuleLookup;

/**
 * View listener
 */
public final class ViewerDialogClickListener implements View.OnClickListener {
	
	public final ViewerActivity	activity;
	public final int				primaryId;
	public final int				secondaryId;
	public final String			label;

	public ViewerDialogClickListener(final ViewerActivity activity, final int primaryId, final int secondaryId, final String label) {
		this.activity = activity;
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
		this.label = label;
	}

	@Override
	public void onClick(final View v) {
		// Both ids are resolved against the database on each click.
		final int moduleId = ModuleLookup.getStructureId(FensaTorApplication.getDatabase(), primaryId, secondaryId);
		activity.openStructure(moduleId, null, null, label, null);
		// Dismissed after openStructure returns; activity.optionPopup must be non-null here.
		activity.optionPopup.dismiss();
	}
}
