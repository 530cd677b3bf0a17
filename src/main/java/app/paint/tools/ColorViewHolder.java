/*
 * Caches the swatch view of one list row when the holder is built, so an adapter can bind a
 * PaintColor to it later without searching the row again.
 */
package app.paint.tools;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fr.ixrivan.imaiospresenterandroid.paint.ColorRectView;

import net.ixrivan.vetanatomy.R;

public final class ColorViewHolder extends RecyclerView.ViewHolder {


    public final ColorRectView colorRect;

    public ColorViewHolder(View itemView) {
        super(itemView);

        colorRect = itemView.findViewById(R.id.colorRectView);

    }


}
