/*
 * Keeps an adapter's selectedModules list in step when a single checkbox changes. The constructor
 * used decides mode. Mode 0 is a group row: key is the group title and value its list of module
 * codes. Mode 1 is a module row: key is the module code and value its group title. Both modes
 * finish by redrawing the adapter and calling its moduleListener.
 */
package unnamed;

import android.widget.CompoundButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public final DeleteOrDownloadModuleAdapter owner;

    public final String key;

    public final Serializable value;

    public GroupCheckListener(DeleteOrDownloadModuleAdapter adapter, String moduleCode, String groupTitle) {
        mode = 1;
        owner = adapter;
        this.key = moduleCode;
        value = groupTitle;
    }

    public GroupCheckListener(DeleteOrDownloadModuleAdapter adapter, ArrayList moduleCodes, String groupTitle) {
        mode = 0;
        this.owner = adapter;
        this.value = moduleCodes;
        this.key = groupTitle;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
        int mode = this.mode;
        String key = this.key;
        DeleteOrDownloadModuleAdapter owner = this.owner;
        Serializable value = this.value;

        switch (mode) {
            case 0:
                ArrayList itemsList = (ArrayList) value;
                ArrayList selectedModules = owner.selectedModules;
                // Removing the group's modules before re-adding them avoids duplicates, because an
                // ArrayList accepts repeated entries. The title then precedes its modules.
                if (selected) {
                    selectedModules.removeAll(itemsList);
                    selectedModules.add(key);
                    selectedModules.addAll(itemsList);
                } else {
                    // ArrayList.remove(Object) drops only the first occurrence of the title.
                    selectedModules.remove(key);
                    selectedModules.removeAll(itemsList);
                }

                owner.notifyDataSetChanged();
                owner.moduleListener.onSelectionChanged();
                break;

            default:
                String str = (String) value;
                ArrayList selectedModules2 = owner.selectedModules;
                boolean areAllModulesSelected = false;
                // After adding the module, the code scans the group's module list and stops at the
                // first module not selected. Reaching the end, which an empty group also does,
                // counts as all selected.
                if (selected) {
                    selectedModules2.add(key);
                    Iterator it = ((ArrayList) owner.groups.get(str)).iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (!selectedModules2.contains((String) it.next())) {
                                break;
                            }
                        } else {
                            areAllModulesSelected = true;
                            break;
                        }
                    }

                    // The group title is added only once every module of the group is selected and
                    // the title is not already present.
                    if (areAllModulesSelected && !selectedModules2.contains(str)) {
                        selectedModules2.add(str);
                    }
                } else {
                    // Unchecking a module removes only its code; the group title, if present,
                    // stays in the list.
                    selectedModules2.remove(key);
                }

                owner.notifyDataSetChanged();
                owner.moduleListener.onSelectionChanged();
                break;

        }

    }
}
