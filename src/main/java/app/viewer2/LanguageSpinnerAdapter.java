/*
 * Shows language choices with a single item layout and restyles each drop-down row. The row text
 * is centred and coloured white in dark mode, or with the primary text colour otherwise.
 */
package app.viewer2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fensator.library.application.FensaTorApplication;

import java.util.List;

import net.ixrivan.vetanatomy.R;

import androidx.core.content.ContextCompat;

public final class LanguageSpinnerAdapter extends ArrayAdapter {
    public LanguageSpinnerAdapter(Context context, List objects) {
        super(context, R.layout.app_language_spinner_item, objects);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View baseView = super.getDropDownView(position, convertView, parent);
        // The row is cast to TextView, so the item layout's root must be a TextView; a null row is
        // returned untouched.
        if (baseView != null) {
            baseView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // The dark_mode preference defaults to false when unset, which gives the primary text
            // colour.
            int textColorResId = FensaTorApplication.getPreferences().getBoolean("dark_mode", false)
                    ? R.color.white
                    : R.color.text_primary_color;
            ((TextView) baseView).setTextColor(ContextCompat.getColor(FensaTorApplication.instance,
                    textColorResId));
        }
        return baseView;
    }
}
