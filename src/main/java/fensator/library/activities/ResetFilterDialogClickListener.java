package fensator.library.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import androidx.appcompat.widget.SwitchCompat;

import app.database.SqlCipherGateway;

import fensator.library.application.FensaTorApplication;
import net.ixrivan.vetanatomy.R;

/**
 * Click listener that resets the viewer settings.
 */
public final class ResetFilterDialogClickListener implements DialogInterface.OnClickListener {
    public final ViewerActivity.ViewerResetDialogFragment fragment;

    public ResetFilterDialogClickListener(final ViewerActivity.ViewerResetDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fragment must be attached to a ViewerActivity, or this cast fails.
        ViewerActivity activity = (ViewerActivity) fragment.getActivity();
        activity.setViewerState(2);
        activity.filtersEnabled = false;
        FensaTorApplication.setForcedFont(false);
        // Reset label font size
        FensaTorApplication.setTextLabelSize(activity.defaultTextLabelSize);
        // Clear the selection
        activity.clearSelection();
        activity.crossReferenceShown = false;
        activity.updateView(true, false);
        FensaTorApplication.setDisplayCrossReference(true);
        FensaTorApplication.setAnatomyLangId(FensaTorApplication.getDefaultLangId());
        // Reset minimum label font size
        FensaTorApplication.minLabelsFontSizeDp = 10;
        final SharedPreferences.Editor editor = FensaTorApplication.getPreferences().edit();
        editor.putInt("minLabelsFontSizeDp", FensaTorApplication.minLabelsFontSizeDp);
        editor.apply();
        // Reset scroll mode
        FensaTorApplication.setFingerAlwaysScroll(true);
        activity.setZoom(1.0F);
        // Reset image position and zoom
        activity.sliceImageView.resetImageToDefault();
        // Set before reloadLayers so the reload uses this prefix.
        activity.layerPrefix = "contraste_";
        activity.reloadLayers();
        // Reset all filters
        final Cursor cursor = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(
                "UPDATE filter SET active = default_active WHERE module_id = ?",
                new String[]{String.valueOf(activity.moduleId.intValue())});
        // The cursor is stepped once before closing so the UPDATE sent through rawQuery is
        // actually run.
        cursor.moveToNext();
        cursor.close();
        // Refreshed last, after the filters were reset in the database.
        activity.refreshFilters();
        activity.updateTitle();
        activity.refreshModules();
        // The drawer's font mode, one-finger mode, language and cross references show the reset
        // choices; checking the switch shows the cross reference strip again.
        ((SwitchCompat) activity.findViewById(R.id.cross_ref_switch)).setChecked(true);
        activity.wireFontControls();
        activity.wireOneFingerMode();
        activity.wireLanguageSpinner();
    }
}
