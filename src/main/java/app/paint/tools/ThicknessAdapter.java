/*
 * Feeds every Thickness constant to a RecyclerView, one row per constant drawn by a
 * ThicknessRectView, and highlights the row at index selected. Clicks go to a PointToggleListener
 * that gets the adapter, holder, position and thickness.
 */
package app.paint.tools;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.main.ResourceMappers;
import app.viewer2.PointToggleListener;

import net.ixrivan.vetanatomy.R;

import paint.PaintToolsHost;

public final class ThicknessAdapter extends RecyclerView.Adapter {

    public final PaintToolsHost owner;
    /**
     * Array index, not a Thickness code; it starts at 1 (T2) and stays there if the default is
     * null or not found.
     */
    public int selected = 1;
    public final Thickness[] thicknesses = Thickness.values();

    public ThicknessAdapter(PaintToolsHost owner, Thickness defaultThickness) {
        this.owner = owner;

        // Turns the default into its array position, e.g. T4 gives 3.
        for (int i = 0; i < thicknesses.length; i++) {
            if (thicknesses[i] == defaultThickness) {
                selected = i;
            }
        }

    }

    @Override
    public int getItemCount() {
        return thicknesses.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThicknessViewHolder thicknessHolder = (ThicknessViewHolder) holder;

        Thickness thickness = thicknesses[position];

        thicknessHolder.thicknessRect.setThicknessPaintTool(thickness);
        thicknessHolder.thicknessRect.setSelectView(selected == position);

        // A fresh listener is set on every bind because a recycled holder can show a different
        // position.
        thicknessHolder.thicknessRect.setOnClickListener(new PointToggleListener(this, thicknessHolder, position, thickness));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ThicknessViewHolder looks up thicknessRectView in this layout and binding uses it, so
        // the layout must contain that id.
        View view = ResourceMappers.inflateLayout(parent, R.layout.thickness_element, parent, false);
        return new ThicknessViewHolder(view);
    }
}
