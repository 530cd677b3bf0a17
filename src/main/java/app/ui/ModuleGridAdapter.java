/*
 * Binds a cursor of module rows to three kinds of grid cells, chosen by the sign of each row's
 * _id: zero is the header with download controls and filter spinners, negative ids are region
 * titles, positive ids are module cards. Binding reads the host LoaderFragment's sizeMode,
 * filterMode, downloadState and bitmapCache. On each header bind, every spec from
 * AnalyticsRegistry gets a reused or newly added FilterSpinner and a fresh adapter whose options
 * come from a database query. onCreateViewHolder must return the holder class that
 * onBindViewHolder casts to for the same view type.
 */
package app.ui;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fensator.library.application.FensaTorApplication;
import fensator.library.views.DynamicGridView;
import fensator.library.views.FilterSpinner;
import fensator.library.views.SpinnerCheckboxAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ixrivan.vetanatomy.R;

import app.main.ResourceMappers;
import app.support.DistinctValues;
import app.support.FilterOption;
import app.support.UserSession;
import app.download.DownloadState;
import app.module.db.ModuleDatabase;
import app.viewer2.SwitchableTouchListener;
import unnamed.AccessLevel;
import app.download.DownloadProgress;
import app.database.SqlCipherGateway;
import app.anatomy.core.AnalyticsRegistry;

public final class ModuleGridAdapter extends DynamicGridView.CursorRecyclerViewAdapter {
    /**
     * Fragment that supplies the display state read while binding, plus the layout inflater, the
     * activity and the module click listener.
     */
    public final LoaderFragment host;

    public ModuleGridAdapter(LoaderFragment host) {
        this.host = host;
    }

    @Override
    public int getItemViewType(int cursorPosition) {
        // Maps the adapter position to its cursor row; the row's _id decides the type, e.g. _id 0
        // gives 0 (header), -3 gives 1 (title), 42 gives 2 (module card).
        Cursor cursor = getCursorAtExternalPosition(cursorPosition);
        int position = cursor.getInt(cursor.getColumnIndex("_id"));
        if (position == 0) {
            return 0;
        }
        return position < 0 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        TitleViewHolder titleViewHolder;
        DownloadViewHolder downloadViewHolder;
        ModuleItemViewHolder moduleViewHolder;
        Cursor cursor2 = cursor;
        // The row's _id; for module rows it is the module id used in the tag bundle, as the
        // bitmapCache key and in the access status lookup.
        int intValue = Integer.valueOf(cursor2.getInt(cursor2.getColumnIndex("_id"))).intValue();
        int itemViewType = viewHolder.getItemViewType();
        // Casts the holder once by view type; the other two holder variables stay null and are
        // only touched in the branch for their own type below.
        if (itemViewType == 0) {
            downloadViewHolder = (DownloadViewHolder) viewHolder;
            titleViewHolder = null;
            moduleViewHolder = null;
        } else if (itemViewType == 1) {
            titleViewHolder = (TitleViewHolder) viewHolder;
            downloadViewHolder = null;
            moduleViewHolder = null;
            // Title rows keep their region string on the holder so the title branch can look up
            // its label.
            titleViewHolder.tag = cursor2.getString(cursor2.getColumnIndex("region"));
        } else {
            downloadViewHolder = null;
            moduleViewHolder = (ModuleItemViewHolder) viewHolder;
            titleViewHolder = null;
        }
        if (itemViewType == 0) {
            // Download controls show only when AccessLevel.matches accepts sizeMode with 3 and
            // filterMode with 1; otherwise the layout, button, indicator and cancel container are
            // all hidden.
            if (AccessLevel.matches(this.host.sizeMode, 3) && AccessLevel.matches(this.host.filterMode, 1)) {
                downloadViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                downloadViewHolder.progressIndicator.setVisibility(View.VISIBLE);
                DownloadState downloadState = this.host.downloadState;
                List progressList;
                // No download state or no progress list means nothing is running: the download
                // button shows, using the download drawable when ModuleDatabase.hasOtherModules
                // returns true for the cached list and download_fill otherwise, and cancel is
                // hidden.
                if (downloadState == null || (progressList = (List) downloadState.progressList) == null) {
                    if (ModuleDatabase.hasOtherModules(FensaTorApplication.getDatabase(), FensaTorApplication.cachedList)) {
                        downloadViewHolder.downloadButton.setVisibility(View.VISIBLE);
                        downloadViewHolder.downloadButton.setImageDrawable(AppCompatResources.getDrawable(FensaTorApplication.instance, R.drawable.download));
                    } else {
                        downloadViewHolder.downloadButton.setVisibility(View.VISIBLE);
                        downloadViewHolder.downloadButton.setImageDrawable(AppCompatResources.getDrawable(FensaTorApplication.instance, R.drawable.download_fill));
                    }
                    downloadViewHolder.cancelContainer.setVisibility(View.GONE);
                } else {
                    // Averages progress over all list entries; e.g. 40 and 80 give 120 / 2 = 60 on
                    // the header indicator. Integer division truncates, so 33 and 34 give 33.
                    Iterator it = progressList.iterator();
                    int size = 0;
                    int total = 0;
                    while (it.hasNext()) {
                        DownloadProgress downloadProgress = (DownloadProgress) it.next();
                        total += downloadProgress.progress;
                        size++;
                    }
                    if (size > 0) {
                        // overall progress is the mean of the running downloads
                        int average = total / size;
                        downloadViewHolder.downloadButton.setVisibility(View.GONE);
                        downloadViewHolder.cancelContainer.setVisibility(View.VISIBLE);
                        downloadViewHolder.progressIndicator.setProgress(average);
                    } else {
                        // An empty progress list falls back to the same idle button as no list at
                        // all, but also sets the indicator to 100.
                        if (ModuleDatabase.hasOtherModules(FensaTorApplication.getDatabase(), FensaTorApplication.cachedList)) {
                            downloadViewHolder.downloadButton.setVisibility(View.VISIBLE);
                            downloadViewHolder.downloadButton.setImageDrawable(AppCompatResources.getDrawable(FensaTorApplication.instance, R.drawable.download));
                        } else {
                            downloadViewHolder.downloadButton.setVisibility(View.VISIBLE);
                            downloadViewHolder.downloadButton.setImageDrawable(AppCompatResources.getDrawable(FensaTorApplication.instance, R.drawable.download_fill));
                        }
                        downloadViewHolder.cancelContainer.setVisibility(View.GONE);
                        downloadViewHolder.progressIndicator.setProgress(100);
                    }
                }
                // DownloadClickListener gets action code 0 here for cancel, 1 for the header
                // download button and 2 for a module card's download icon.
                downloadViewHolder.cancelContainer.setOnClickListener(new DownloadClickListener(this, 0));
            } else {
                downloadViewHolder.downloadLayout.setVisibility(View.GONE);
                downloadViewHolder.downloadButton.setVisibility(View.GONE);
                downloadViewHolder.progressIndicator.setVisibility(View.GONE);
                downloadViewHolder.cancelContainer.setVisibility(View.GONE);
            }
            downloadViewHolder.downloadButton.setOnClickListener(new DownloadClickListener(this, 1));
            // Every spec is processed on each header bind, so each spinner's options reflect the
            // current selections of all the other specs.
            Iterator it2 = AnalyticsRegistry.getModuleSpecs().iterator();
            while (it2.hasNext()) {
                DistinctValues module = (DistinctValues) it2.next();
                LayoutInflater inflater = this.host.getLayoutInflater();
                FilterSpinner spinner = null;
                boolean exists = false;
                int childIndex = 0;
                ViewGroup linearSpinner;
                // reuse the spinner already added for this table, if any
                while (true) {
                    int specCount = AnalyticsRegistry.getModuleSpecs().size();
                    linearSpinner = downloadViewHolder.linearSpinner;
                    // Scans child indexes 0 through specCount inclusive; getChildAt returns null
                    // past the last child, which the null check skips. If several children carry
                    // the same table tag, the last one found is used.
                    if (childIndex > specCount) {
                        break;
                    }
                    if (linearSpinner.getChildAt(childIndex) != null && linearSpinner.getChildAt(childIndex).getTag().equals(module.table)) {
                        spinner = (FilterSpinner) linearSpinner.getChildAt(childIndex).findViewById(R.id.spinner_filter);
                        exists = true;
                    }
                    childIndex++;
                }
                // A spinner layout is inflated and tagged with the spec's table only on the first
                // bind for that table; later binds find it by that tag.
                if (!exists) {
                    View spinnerLayout = inflater.inflate(R.layout.filter_spinner_layout, linearSpinner, false);
                    spinnerLayout.setTag(module.table);
                    linearSpinner.addView(spinnerLayout);
                    spinner = (FilterSpinner) spinnerLayout.findViewById(R.id.spinner_filter);
                }
                ArrayList<FilterOption> arrayList = new ArrayList<>();
                ArrayList moduleSpecs = AnalyticsRegistry.getModuleSpecs();
                String distinctColumn = module.column;
                String str = module.table;
                // Lists the distinct values of this spec's column. Each other spec with a
                // non-empty selection is inner-joined on module_ixrivan_code, so the options are
                // narrowed by the other filters but not by this spec's own selection.
                String query = "SELECT DISTINCT " + distinctColumn + " FROM " + str;
                Iterator it3 = moduleSpecs.iterator();
                while (it3.hasNext()) {
                    DistinctValues modelModules = (DistinctValues) it3.next();
                    ArrayList items = modelModules.items;
                    if (items != null && items.size() != 0 && !str.equals(modelModules.table)) {
                        query = query + " INNER JOIN " + modelModules.table + " ON (" + modelModules.table + ".module_ixrivan_code  = " + str + ".module_ixrivan_code)";
                    }
                }
                // z marks the first filter condition, which gets WHERE; later ones get AND. E.g.
                // building the section spinner while species has a selection: SELECT DISTINCT col
                // FROM module_section INNER JOIN module_species ON (...) WHERE module_species.col
                // followed by buildInClause's text for the species items, then ORDER BY
                // module_section.sort_order.
                boolean z = true;
                Iterator it4 = moduleSpecs.iterator();
                while (it4.hasNext()) {
                    DistinctValues modelModules2 = (DistinctValues) it4.next();
                    ArrayList items2 = modelModules2.items;
                    if (items2 != null && items2.size() != 0 && !str.equals(modelModules2.table)) {
                        String field = modelModules2.table;
                        String fensatorColumn = modelModules2.column;
                        if (z) {
                            query = query + " WHERE " + field + "." + fensatorColumn + " " + ModuleDatabase.buildInClause(modelModules2.items);
                            z = false;
                        } else {
                            query = query + " AND " + field + "." + fensatorColumn + " " + ModuleDatabase.buildInClause(modelModules2.items);
                        }
                    }
                }
                // Runs the query through the SqlCipherGateway cast of the application database;
                // options come back ordered by the spec table's sort_order.
                Cursor cursor3 = ((SqlCipherGateway) FensaTorApplication.getDatabase()).rawQuery2(query + " ORDER BY " + str + ".sort_order", null);
                ArrayList arrayList2 = new ArrayList();
                int column = cursor3.getColumnIndex(distinctColumn);
                while (cursor3.moveToNext()) {
                    // NULL values are skipped; each other value becomes one option string.
                    if (!cursor3.isNull(column)) {
                        arrayList2.add(cursor3.getString(column));
                    }
                }
                cursor3.close();
                Iterator it5 = arrayList2.iterator();
                while (it5.hasNext()) {
                    String name = (String) it5.next();
                    // An option starts checked only if its name equals one of this spec's own
                    // selected items; with no selection every option starts unchecked.
                    FilterOption moduleState = new FilterOption();
                    moduleState.name = name;
                    boolean found = false;
                    ArrayList items3 = module.items;
                    if (items3 != null && items3.size() != 0) {
                        Iterator it6 = module.items.iterator();
                        while (it6.hasNext()) {
                            if (((String) it6.next()).equals(name)) {
                                found = true;
                                break;
                            }
                        }
                    }
                    moduleState.checked = found;
                    arrayList.add(moduleState);
                }
                FragmentActivity activity = this.host.getActivity();
                String prefix;
                // The spinner's prefix label is picked from the spec's table name; any table other
                // than these three gets the literal ERROR.
                if (str.equals("module_content_type")) {
                    prefix = FensaTorApplication.instance.getString(R.string.content_types);
                } else if (str.equals("module_section")) {
                    prefix = FensaTorApplication.instance.getString(R.string.regions);
                } else if (str.equals("module_species")) {
                    prefix = FensaTorApplication.instance.getString(R.string.species);
                } else {
                    prefix = "ERROR";
                }
                // The adapter is flagged as selected when this spec's table equals
                // LoaderFragment.filterText.
                boolean selected = str.equals(LoaderFragment.filterText);
                SpinnerFilterCallback callback = new SpinnerFilterCallback(this, module);
                SpinnerCheckboxAdapter spinnerAdapter = new SpinnerCheckboxAdapter(activity, 0, prefix, selected, arrayList, callback);
                // The events listener is attached only on API 21 and above; on older versions the
                // spinner gets just the adapter.
                if (Build.VERSION.SDK_INT >= 21) {
                    spinner.setSpinnerEventsListener(new SpinnerEventsListener(spinnerAdapter, module));
                }
                spinner.setAdapter(spinnerAdapter);
            }
            // A count of 1 or less means only this header row exists. Then the no-result text
            // shows and the header fills the parent; otherwise it wraps its content.
            if (getItemCount() <= 1) {
                downloadViewHolder.noResultText.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = downloadViewHolder.itemView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                downloadViewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                downloadViewHolder.noResultText.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = downloadViewHolder.itemView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                downloadViewHolder.itemView.setLayoutParams(layoutParams);
            }
        } else if (itemViewType == 1) {
            // Title rows are not clickable; their text is the string resource
            // AnalyticsRegistry.getSectionLabel returns for the stored region.
            titleViewHolder.itemView.setClickable(false);
            String label = FensaTorApplication.instance.getString(AnalyticsRegistry.getSectionLabel(titleViewHolder.tag));
            titleViewHolder.titleView.setText(label);
            // Set on every bind, since a recycled holder keeps whatever visibility it last had.
            viewHolder.itemView.setVisibility(View.VISIBLE);
        } else {
            String string = cursor2.getString(cursor2.getColumnIndex("ixrivan_code"));
            viewHolder.itemView.setClickable(true);
            View itemView = viewHolder.itemView;
            // The tag bundle carries module_id and module_code for listeners that read the card
            // view's tag.
            Bundle bundle = new Bundle();
            bundle.putInt("module_id", intValue);
            bundle.putString("module_code", string);
            itemView.setTag(bundle);
            // A new SwitchableTouchListener with mode 3 is set on each bind, replacing the one
            // from the holder's previous row.
            viewHolder.itemView.setOnTouchListener(new SwitchableTouchListener(3, this, viewHolder));
            // Icons come from the host's bitmapCache keyed by module id; a miss shows the
            // placeholder drawable.
            Bitmap bitmap = (Bitmap) this.host.bitmapCache.get(intValue);
            if (bitmap != null) {
                moduleViewHolder.icon.setImageBitmap(bitmap);
            } else {
                moduleViewHolder.icon.setImageResource(R.drawable.icon_place_holder);
            }
            // Per-module progress stays hidden unless sizeMode matches 3 and this module's code is
            // in the progress list. Entries are found with a new DownloadProgress(code), so
            // contains and indexOf match through DownloadProgress.equals.
            if (!AccessLevel.matches(this.host.sizeMode, 3)) {
                moduleViewHolder.downloadIcon.setVisibility(View.GONE);
                moduleViewHolder.progress.setVisibility(View.GONE);
            } else if (this.host.downloadState == null || (List) this.host.downloadState.progressList == null || ((List) this.host.downloadState.progressList).size() <= 0) {
                moduleViewHolder.progress.setVisibility(View.GONE);
            } else if (((List) this.host.downloadState.progressList).contains(new DownloadProgress(string))) {
                int indexOf = ((List) this.host.downloadState.progressList).indexOf(new DownloadProgress(string));
                final int downloadPercent = ((DownloadProgress) ((List) this.host.downloadState.progressList).get(indexOf)).progress;
                moduleViewHolder.downloadIcon.setVisibility(View.GONE);
                // Progress values: 0 shows an indeterminate spinner, 1 to 99 a determinate bar at
                // that value, 100 hides progress and shows the download icon, 101 shows a full
                // determinate bar; any other value hides the download icon and leaves the progress
                // view as it was.
                if (downloadPercent == 0) {
                    moduleViewHolder.progress.setVisibility(View.VISIBLE);
                    moduleViewHolder.progress.setIndeterminate(true);
                } else if (downloadPercent <= 0 || downloadPercent >= 100) {
                    if (downloadPercent != 100) {
                        if (downloadPercent == 101) {
                            moduleViewHolder.progress.setVisibility(View.VISIBLE);
                            moduleViewHolder.progress.setIndeterminate(false);
                            moduleViewHolder.progress.setProgress(100);
                        }
                    } else {
                        moduleViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        moduleViewHolder.progress.setVisibility(View.GONE);
                    }
                } else {
                    moduleViewHolder.progress.setVisibility(View.VISIBLE);
                    moduleViewHolder.progress.setIndeterminate(false);
                    moduleViewHolder.progress.setProgress(downloadPercent);
                }
            } else {
                moduleViewHolder.progress.setVisibility(View.GONE);
            }
            // Runs after the progress block, so a module whose code is in cachedList ends with
            // progress hidden and the filled download icon shown, overriding the states above.
            // Otherwise the download icon is hidden, which also hides the icon the 100 case
            // showed.
            if (!AccessLevel.matches(this.host.sizeMode, 3) || FensaTorApplication.cachedList == null || !FensaTorApplication.cachedList.contains(string)) {
                moduleViewHolder.downloadIcon.setVisibility(View.GONE);
            } else {
                moduleViewHolder.progress.setVisibility(View.GONE);
                moduleViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                moduleViewHolder.downloadIcon.setImageDrawable(AppCompatResources.getDrawable(FensaTorApplication.instance, R.drawable.download_fill));
                moduleViewHolder.downloadIcon.setOnClickListener(new DownloadClickListener(this, 2));
            }
            String title = cursor2.getString(cursor2.getColumnIndex("value"));
            moduleViewHolder.title.setText(title);
            String subtitle = cursor2.getString(cursor2.getColumnIndex("modality_name"));
            moduleViewHolder.subtitle.setText(subtitle);
            // The badge comes from AccessLevel.statusOf for the current session's action on this
            // module: 1 shows the free label, 2 hides the badge, any other value shows premium. 0
            // and 8 are the values of View.VISIBLE and View.GONE.
            int status = AccessLevel.statusOf(UserSession.resolveAction(UserSession.getCurrent(), intValue));
            TextView statusIcon = moduleViewHolder.status;
            if (status == 1) {
                statusIcon.setText(R.string.module_item_free);
                moduleViewHolder.status.setBackgroundResource(R.drawable.rounded_status_module_free);
                moduleViewHolder.status.setVisibility(0);
            } else if (status == 2) {
                moduleViewHolder.status.setVisibility(8);
            } else {
                moduleViewHolder.status.setText(R.string.module_item_premium);
                moduleViewHolder.status.setBackgroundResource(R.drawable.rounded_status_module_premium);
                moduleViewHolder.status.setVisibility(0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout and holder class, and only module cards get the
        // host's moduleClickListener. Any other type throws; getItemViewType only returns 0, 1 or
        // 2.
        if (viewType == 0) {
            return new DownloadViewHolder(ResourceMappers.inflateLayout(parent, R.layout.filter_region_item, parent, false));
        }
        if (viewType == 1) {
            return new TitleViewHolder(ResourceMappers.inflateLayout(parent, R.layout.module_region_item, parent, false));
        }
        if (viewType == 2) {
            View view = ResourceMappers.inflateLayout(parent, R.layout.module_item, parent, false);
            view.setOnClickListener(this.host.moduleClickListener);
            return new ModuleItemViewHolder(view);
        }
        throw new IllegalStateException("Unknown module grid view type");
    }
}
