package quicklinks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The holder of a ModuleListAdapter row in mode 2.
 */
public final class QuickLinkViewHolder extends RecyclerView.ViewHolder {
    public QuickLinkViewHolder(View itemView) {
        super(itemView);
    }
}
