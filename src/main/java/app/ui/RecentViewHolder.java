/*
 * Holds the icon, title, card and recent-icon views of one RecyclerView item. They are found once,
 * when the holder is created, so each bind reuses them instead of searching the layout again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class RecentViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView title;
    public final CardView cardView;
    public final ImageView recentIcon;

    public RecentViewHolder(View view) {
        super(view);

        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.title = (TextView) view.findViewById(R.id.title);
        this.cardView = (CardView) view.findViewById(R.id.card_view_icon);
        this.recentIcon = (ImageView) view.findViewById(R.id.recent_icon);
    }
}
