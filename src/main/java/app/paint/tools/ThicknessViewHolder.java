/*
 * Keeps one thickness row's ThicknessRectView, found once by id, so ThicknessAdapter can set its
 * width and selection on each bind.
 */
package app.paint.tools;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fr.ixrivan.imaiospresenterandroid.paint.ThicknessRectView;

import net.ixrivan.vetanatomy.R;

public final class ThicknessViewHolder extends RecyclerView.ViewHolder {

    public final ThicknessRectView thicknessRect;


    public ThicknessViewHolder(View itemView) {
        super(itemView);

        this.thicknessRect = itemView.findViewById(R.id.thicknessRectView);
    }
}
