package app.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.module.db.ModuleDatabase;

import androidx.appcompat.content.res.AppCompatResources;

import fensator.library.application.FensaTorApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.ixrivan.vetanatomy.R;

/**
 * Shows one section of quick-link modules in a one-column grid. Entries are found by module code
 * in a map built once in onCreate.
 */
public class QuickLinksResultFragment extends Fragment {
    public TextView titleView = null;
    public RecyclerView resultGrid = null;
    public final ModuleListAdapter adapter = new ModuleListAdapter(this, 0);
    public SparseArray sectionsById = null;
    public ArrayList sectionNames = null;
    public HashMap itemsByCode = null;
    public SubscriptionHandler headerClickListener = null;
    public int selectedIndex = 1;
    public final ActionClickListener itemListener = new ActionClickListener(this, 1);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keyed by ixrivan_code. If two rows share a code, the last row read wins.
        itemsByCode = new HashMap();
        Cursor c = ModuleDatabase.queryModuleDetails(
                FensaTorApplication.getDatabase(),
                FensaTorApplication.getDbLangId());
        try {
            int index = c.getColumnIndex("_id");
            int codeIndex = c.getColumnIndex("ixrivan_code");
            int nameIndex = c.getColumnIndex("name");
            int atIndex = c.getColumnIndex("modality_name");

            while (c.moveToNext()) {
                int id = c.getInt(index);
                String code = c.getString(codeIndex);
                String name = c.getString(nameIndex);
                String atName = c.getString(atIndex);
                ModuleInfo item = new ModuleInfo(id, name, atName);
                itemsByCode.put(code, item);
            }
        } finally {
            // An error from close is swallowed so it cannot hide an exception thrown by the read
            // loop.
            try { c.close(); } catch(Exception e) {}
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.quick_links_result_layout,
                container,false);

        titleView = result.findViewById(R.id.quick_links_result_title);
        titleView.setOnClickListener(new ActionClickListener(this, 0));

        Resources r = getResources();
        boolean tablet = r.getBoolean(R.bool.is_tablet);
        // The title click listener is set on every device. Only phones also get the ripple
        // background and the leading back arrow.
        if(!tablet) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            titleView.setBackgroundResource(typedValue.resourceId);
            Drawable arrow = AppCompatResources.getDrawable(
                    getContext(), R.drawable.ic_baseline_arrow_back_ios_24);
            // 24dp square back arrow
            int size = Math.round(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 24, r.getDisplayMetrics()));
            // setCompoundDrawables draws with the bounds as given, so they must be set. At density
            // 2.0, 24 dp gives 48 px.
            arrow.setBounds(0, 0, size, size);
            titleView.setCompoundDrawables(arrow, null, null, null);
        }
        resultGrid = result.findViewById(R.id.quick_links_result_grid);
        GridLayoutManager glm = new GridLayoutManager(getContext(), 1);
        resultGrid.setLayoutManager(glm);
        // The views exist now, so this call also attaches the adapter and sets the title.
        showSection(selectedIndex);
        return result;
    }

    public void showSection(int index) {
        // index must already have an entry in sectionsById, or addAll gets no collection to add.
        if(sectionsById == null) {
            sectionsById = new SparseArray();
            sectionNames = new ArrayList();
        }
        adapter.extra = itemsByCode;
        ((List)adapter.data).clear();
        ((List)adapter.data).addAll((Collection)sectionsById.get(index));
        // Stored even when no view exists, so onCreateView shows the same section again.
        selectedIndex = index;
        if(resultGrid != null) {
            resultGrid.setAdapter(adapter);
            // Sections are numbered from 1, so index 1 reads sectionNames[0]. The name is a string
            // resource name, and when none matches, getIdentifier returns 0 and the generic
            // modules title is used.
            String name = (String)sectionNames.get(index-1);
            int id = getResources().getIdentifier(name, "string",
                    FensaTorApplication.instance.getPackageName());
            String title;
            if(id != 0) title = getString(id);
            else title = getString(R.string.modules);
            titleView.setText(title);
        }
    }
}
