/*
 * Holds the views of one module card in a RecyclerView list: the module name, its image count, its
 * icon and a pin image, each looked up once in the constructor and exposed as a final field for
 * binding code to fill.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import net.ixrivan.vetanatomy.R;

public final class GalleryModuleViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
    /**
     * Final fields, so each holder keeps the views of the one item view given to its constructor
     * for its whole life.
     */
    public final TextView nameView;
    public final TextView imageCountView;
    public final ImageView iconView;
    public final ImageView pinView;

    /**
     * Looks up the views once per holder, so binding does not repeat findViewById.
     */
    public GalleryModuleViewHolder(final View v)
    {
        super(v);
        final CardView card = (CardView) v.findViewById(R.id.card_module_image);
        this.nameView = (TextView) v.findViewById(R.id.module_name);
        this.imageCountView = (TextView) v.findViewById(R.id.nb_images_module);
        this.iconView = (ImageView) v.findViewById(R.id.card_module_icon);
        this.pinView = (ImageView) v.findViewById(R.id.card_pin);
    }
}
