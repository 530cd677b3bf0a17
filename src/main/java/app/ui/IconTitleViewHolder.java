/*
 * Looks up a list row's icon and title views once per holder, so binding code does not repeat the
 * findViewById calls.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class IconTitleViewHolder extends RecyclerView.ViewHolder {
  public final ImageView iconView;
  public final TextView titleView;

  public IconTitleViewHolder(View view) {
    super(view);
    this.iconView = (ImageView)view.findViewById(R.id.icon);
    this.titleView = (TextView)view.findViewById(R.id.title);
  }
}
