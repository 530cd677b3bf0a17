/*
 * Holds the icon, title, subtitle and status views of one RecyclerView row. It looks each view up
 * by id once, in the constructor, so that binding code can reuse them without calling findViewById
 * again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView title;
    public final TextView subtitle;
    public final TextView status;

    public ItemViewHolder(View itemView) {
        super(itemView);

        icon = itemView.findViewById(R.id.icon);
        title = itemView.findViewById(R.id.title);
        subtitle = itemView.findViewById(R.id.subtitle);
        status = itemView.findViewById(R.id.status);
    }
}
