/*
 * Runs one of three actions on the host activity, chosen by the code given at construction: 0
 * clears the search text, 1 opens search, and any other value goes back. Each branch casts the
 * activity to the type it needs, so the code must match the host's class or the cast throws.
 */
package app.viewer2;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fensator.library.activities.AbstractMenuActivity;
import fensator.library.activities.SelectLangActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final int action;
    public final AppCompatActivity activity;

    public MenuClickListener(AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                ((AbstractMenuActivity) activity).searchEditText.setText("");
                break;

            case 1:
                ((AbstractMenuActivity) activity).openSearch();
                break;

            default:
                ((SelectLangActivity) activity).onBackPressed();
                break;
        }
    }
}
