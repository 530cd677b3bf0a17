/*
 * Holds a row's icon view, looked up once by id when the holder is made, so binds need not search
 * again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class PinCanvasViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;

    public PinCanvasViewHolder(View itemView) {
        super(itemView);
        this.icon = itemView.findViewById(R.id.icon);
        ImageView pinnedIcon = itemView.findViewById(R.id.pin_canvas);
    }
}
