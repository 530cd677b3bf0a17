/*
 * Holds the title TextView of one RecyclerView row, looked up once at construction, and a tag
 * string that starts null and that nothing here sets.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class TitleViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public String tag = null;

    public TitleViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.title);
    }
}
