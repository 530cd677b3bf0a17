/*
 * Holds a row's ExtendedChipGroup, found once by id when the holder is created, so binds need not
 * search the view tree.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fensator.library.views.ExtendedChipGroup;

import net.ixrivan.vetanatomy.R;

public final class ChipGroupViewHolder extends RecyclerView.ViewHolder {
  public final ExtendedChipGroup chipGroup;

  public ChipGroupViewHolder(View itemView) {
    super(itemView);
    chipGroup = itemView.findViewById(R.id.extended_chip_group);
  }
}
