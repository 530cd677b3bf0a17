/*
 * Builds a single-choice row of chips from a list of grid positions and reports the series the
 * user picks to a listener. setChipss rebuilds every chip on each call and titles each one through
 * seriesTitle, which reads the translation table. The listener field is read only when a chip
 * becomes checked, so it may be set before or after the chips are built.
 */
package fensator.library.views;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.ui.GridPosition;

import fensator.library.application.FensaTorApplication;

import java.util.List;

import net.ixrivan.vetanatomy.R;

/**
 * The series chips above the card's slice gallery: one chip per series (rowIndex = series id,
 * columnIndex = its slice count) after an "all" chip (rowIndex -1). Checking a chip reports its
 * series id, or -1 for "all".
 */
public class ExtendedChipGroup extends ChipGroup {

    public interface OnChipCheckChangeListener {
        void chipCheckChanged(int filterValue);
    }

    public int maxRow = 0;
    public OnChipCheckChangeListener chipCheckChangeListener;

    public ExtendedChipGroup(Context context) {
        super(context);
    }

    public ExtendedChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One row keeps the chips on a single line; more rows let them wrap.
     */
    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
        setSingleLine(maxRow == 1);
    }

    public void setOnChipCheckChangeListener(OnChipCheckChangeListener listener) {
        this.chipCheckChangeListener = listener;
    }

    /**
     * The group is rebuilt from scratch on each call. With null it is left empty but still
     * requires a single selection. Each element must be a GridPosition, or the cast throws.
     * Example: positions (-1, 40) and (7, 12) give the "all" chip labelled with its string and
     * "(40)", then a chip with series 7's title and "(12)"; the first one starts checked.
     */
    public void setChipss(List chips) {
        removeAllViews();
        setSingleSelection(true);
        setSelectionRequired(true);
        if (chips == null) {
            return;
        }
        for (Object o : chips) {
            final GridPosition position = (GridPosition) o;
            Chip chip = new Chip(getContext());
            chip.setCheckable(true);
            chip.setTag(position.rowIndex);
            String title = position.rowIndex == -1
                    ? getContext().getString(R.string.structure_gallery_all)
                    : seriesTitle(position.rowIndex);
            chip.setText(title + " (" + position.columnIndex + ")");
            addView(chip);
            // The "all" chip is checked before its listener is attached, so building the group
            // reports nothing.
            if (position.rowIndex == -1) {
                chip.setChecked(true);
            }
            chip.setOnCheckedChangeListener((button, isChecked) -> {
                // Under single selection the chip losing its check fires too. Only the newly
                // checked chip reports, with its tag unboxed from the Integer set above.
                if (isChecked && chipCheckChangeListener != null) {
                    chipCheckChangeListener.chipCheckChanged((Integer) button.getTag());
                }
            });
        }
    }

    /**
     * Looks up the series name in the anatomy language. With no translation row, the id itself as
     * text becomes the title, so a chip never ends up without text.
     */
    public static String seriesTitle(int seriesId) {
        Cursor c = FensaTorApplication.getDatabase().rawQuery2(
                "SELECT t.value FROM series AS se INNER JOIN translation AS t ON (t.ixrivan_key = se.name_id AND t.lang_id = ?) WHERE se._id = ?",
                new String[]{String.valueOf(FensaTorApplication.getAnatomyLangId()), String.valueOf(seriesId)});
        String title = c.moveToNext() ? c.getString(0) : String.valueOf(seriesId);
        c.close();
        return title;
    }
}
