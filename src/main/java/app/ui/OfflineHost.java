/*
 * Toggles the full translation list of a StructureCardFragment. While at most five keys are shown,
 * a click inflates a row for each translation not yet shown and appends it to linearTranslations.
 * It also records the key, switches the label and arrow to the hide state, and posts
 * ViewUpdateTask to the detail scroll view. Otherwise the click removes every row after the fifth,
 * drops the matching keys and restores the label and arrow.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.ixrivan.vetanatomy.R;

public final class OfflineHost implements View.OnClickListener {
    public final StructureCardFragment fragment;
    /**
     * Keys in the same order as the rows in linearTranslations; the collapse branch removes
     * entries by index and relies on that match.
     */
    public final ArrayList shownKeys;
    public final HashMap translations;

    public OfflineHost(StructureCardFragment fragment, ArrayList shownKeys, HashMap translations) {
        this.fragment = fragment;
        this.shownKeys = shownKeys;
        this.translations = translations;
    }

    @Override
    public final void onClick(View v) {
        // Example: with 3 keys shown and 8 translations, the 5 missing rows are appended, giving
        // 8. The next click collapses back to 5, and the click after that expands again.
        if (shownKeys.size() <= 5) {
            for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) this.translations.entrySet()) {
                if (!this.shownKeys.contains(entry.getKey())) {
                    View item_translation = fragment.getLayoutInflater().inflate(R.layout.structure_translation_item, null);
                    TextView textLang = item_translation.findViewById(R.id.lang);
                    TextView textTranslation = item_translation.findViewById(R.id.translation);
                    textLang.setText(entry.getKey());
                    textTranslation.setText(entry.getValue());

                    fragment.linearTranslations.addView(item_translation);
                    shownKeys.add(entry.getKey());
                    // This is set inside the loop, so the label and arrow stay as they were when
                    // every translation is already shown.
                    fragment.textAllTranslations.setText(FensaTorApplication.instance.getString(R.string.hide_translations));
                    fragment.arrowAllTranslation.setRotation(180f);
                }
            }
            fragment.structureDetailScroll.post(new ViewUpdateTask(this, 3));
        } else {
            // Counting down from the last row keeps each removal from shifting the indices still
            // to visit. With 8 rows it removes 7, 6 and 5, leaving five.
            for (int i = (fragment.linearTranslations.getChildCount() - 1); i > 4; i--) {
                fragment.linearTranslations.removeViewAt(i);
                shownKeys.remove(i);
                fragment.textAllTranslations.setText(FensaTorApplication.instance.getString(R.string.all_translations));
                fragment.arrowAllTranslation.setRotation(0f);
            }
        }
    }
}
