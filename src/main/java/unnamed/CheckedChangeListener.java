package unnamed;

import android.widget.Button;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.anatomy.core.ChipGroupWrapper;
import app.ui.PdfWebViewFragment;
import checkable.ChipGroupHelper;
import checkable.ChipGroupListener;

/**
 * mode picks the behavior and fixes the type of target. 0 is a ModuleListAdapter, 1 is a Chip, and
 * any other value is a Button.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public final Object target;

    public CheckedChangeListener(Object target, int index) {
        mode = index;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean selected) {
        int mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0:
                ModuleListAdapter adapter = (ModuleListAdapter) target;
                ArrayList selectedModules = adapter.selectedModules;
                // Select-all: the list is emptied first, so unchecking leaves nothing selected.
                selectedModules.clear();
                if (selected) {
                    Set<Map.Entry> entries = (Set<Map.Entry>) adapter.groups.entrySet();
                    for (Map.Entry entry : entries) {
                        String groupTitle= (String) entry.getKey();
                        ArrayList modules = (ArrayList) entry.getValue();
                        // Each group title goes in ahead of its modules, so the list mirrors the
                        // grouping.
                        selectedModules.add(groupTitle);
                        Iterator it = modules.iterator();
                        while (it.hasNext()) {
                            String abbreviation = (String) it.next();
                            selectedModules.add(abbreviation);
                        }
                    }
                }
                // Redraw before telling the listener, so rows already reflect the new selection.
                adapter.notifyDataSetChanged();
                adapter.moduleListener.onSelectionChanged();

                break;

            case 1:
                Chip chip= (Chip) target;
                ChipGroupListener chipGroupListener = chip.internalCheckedListener;
                if (chipGroupListener != null) {
                    ChipGroupWrapper chipGroupWrapper= (ChipGroupWrapper) chipGroupListener;
                    if (selected) {
                        ChipGroupHelper chipGroupHelper= (ChipGroupHelper) chipGroupWrapper.owner;
                        // check and uncheck return true only when the group's state changed, so
                        // notifications fire only on real changes.
                        if (chipGroupHelper.check(chip)) {
                            ((ChipGroupHelper) chipGroupWrapper.owner).notifyCheckedChanged();
                        }
                    } else {
                        ChipGroupHelper chipGroupHelper2= (ChipGroupHelper) chipGroupWrapper.owner;
                        LinkedHashSet linkedHashSet= chipGroupHelper2.checkedItems;
                        if (chipGroupHelper2.uncheck(chip, linkedHashSet)) {
                            ((ChipGroupHelper) chipGroupWrapper.owner).notifyCheckedChanged();
                        }
                    }
                }

                // The chip's own listener runs after the group has been updated.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.checkedListener;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(button, selected);
                    break;
                }
                break;

            default:
                Button button2 = (Button) target;
                int defaultValue = PdfWebViewFragment.DEFAULT_VALUE;
                // The button is enabled exactly while the box is checked.
                button2.setEnabled(selected);
                break;
        }

    }
}
