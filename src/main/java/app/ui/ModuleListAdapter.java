/*
 * One adapter class serves three lists, picked by mode, and its three Object fields mean different
 * things in each. Mode 0 lists module cards from pairs of module code and optional title, and
 * inflates rows with the inflater kept in data. Mode 1 lists quick-link modules from a list of
 * codes in data, each looked up in a map in extra. Mode 2 shows QuickLinkItems from holder, which
 * setSections fills by joining two lists. Counts, ids, view types, view creation and binding all
 * switch on the same mode, so each field must hold what its mode expects before rows are shown.
 */
package app.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixrivan.vetanatomy.R;

import app.anatomy.core.AnalyticsRegistry;

import app.main.ResourceMappers;

import app.module.db.ModuleDatabase;

import app.support.ModuleFiles;

import app.support.UserSession;

import app.viewer2.SelectionClickListener;

import androidx.core.content.res.ResourcesCompat;

import unnamed.AccessLevel;

import quicklinks.QuickLinkItem;

import quicklinks.QuickLinkViewHolder;

public final class ModuleListAdapter extends RecyclerView.Adapter {
    /**
     * Set only by the constructors: 0 for the activity list, 1 for the quick-links fragment, 2 for
     * the no-argument constructor.
     */
    public int mode;
    /**
     * Mode 0: the LayoutInflater. Mode 1: the list of module codes. Mode 2: the first section
     * list.
     */
    public Object data;
    /**
     * Mode 0: the list of Pairs of module code and display title. Mode 1: the map from module code
     * to ModuleInfo. Mode 2: the second section list.
     */
    public Object extra;
    /**
     * Mode 0: the activity. Mode 1: the result fragment whose itemListener is put on every row.
     * Mode 2: both sections joined, which is the list that is shown.
     */
    public Object holder;

    public ModuleListAdapter() {
        this.mode = 2;
        this.data = new ArrayList();
        this.extra = new ArrayList();
        this.holder = new ArrayList();
    }

    /**
     * Keeps both sections and a joined copy sized to hold them both, with list first. For example,
     * lists of 3 and 2 give 5 rows, and position 3 is the first item of list2. It doesn't notify
     * observers, so the caller must refresh the adapter.
     */
    public final void setSections(List list, List list2) {
        ArrayList arrayList = new ArrayList(list.size() + list2.size());
        arrayList.addAll(list);
        arrayList.addAll(list2);
        this.data = list;
        this.extra = list2;
        this.holder = arrayList;
    }

    @Override
    public final int getItemCount() {
        switch (this.mode) {
            case 0:
                return ((ArrayList) this.extra).size();
            case 1:
                return ((List) this.data).size();
            default:
                return ((List) this.holder).size();
        }
    }

    @Override
    public final long getItemId(int i) {
        // Only mode 2 gives ids of its own, taken from each QuickLinkItem. Other modes return the
        // base adapter's value.
        switch (this.mode) {
            case 2:
                return ((QuickLinkItem) ((List) this.holder).get(i)).itemId;
            default:
                return super.getItemId(i);
        }
    }

    @Override
    public final int getItemViewType(int i) {
        // In mode 2 the view type is the item's viewType. onCreateViewHolder then inflates it as a
        // layout resource.
        switch (this.mode) {
            case 2:
                return ((QuickLinkItem) ((List) this.holder).get(i)).viewType;
            default:
                return super.getItemViewType(i);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.mode) {
            case 0:
                ModuleItemViewHolder moduleViewHolder = (ModuleItemViewHolder) viewHolder;
                // The module id is looked up from the code in the pair. Both go to the click
                // listener, together with this adapter and 1.
                int moduleId = ModuleDatabase.getModuleId(FensaTorApplication.getDatabase(), (String) ((Pair) ((ArrayList) this.extra).get(i)).first);
                String str = (String) ((Pair) ((ArrayList) this.extra).get(i)).first;
                ((CardView) viewHolder.itemView).setCardElevation(0.0f);
                // Card elevation is set to zero on every bind, before the click listener is set.
                viewHolder.itemView.setOnClickListener(new SelectionClickListener(this, moduleId, str, 1));
                try {
                    moduleViewHolder.icon.setImageBitmap(ModuleFiles.loadIcon((String) ((Pair) ((ArrayList) this.extra).get(i)).first));
                } catch (Exception e) {
                    // loadIcon throws its IOException undeclared.
                    moduleViewHolder.icon.setImageResource(R.drawable.icon_place_holder);
                }
                // A null or empty title in the pair falls back to the module's short name from the
                // database, in the current database language.
                if (((Pair) ((ArrayList) this.extra).get(i)).second == null || ((String) ((Pair) ((ArrayList) this.extra).get(i)).second).equals("")) {
                    moduleViewHolder.title.setText(ModuleDatabase.getShortName(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), ModuleDatabase.getModuleId(FensaTorApplication.getDatabase(), (String) ((Pair) ((ArrayList) this.extra).get(i)).first).intValue()));
                } else {
                    moduleViewHolder.title.setText((CharSequence) ((Pair) ((ArrayList) this.extra).get(i)).second);
                }
                // The subtitle is the module's modality name from the database, in the same
                // language.
                moduleViewHolder.subtitle.setText(ModuleDatabase.getModalityNameById(FensaTorApplication.getDatabase(), FensaTorApplication.getDbLangId(), ModuleDatabase.getModuleId(FensaTorApplication.getDatabase(), (String) ((Pair) ((ArrayList) this.extra).get(i)).first).intValue()));
                // 0 is View.VISIBLE, so the status badge is always shown in this mode.
                moduleViewHolder.status.setVisibility(0);
                String str2 = (String) ((Pair) ((ArrayList) this.extra).get(i)).first;
                // free module codes are loaded once and cached
                if (AnalyticsRegistry.cachedNames == null) {
                    AnalyticsRegistry.cachedNames = ModuleDatabase.getFreeModuleCodes(FensaTorApplication.getDatabase());
                }
                // Codes in the cached free list get the free badge and style. Every other code is
                // marked premium.
                if (AnalyticsRegistry.cachedNames.contains(str2)) {
                    moduleViewHolder.status.setBackground(ResourcesCompat.getDrawable(FensaTorApplication.instance.getResources(), R.drawable.rounded_status_module_free, null));
                    moduleViewHolder.status.setText(R.string.module_item_free);
                    return;
                } else {
                    moduleViewHolder.status.setBackground(ResourcesCompat.getDrawable(FensaTorApplication.instance.getResources(), R.drawable.rounded_status_module_premium, null));
                    moduleViewHolder.status.setText(R.string.module_item_premium);
                    return;
                }
            case 1:
                ModuleItemViewHolder itemViewHolder = (ModuleItemViewHolder) viewHolder;
                // Each code in data needs an entry in the map in extra. Title, subtitle and module
                // id all come from that ModuleInfo.
                String str3 = (String) ((List) this.data).get(i);
                ModuleInfo moduleInfo = (ModuleInfo) ((Map) this.extra).get(str3);
                itemViewHolder.title.setText(moduleInfo.title);
                itemViewHolder.subtitle.setText(moduleInfo.subtitle);
                try {
                    // If the icon fails to load, the stack trace is printed and the placeholder is
                    // shown.
                    itemViewHolder.icon.setImageBitmap(ModuleFiles.loadIcon(str3));
                } catch (Exception e) {
                    e.printStackTrace();
                    itemViewHolder.icon.setImageResource(R.drawable.icon_place_holder);
                }
                itemViewHolder.itemView.setClickable(true);
                View view = itemViewHolder.itemView;
                // The Bundle tag is rebuilt on every bind, so a recycled view carries the module
                // id and code of its current row.
                Bundle bundle = new Bundle();
                int moduleId2 = moduleInfo.moduleId;
                bundle.putInt("module_id", moduleId2);
                bundle.putString("module_code", str3);
                view.setTag(bundle);
                // The access level comes from the current session for this module. Level 1 shows
                // the free label, level 2 hides the label (8 is View.GONE), and any other value
                // shows premium.
                int levelOf = AccessLevel.levelOf(UserSession.resolveAction(UserSession.getCurrent(), moduleId2));
                TextView textView = itemViewHolder.status;
                if (levelOf == 1) {
                    textView.setText(R.string.module_item_free);
                    textView.setTextColor(ResourcesCompat.getColor(itemViewHolder.itemView.getResources(), R.color.color_accent_night, null));
                    textView.setVisibility(0);
                    return;
                } else if (levelOf != 2) {
                    textView.setText(R.string.module_item_premium);
                    textView.setTextColor(ResourcesCompat.getColor(itemViewHolder.itemView.getResources(), R.color.color_accent_night, null));
                    textView.setVisibility(0);
                    return;
                } else {
                    textView.setVisibility(8);
                    return;
                }
            // Mode 2 leaves all binding to the item itself.
            default:
                ((QuickLinkItem) ((List) this.holder).get(i)).bindView(viewHolder.itemView);
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.mode) {
            case 0:
                // attachToRoot is false because RecyclerView attaches the row itself.
                return new ModuleItemViewHolder(((LayoutInflater) this.data).inflate(R.layout.module_item, viewGroup, false));
            case 1:
                View inflateLayout = ResourceMappers.inflateLayout(viewGroup, R.layout.module_item_quick_links, viewGroup, false);
                // All quick-link rows share the fragment's single itemListener.
                inflateLayout.setOnClickListener(((QuickLinksResultFragment) this.holder).itemListener);
                return new ModuleItemViewHolder(inflateLayout);
            default:
                // In mode 2 the view type is a layout resource id, taken from getItemViewType.
                return new QuickLinkViewHolder(ResourceMappers.inflateLayout(viewGroup, i, viewGroup, false));
        }
    }

    /**
     * The int argument is not used. The mode is 1, as in the one-argument constructor.
     */
    public ModuleListAdapter(QuickLinksResultFragment quickLinksResultFragment, int i) {
        this(quickLinksResultFragment);
        this.mode = 1;
    }

    /**
     * The given list is stored as it is, not copied.
     */
    public ModuleListAdapter(FragmentActivity fragmentActivity, ArrayList arrayList) {
        this.mode = 0;
        this.data = LayoutInflater.from(fragmentActivity);
        this.extra = arrayList;
        this.holder = fragmentActivity;
    }

    /**
     * data starts empty, so no row is bound until it is filled. extra starts null and must hold
     * the code map by then.
     */
    public ModuleListAdapter(QuickLinksResultFragment quickLinksResultFragment) {
        this.mode = 1;
        this.holder = quickLinksResultFragment;
        this.data = new ArrayList();
        this.extra = null;
    }
}
