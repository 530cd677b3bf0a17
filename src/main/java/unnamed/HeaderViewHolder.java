/*
 * Holds the header text view for a RecyclerView row.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ixrivan.vetanatomy.R;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView headerText;

    /**
     * Looks up R.id.text_header once at construction so binding code can reuse it; the cast fails
     * if that id is not a TextView.
     */
    public HeaderViewHolder(View view) {
        super(view);
        View findViewById = view.findViewById(R.id.text_header);
        this.headerText = (TextView) findViewById;
    }
}
