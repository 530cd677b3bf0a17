/*
 * Holds the views of one module row for a RecyclerView. Each is found once by id when the holder
 * is built, so binding code reads the fields instead of searching the view tree again.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class ModuleViewHolder extends RecyclerView.ViewHolder {
    public final RelativeLayout container;
    public final TextView titleView;
    public final TextView subtitleView;
    public final CheckBox checkBox;
    public final ImageView iconView;
    public final View dividerView;
    public final View bottomDividerView;

    /**
     * The casts throw ClassCastException if the layout gives any of these ids a different view
     * type. findViewById returns null for a missing id, which leaves that field null.
     */
    public ModuleViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.relative_module);
        this.container = (RelativeLayout) findViewById;
        View findViewById2 = view.findViewById(R.id.title_module);
        this.titleView = (TextView) findViewById2;
        View findViewById3 = view.findViewById(R.id.subtitle_module);
        this.subtitleView = (TextView) findViewById3;
        View findViewById4 = view.findViewById(R.id.check_module);
        this.checkBox = (CheckBox) findViewById4;
        View findViewById5 = view.findViewById(R.id.icon_module);
        this.iconView = (ImageView) findViewById5;
        // The two divider views are stored as plain Views, because only View methods are needed on
        // them.
        View findViewById6 = view.findViewById(R.id.divider_module);
        this.dividerView = findViewById6;
        View findViewById7 = view.findViewById(R.id.divider_bottom);
        this.bottomDividerView = findViewById7;
    }
}
