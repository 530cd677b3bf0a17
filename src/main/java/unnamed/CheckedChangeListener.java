/*
 * Reacts to a checkbox change in one of two ways chosen by mode. In mode 0 it rebuilds an
 * adapter's whole selection, either every group title and module or nothing, then redraws the list
 * and notifies the adapter's listener. In any other mode it enables or disables a Button to match
 * the checkbox.
 */
package unnamed;

import android.widget.Button;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;


/**
 * mode picks the behavior and fixes the type of target. 0 is a DeleteOrDownloadModuleAdapter and any other
 * value is a Button.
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
                DeleteOrDownloadModuleAdapter adapter = (DeleteOrDownloadModuleAdapter) target;
                ArrayList selectedModules = adapter.selectedModules;
                // Clearing first means unchecking leaves an empty selection and checking never
                // adds entries twice.
                selectedModules.clear();
                if (selected) {
                    // Each group title is added before its modules. For example, groups {"Head":
                    // ["A", "B"]} yield ["Head", "A", "B"].
                    Set<Map.Entry> entries = (Set<Map.Entry>) adapter.groups.entrySet();
                    for (Map.Entry entry : entries) {
                        String groupTitle= (String) entry.getKey();
                        ArrayList modules = (ArrayList) entry.getValue();
                        selectedModules.add(groupTitle);
                        Iterator it = modules.iterator();
                        while (it.hasNext()) {
                            String abbreviation = (String) it.next();
                            selectedModules.add(abbreviation);
                        }
                    }
                }
                // Redraws the rows so their checkboxes reflect the new list, then tells the
                // adapter's listener that the selection changed.
                adapter.notifyDataSetChanged();
                adapter.moduleListener.onSelectionChanged();

                break;

            default:
                // Any nonzero mode treats target as a Button, so a different target type throws
                // ClassCastException here.
                Button button2 = (Button) target;
                button2.setEnabled(selected);
                break;
        }

    }
}
