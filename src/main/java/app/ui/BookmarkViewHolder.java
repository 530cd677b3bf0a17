/*
 * Caches the four views of a bookmark row (icon, title, module label and selection checkbox),
 * looked up once by id. BookmarkAdapter fills them on each bind and keeps task tags on the icon.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class BookmarkViewHolder extends RecyclerView.ViewHolder {
  public final ImageView icon;
  public final TextView title;
  public final TextView moduleTitle;
  public final CheckBox selectedCheckBox;

  public BookmarkViewHolder(View itemView) {
    super(itemView);
    icon = itemView.findViewById(R.id.icon);
    title = itemView.findViewById(R.id.title);
    moduleTitle = itemView.findViewById(R.id.module_title);
    selectedCheckBox = itemView.findViewById(R.id.selected);
  }
}
