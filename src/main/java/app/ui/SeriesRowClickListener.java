package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.content.res.AppCompatResources;

import fensator.library.activities.SlicesActivity;

import net.ixrivan.vetanatomy.R;

import ui.SeriesItem;

/**
 * A row of SeriesListFragment was picked: a series row shows that series' slices, the summary row
 * (all series) every slice of the module. On tablets the slice grid beside the list is replaced;
 * on phones SlicesActivity shows the grid.
 */
public final class SeriesRowClickListener implements AdapterView.OnItemClickListener {
    public final SeriesListFragment fragment;
    /** The summary row; outlined on tablets while it is the picked row. */
    public final View header;

    public SeriesRowClickListener(SeriesListFragment fragment, View header) {
        this.fragment = fragment;
        this.header = header;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        SeriesItem series = item instanceof SeriesItem ? (SeriesItem) item : null;

        Bundle arguments = new Bundle(fragment.getArguments());
        if (series != null) {
            arguments.putInt("series_id", series.id);
        } else {
            arguments.remove("series_id");
        }

        fragment.checkedPosition = position;
        boolean tablet = fragment.getResources().getBoolean(R.bool.is_tablet);
        if (tablet) {
            if (series == null) {
                header.setBackground(AppCompatResources.getDrawable(fragment.getContext(),
                        fragment.backgroundColor == 0xBF000000
                                ? R.drawable.rounded_series_selected_force_dark
                                : R.drawable.rounded_series_selected_force_light));
            } else {
                header.setBackground(null);
            }
            fragment.seriesAdapter.notifyDataSetChanged();

            SliceGridFragment grid = new SliceGridFragment();
            grid.setArguments(arguments);
            fragment.getParentFragmentManager().beginTransaction()
                    .replace(R.id.slice_grid_fragment, grid, null)
                    .commit();
        } else {
            Intent intent = new Intent(fragment.getActivity(), SlicesActivity.class);
            intent.putExtras(arguments);
            fragment.startActivity(intent);
        }
    }
}
