/*
 * Holds the icon, title, subtitle and status views of one RecyclerView item. They are looked up
 * once, when the holder is created, so each bind reuses them.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class ModuleViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final TextView status;

    /**
     * findViewById returns null for any id the item layout lacks.
     */
    public ModuleViewHolder(View view) {
        super(view);

        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.title = (TextView) view.findViewById(R.id.title);
        this.subtitle = (TextView) view.findViewById(R.id.subtitle);
        this.status = (TextView) view.findViewById(R.id.status);
    }
}
