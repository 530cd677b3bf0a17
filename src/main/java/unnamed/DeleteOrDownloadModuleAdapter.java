/*
 * Shows modules grouped by region in a RecyclerView with checkboxes: row 0 is a header, row 1 a
 * select-all row, and then each region row is followed by one row per module code in its list.
 * getItemViewType and onBindViewHolder both turn a position into a row by walking the groups map
 * in its iteration order, counting one for the region and one for each module, so they agree only
 * while that map is unchanged. Selection lives in selectedModules, which binding reads to set
 * checkboxes and from which it drops regions that are no longer fully selected. Mode 1 uses the
 * delete layout and size subtitles; other modes use the download layout.
 */
package unnamed;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.anatomy.core.AnalyticsRegistry;
import app.database.DatabaseGateway;
import app.database.SqlCipherGateway;
import app.module.db.ModuleDatabase;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.ixrivan.vetanatomy.R;

public final class DeleteOrDownloadModuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType besides 0 for the header; onCreateViewHolder tells
     * only the header apart and gives these three kinds the same holder class.
     */
    public final int viewTypeModule;
    public final int viewTypeRegion;
    public final int viewTypeSelectAll;

    /**
     * Region key to an ArrayList of module codes; its iteration order fixes the order of the
     * region and module rows.
     */
    public final HashMap groups;
    /**
     * Module code to Bitmap; a code with no entry gets the placeholder icon.
     */
    public final HashMap icons;
    /**
     * 1 selects the delete layout, the header text and size subtitles; any other value selects the
     * download layout and hides the header.
     */
    public final int mode;
    public final SelectionListener moduleListener;
    /**
     * Module codes and region keys that are currently checked; it starts empty, and the bind code
     * here only removes region keys from it.
     */
    public final ArrayList selectedModules;
    /**
     * Byte counts keyed by region and by module code, shown through Formatter.formatFileSize; in
     * mode 1 every bound region and module needs an entry.
     */
    public final HashMap sizes;

    public DeleteOrDownloadModuleAdapter(HashMap groups, HashMap icons, HashMap sizes, SelectionListener moduleCheckChanged, int mode) {
        this.groups = groups;
        this.icons = icons;
        this.sizes = sizes;
        this.moduleListener = moduleCheckChanged;
        this.mode = mode;
        this.selectedModules = new ArrayList();
        this.viewTypeSelectAll = 1;
        this.viewTypeRegion = 2;
        this.viewTypeModule = 3;
    }

    @Override
    public int getItemCount() {
        // Header row and "select all" row, then one row per region followed by its modules
        int count = 2;
        // Each region adds one row for itself plus one per module; regions of 3 and 2 modules give
        // 2 + 4 + 3 = 9 rows.
        for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
            String key = (String) entry.getKey();
            count++;
            count += ((ArrayList) entry.getValue()).size();
        }
        return count;
    }

    /**
     * Walks the rows in the same order as getItemCount, starting the counter at 1 so the first
     * region falls on position 2; with regions [a1, a2] and [b1], positions 2 to 6 give region,
     * module, module, region, module.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return viewTypeSelectAll;
        }
        Iterator entryIterator = groups.entrySet().iterator();
        int index = 1;
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            String key = (String) entry.getKey();
            Iterator moduleIterator = ((ArrayList) entry.getValue()).iterator();
            index++;
            if (index == position) {
                return viewTypeRegion;
            }
            while (moduleIterator.hasNext()) {
                String code = (String) moduleIterator.next();
                index++;
                if (index == position) {
                    return viewTypeModule;
                }
            }
        }
        // A position past the last row falls through to the module type instead of failing.
        return viewTypeModule;
    }

    /**
     * Positions 0 and 1 are handled directly. Any other position is found by the same walk as
     * getItemViewType, and only the matching region or module row writes to the holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map.Entry entry;
        boolean allModulesSelected;
        if (holder instanceof HeaderViewHolder) {
            int mode = this.mode;
            // In any mode other than 1 the header is hidden, so position 0 shows nothing.
            if (mode == 1) {
                ((HeaderViewHolder) holder).headerText.setText(FensaTorApplication.instance.getString(R.string.deleted_modules_unavailable_offline));
                return;
            } else {
                ((HeaderViewHolder) holder).headerText.setVisibility(View.GONE);
                return;
            }
        }
        if (holder instanceof ModuleViewHolder) {
            final ModuleViewHolder moduleViewHolder = (ModuleViewHolder) holder;
            boolean allSelected = true;
            // Row 1 is the select-all row; it uses the same holder as region and module rows, so
            // it is recognised by position, not by holder class.
            if (position == 1) {
                holder.itemView.setOnClickListener(new CheckBoxToggleListener(moduleViewHolder.checkBox, 0));
                moduleViewHolder.titleView.setText(FensaTorApplication.instance.getString(R.string.select_all));
                Iterator entryIterator = this.groups.entrySet().iterator();
                long totalSize = 0;
                int moduleCount = 0;
                while (entryIterator.hasNext()) {
                    Map.Entry groupEntry = (Map.Entry) entryIterator.next();
                    String region = (String) groupEntry.getKey();
                    ArrayList moduleCodes = (ArrayList) groupEntry.getValue();
                    // Only regions with a size entry count toward both totals, in either mode:
                    // regions A with 3 modules and 100 bytes and B with 2 modules and no entry
                    // give 3 modules and 100 bytes.
                    if (this.sizes.containsKey(region)) {
                        Object regionSize = this.sizes.get(region);
                        totalSize += ((Number) regionSize).longValue();
                        moduleCount += moduleCodes.size();
                    }
                }
                moduleViewHolder.container.setBackgroundResource(0);
                if (this.mode == 1) {
                    TextView subtitle = moduleViewHolder.subtitleView;
                    String quantityString = FensaTorApplication.instance.getResources().getQuantityString(R.plurals.nb_of_modules_with_size, moduleCount);
                    String text = String.format(quantityString, Arrays.copyOf(new Object[]{
                        Integer.valueOf(moduleCount), Formatter.formatFileSize(FensaTorApplication.instance, totalSize)
                    }, 2));
                    subtitle.setText(text);
                } else {
                    TextView subtitle = moduleViewHolder.subtitleView;
                    String quantityString = FensaTorApplication.instance.getResources().getQuantityString(R.plurals.nb_of_modules, moduleCount);
                    String text = String.format(quantityString, Arrays.copyOf(new Object[]{
                        Integer.valueOf(moduleCount)
                    }, 1));
                    subtitle.setText(text);
                }
                moduleViewHolder.iconView.setVisibility(View.GONE);
                moduleViewHolder.itemView.setTag(SelectionType.SELECT_ALL);
                // The listener is cleared before setChecked so the check set in code fires no
                // callback, and the new listener is attached only afterwards; the region and
                // module branches use the same order.
                moduleViewHolder.checkBox.setOnCheckedChangeListener(null);
                // Only the number of entries is compared, not which ones: select-all is checked
                // when selectedModules holds one entry per region and module row, so regions of 3
                // and 2 modules need 7 entries.
                if (this.selectedModules.size() != getItemCount() - 2) {
                    allSelected = false;
                }
                moduleViewHolder.checkBox.setChecked(allSelected);
                if (this.mode == 2) {
                    // INVISIBLE hides the dividers but keeps their space.
                    moduleViewHolder.dividerView.setVisibility(View.INVISIBLE);
                    moduleViewHolder.bottomDividerView.setVisibility(View.INVISIBLE);
                }
                moduleViewHolder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
                return;
            }
            holder.itemView.setOnClickListener(new CheckBoxToggleListener(moduleViewHolder.checkBox, 1));
            // The counter starts at 1 so the first region is compared with position 2, the same as
            // in getItemViewType.
            int index = 1;
            Iterator entryIterator = this.groups.entrySet().iterator();
            while (entryIterator.hasNext()) {
                entry = (Map.Entry) entryIterator.next();
                String region = (String) entry.getKey();
                ArrayList moduleCodes = (ArrayList) entry.getValue();
                index++;
                boolean selectionChanged = false;
                if (index == position) {
                    // The title is the string resource whose id AnalyticsRegistry.getSectionLabel
                    // returns for the region key.
                    moduleViewHolder.titleView.setText(FensaTorApplication.instance.getString(AnalyticsRegistry.getSectionLabel(region)));
                    // In mode 1 sizes.get(region) is unboxed, so every region needs a size entry
                    // to be bound.
                    if (this.mode == 1) {
                        TextView subtitle = moduleViewHolder.subtitleView;
                        String quantityString = FensaTorApplication.instance.getResources().getQuantityString(R.plurals.nb_of_modules_with_size, moduleCodes.size());
                        String text = String.format(quantityString, Arrays.copyOf(new Object[]{
                            moduleCodes.size(), Formatter.formatFileSize(FensaTorApplication.instance, ((Number) this.sizes.get(region)).longValue())
                        }, 2));
                        subtitle.setText(text);
                    } else {
                        TextView subtitle = moduleViewHolder.subtitleView;
                        String quantityString = FensaTorApplication.instance.getResources().getQuantityString(R.plurals.nb_of_modules, moduleCodes.size());
                        String text = String.format(quantityString, Arrays.copyOf(new Object[]{
                            Integer.valueOf(moduleCodes.size())
                        }, 1));
                        subtitle.setText(text);
                    }
                    moduleViewHolder.iconView.setVisibility(View.GONE);
                    // Mode 1 region rows show both dividers; other modes enlarge the title to 18sp
                    // and keep the dividers invisible so they still take up space.
                    if (this.mode == 1) {
                        moduleViewHolder.dividerView.setVisibility(View.VISIBLE);
                        moduleViewHolder.bottomDividerView.setVisibility(View.VISIBLE);
                    } else {
                        moduleViewHolder.titleView.setTextSize(18.0f);
                        moduleViewHolder.dividerView.setVisibility(View.INVISIBLE);
                        moduleViewHolder.bottomDividerView.setVisibility(View.INVISIBLE);
                    }
                    holder.itemView.setTag(SelectionType.REGION);
                    moduleViewHolder.checkBox.setOnCheckedChangeListener(null);
                    moduleViewHolder.container.setBackgroundResource(0);
                    // An empty region counts as fully selected, because the loop ends without
                    // finding a missing code.
                    Iterator moduleIterator = moduleCodes.iterator();
                    while (true) {
                        if (!moduleIterator.hasNext()) {
                            allModulesSelected = true;
                            break;
                        }
                        String code = (String) moduleIterator.next();
                        if (!selectedModules.contains(code)) {
                            allModulesSelected = false;
                            break;
                        }
                    }
                    // A region stays selected only while all of its modules are selected
                    if (this.selectedModules.contains(region) && !allModulesSelected) {
                        this.selectedModules.remove(region);
                        selectionChanged = true;
                    }
                    moduleViewHolder.checkBox.setChecked(allModulesSelected);
                    moduleViewHolder.checkBox.setOnCheckedChangeListener(new GroupCheckListener(this, moduleCodes, region));
                    // The callback fires only after the new listener is attached, and only when a
                    // region key was just removed from selectedModules.
                    if (selectionChanged) {
                        moduleListener.onSelectionChanged();
                    }
                } else {
                    // When the region row is not the target, its modules are counted one by one;
                    // once the counter passes the position no later row can match, so the rest of
                    // the walk writes nothing.
                    Iterator moduleIterator = moduleCodes.iterator();
                    while (moduleIterator.hasNext()) {
                        final String moduleCode = (String) moduleIterator.next();
                        index++;
                        if (index == position) {
                            // The display name is queried on every bind, using the module code and
                            // the database language id; if no row matches, the title is set to
                            // null.
                            DatabaseGateway gateway = FensaTorApplication.getDatabase();
                            String[] queryArgs = {moduleCode, String.valueOf(FensaTorApplication.getDbLangId())};
                            Cursor cursor = ((SqlCipherGateway) gateway).rawQuery2("SELECT value FROM module m,module_translation WHERE ixrivan_code = ? AND short_name_id = ixrivan_key AND lang_id = ?", queryArgs);
                            String moduleName = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : null;
                            cursor.close();
                            moduleViewHolder.titleView.setText(moduleName);
                            // In mode 1 the subtitle joins the modality name and the formatted
                            // size, which needs a sizes entry for the module code.
                            if (this.mode == 1) {
                                TextView subtitle = moduleViewHolder.subtitleView;
                                String text = String.format("%s - %s", Arrays.copyOf(new Object[]{
                                    ModuleDatabase.getModalityNameByCode(FensaTorApplication.getDbLangId(), FensaTorApplication.getDatabase(), moduleCode), Formatter.formatFileSize(FensaTorApplication.instance, ((Number) this.sizes.get(moduleCode)).longValue())
                                }, 2));
                                subtitle.setText(text);
                            } else {
                                moduleViewHolder.subtitleView.setText(ModuleDatabase.getModalityNameByCode(FensaTorApplication.getDbLangId(), FensaTorApplication.getDatabase(), moduleCode));
                            }
                            moduleViewHolder.iconView.setVisibility(View.VISIBLE);
                            moduleViewHolder.dividerView.setVisibility(View.GONE);
                            moduleViewHolder.bottomDividerView.setVisibility(View.GONE);
                            holder.itemView.setTag(SelectionType.MODULE);
                            // Modules without a bitmap get the placeholder resource.
                            Bitmap bitmap = (Bitmap) this.icons.get(moduleCode);
                            if (bitmap != null) {
                                moduleViewHolder.iconView.setImageBitmap(bitmap);
                            } else {
                                moduleViewHolder.iconView.setImageResource(R.drawable.icon_place_holder);
                            }
                            moduleViewHolder.checkBox.setOnCheckedChangeListener(null);
                            // The checked state and the selected background both come from
                            // selectedModules and are set again on every bind, because a recycled
                            // holder may have shown another module.
                            moduleViewHolder.checkBox.setChecked(this.selectedModules.contains(moduleCode));
                            if (moduleViewHolder.checkBox.isChecked()) {
                                moduleViewHolder.container.setBackgroundResource(R.drawable.rounded_module_selected);
                            } else {
                                moduleViewHolder.container.setBackgroundResource(0);
                            }
                            // Module rows pass the module code and its region key to
                            // GroupCheckListener, while region rows pass the region's whole code
                            // list.
                            moduleViewHolder.checkBox.setOnCheckedChangeListener(new GroupCheckListener(this, moduleCode, region));
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Only view type 0 gets the header layout. Select-all, region and module rows all share
     * ModuleViewHolder, inflated from the delete layout in mode 1 and the download layout
     * otherwise, which is why onBindViewHolder tells them apart by position.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_text_header, parent, false);
            return new HeaderViewHolder(view);
        }
        if (this.mode == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delete_module_item, parent, false);
            return new ModuleViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_module_item, parent, false);
        return new ModuleViewHolder(view);
    }
}
