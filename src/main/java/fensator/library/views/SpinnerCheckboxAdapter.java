/*
 * Backs a filter spinner whose closed face shows a title, an arrow and a count of checked options,
 * and whose drop-down lists one checkbox row per option plus a final row that asks to clear all
 * filters. The constructor appends that clear entry to the given list, so the last position is the
 * clear row. getCustomView binds the drop-down rows. It resolves each option name to a string
 * resource and wires the checkbox so that user changes update the shared option list and report
 * every checked name through ListFilterCallback. The owner must call isOpened at each open and
 * close so the arrow faces the right way.
 */
package fensator.library.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.anatomy.core.AnalyticsRegistry;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixrivan.vetanatomy.R;

import androidx.core.content.res.ResourcesCompat;

import app.support.FilterOption;

public class SpinnerCheckboxAdapter extends ArrayAdapter<FilterOption> {

    /**
     * Holds the options and, last, the clear entry; the checked flags here are the filter state
     * that both getView and the checkbox listener read.
     */
    private ArrayList<FilterOption> listState;
    private Context mContext;
    private String title;
    /**
     * Raised only while getCustomView sets a checkbox from the stored state, so a listener left on
     * a reused checkbox does not treat that as a user change.
     */
    private boolean isFromView = false;
    /**
     * Receives the checked names after each user toggle and the clear request from the last row.
     */
    private ListFilterCallback callback;

    /**
     * Sets the arrow direction in getView: true rotates it 180 degrees, and isOpened() flips it.
     */
    private boolean isOpened;

    public SpinnerCheckboxAdapter(Context context, int textViewResourceId, String title, boolean isOpened, List<FilterOption> objects, ListFilterCallback callback) {
        super(context, textViewResourceId, objects);
        mContext = context;
        // The cast requires the caller to pass an ArrayList; any other List type fails here with a
        // ClassCastException.
        listState = (ArrayList<FilterOption>) objects;
        // Appending changes the caller's list itself, so building two adapters on one list adds
        // two clear entries.
        listState.add(new FilterOption(context.getString(R.string.clear_filters)));
        this.callback = callback;
        this.title = title;
        this.isOpened = isOpened;
    }

    /**
     * Binds a drop-down row. Positions before the last are option rows with a checkbox; the last
     * position is the clear row, with its checkbox hidden and a click that calls clearFilter.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        View row = null;
        // With three options the list holds four entries, so positions 0 to 2 are option rows and
        // position 3 takes the else branch.
        if (position != (listState.size() - 1)) {
            if (convertView == null || ((ViewHolder) convertView.getTag()).getCheckBox().getVisibility() == View.GONE) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                row = inflater.inflate(R.layout.filter_spinner_item, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.setTextView((TextView) row.findViewById(R.id.text));
                viewHolder.setCheckBox((CheckBox) row.findViewById(R.id.checkbox));
                row.setTag(viewHolder);
            } else {
                row = convertView;
            }

            ViewHolder holder = (ViewHolder) row.getTag();
            // A "clear filters" row is never reused here; a fresh row is inflated instead. Each
            // branch still sets its own background, colors and padding again.
            row.setBackgroundColor(mContext.getResources().getColor(R.color.filter_background));

            holder.getTextView().setTextColor(mContext.getResources().getColor(R.color.text_primary_color));
            // The option name picks a label map by its prefix, and the label falls back to
            // R.string.modules when a prefixed name has no entry: "filter_content_type_ct"
            // resolves to filter_content_type_ct, while "filter_content_unknown" stays on modules.
            String sectionKey = listState.get(position).name;
            int sectionLabel = R.string.modules;
            if (sectionKey.startsWith("filter_content")) {
                // The map is static and filled once, on the first content row bound while it is
                // still null, and later adapters reuse it. Only its filter_content keys can match
                // here, because every looked-up name starts with that prefix.
                if (AnalyticsRegistry.valueLabels == null) {
                    AnalyticsRegistry.valueLabels = new HashMap<>();
                    AnalyticsRegistry.valueLabels.put("MRI", R.string.filter_content_type_mri);
                    AnalyticsRegistry.valueLabels.put("CT", R.string.filter_content_type_ct);
                    AnalyticsRegistry.valueLabels.put("ILLUSTRATION", R.string.filter_content_type_illustrations);
                    AnalyticsRegistry.valueLabels.put("RADIO", R.string.filter_content_type_radiographs);
                    AnalyticsRegistry.valueLabels.put("OTHER", R.string.modality_other);
                    AnalyticsRegistry.valueLabels.put("filter_content_type_mri", R.string.filter_content_type_mri);
                    AnalyticsRegistry.valueLabels.put("filter_content_type_ct", R.string.filter_content_type_ct);
                    AnalyticsRegistry.valueLabels.put("filter_content_type_illustrations", R.string.filter_content_type_illustrations);
                    AnalyticsRegistry.valueLabels.put("filter_content_type_radiographs", R.string.filter_content_type_radiographs);
                    AnalyticsRegistry.valueLabels.put("filter_content_type_endoscopy", R.string.filter_content_type_endoscopy);
                }

                Integer resource = AnalyticsRegistry.valueLabels.get(sectionKey);
                sectionLabel = resource != null ? resource : sectionLabel;
            } else if (sectionKey.startsWith("filter_species")) {
                // Same lazy fill for species names; the module_section keys share the map but
                // cannot match, since only names starting with filter_species reach this branch.
                if (AnalyticsRegistry.labelMap == null) {
                    AnalyticsRegistry.labelMap = new HashMap<>();
                    AnalyticsRegistry.labelMap.put("module_section_dog", R.string.module_section_dog);
                    AnalyticsRegistry.labelMap.put("module_section_cat", R.string.module_section_cat);
                    AnalyticsRegistry.labelMap.put("module_section_horse", R.string.module_section_horse);
                    AnalyticsRegistry.labelMap.put("module_section_bovine", R.string.module_section_bovine);
                    AnalyticsRegistry.labelMap.put("module_section_mouse", R.string.module_section_mouse);
                    AnalyticsRegistry.labelMap.put("filter_species_dog", R.string.filter_species_dog);
                    AnalyticsRegistry.labelMap.put("filter_species_horse", R.string.filter_species_horse);
                    AnalyticsRegistry.labelMap.put("filter_species_bovine", R.string.filter_species_bovine);
                    AnalyticsRegistry.labelMap.put("filter_species_mouse", R.string.filter_species_mouse);
                    AnalyticsRegistry.labelMap.put("filter_species_cat", R.string.filter_species_cat);
                }
                Integer resource = AnalyticsRegistry.labelMap.get(sectionKey);
                sectionLabel = resource != null ? resource : sectionLabel;
            } else {
                sectionLabel = AnalyticsRegistry.getSectionLabel(sectionKey);
            }
            holder.getTextView().setText(sectionLabel);
            // Padding values are raw pixels, not dp.
            row.setPadding(16, 4, 48, 4);
            // setChecked fires whatever listener the reused checkbox still carries from an earlier
            // binding; the raised flag makes that listener skip its update.
            isFromView = true;
            holder.getCheckBox().setChecked(listState.get(position).checked);
            isFromView = false;
            // A click anywhere on the row toggles the checkbox, which then goes through the
            // listener below as a user change.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.getCheckBox().setChecked(!holder.getCheckBox().isChecked());
                }
            });

            holder.getCheckBox().setTag(position);
            // Set after setChecked above, so this listener only hears later changes.
            holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int getPosition = (Integer) compoundButton.getTag();

                    if (!isFromView) {
                        // Only user changes reach this point. The callback receives the names of
                        // every entry whose checked flag is now true, not only the one that
                        // changed.
                        listState.get(position).checked = isChecked;

                        ArrayList<String> stringList = new ArrayList<>();
                        for (FilterOption state : listState) {
                            if (state.checked) {
                                stringList.add(state.name);
                            }
                        }

                        callback.listFilterChanged(stringList);
                    }
                }
            });
        } else {
            // Any cached row is reused for the clear entry; its text view gets a fixed 48 dp
            // height, converted to pixels, and centered text.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                row = inflater.inflate(R.layout.filter_spinner_item, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.setTextView((TextView) row.findViewById(R.id.text));
                viewHolder.setCheckBox((CheckBox) row.findViewById(R.id.checkbox));
                row.setTag(viewHolder);
            } else {
                row = convertView;
            }

            ViewHolder holder = (ViewHolder) row.getTag();

            // Raw pixel padding, narrower on the right than the option rows.
            row.setPadding(16, 0, 24, 0);

            holder.getTextView().setBackground(AppCompatResources.getDrawable(mContext, R.drawable.rounded_button_background_reset));
            holder.getTextView().setTextColor(mContext.getResources().getColor(R.color.login_style_text_color));

            // This GONE state is what the option branch tests before reusing a row.
            holder.getCheckBox().setVisibility(View.GONE);
            holder.getTextView().setText(listState.get(position).name);
            holder.getTextView().setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    48, mContext.getResources().getDisplayMetrics()));
            holder.getTextView().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.getTextView().setGravity(Gravity.CENTER);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.clearFilter();
                }
            });
        }

        return row;
    }

    // Called for each row of the drop-down list
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Builds the closed spinner face. A new row is inflated on every call and convertView is
        // ignored, so the count and colors always come from the current checked flags.
        View row = LayoutInflater.from(mContext).inflate(R.layout.filter_spinner_item, null);

        CheckBox mCheckBox = (CheckBox) row.findViewById(R.id.checkbox);
        TextView mTextView = (TextView) row.findViewById(R.id.text);
        TextView countView = (TextView) row.findViewById(R.id.rounded_count_indicator);
        ImageView arrowView = (ImageView) row.findViewById(R.id.image_arrow);
        mCheckBox.setVisibility(View.GONE);
        mTextView.setText(title);
        arrowView.setVisibility(View.VISIBLE);

        if (isOpened) {
            arrowView.setRotation(180);
        } else {
            arrowView.setRotation(0);
        }

        // Counts every entry whose checked flag is set. With two checked, the count shows "2", the
        // text and arrow turn blue and the row gets the blue rounded background; with zero, the
        // count is hidden and the gray style is used.
        int countValue = 0;
        for (FilterOption state : listState) {
            if (state.checked) {
                countValue += 1;
            }
        }

        if (countValue > 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(countValue + "");
            mTextView.setTextColor(mContext.getResources().getColor(R.color.text_filter_color));
            countView.setBackgroundResource(R.drawable.filter_module_select);
            countView.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.white, mContext.getTheme()));
            arrowView.setColorFilter(ContextCompat.getColor(mContext, R.color.text_filter_color), PorterDuff.Mode.SRC_IN);
            row.setBackgroundResource(R.drawable.rounded_filter_blue);
        } else {
            countView.setVisibility(View.GONE);
            countView.setText(countValue + "");
            mTextView.setTextColor(mContext.getResources().getColor(R.color.dark_grey_filter_text));
            countView.setBackgroundResource(R.drawable.filter_module_no_select);
            countView.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_grey_filter, mContext.getTheme()));
            arrowView.setColorFilter(ContextCompat.getColor(mContext, R.color.dark_grey_filter), PorterDuff.Mode.SRC_IN);
            row.setBackgroundResource(R.drawable.rounded_filter_gray);
        }

        return row;
    }

    /**
     * Flips the stored state only; the face shows the new arrow when the spinner next calls
     * getView.
     */
    public void isOpened() {
        isOpened = !isOpened;
    }

    /**
     * Implemented by the spinner's owner. listFilterChanged gets a new list of every checked
     * option name after each user toggle. clearFilter is called from the last row, and the adapter
     * resets no flags itself.
     */
    public interface ListFilterCallback {
        void listFilterChanged(ArrayList<String> listState);

        void clearFilter();
    }

    /**
     * Stored as each drop-down row's tag, so a reused row finds its checkbox and text view without
     * another findViewById.
     */
    public class ViewHolder {
        private CheckBox mCheckBox;
        private TextView mTextView;

        public CheckBox getCheckBox() {
            return mCheckBox;
        }

        public void setCheckBox(CheckBox mCheckBox) {
            this.mCheckBox = mCheckBox;
        }

        public TextView getTextView() {
            return mTextView;
        }

        public void setTextView(TextView mTextView) {
            this.mTextView = mTextView;
        }
    }
}
