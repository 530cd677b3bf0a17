/*
 * Holds the offer text view of the gallery's trailing row. GalleryAdapter underlines it and
 * attaches its click listener.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class DiscoverOfferViewHolder extends RecyclerView.ViewHolder {
  public final TextView discoverOfferText;

  public DiscoverOfferViewHolder(View itemView) {
    super(itemView);
    discoverOfferText = itemView.findViewById(R.id.discover_offer_text);
  }
}
