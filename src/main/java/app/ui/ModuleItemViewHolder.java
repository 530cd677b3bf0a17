/*
 * Holds the views of one module card so ModuleGridAdapter can set icon, title, subtitle, status
 * badge, download icon and the circular download progress on each bind without looking them up
 * again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import net.ixrivan.vetanatomy.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ModuleItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final ImageView downloadIcon;
    public final CircularProgressIndicator progress;
    public final TextView title;
    public final TextView subtitle;
    public final TextView status;

    /**
     * Looks up each view once by id in the inflated card; an id absent from the layout leaves its
     * field null.
     */
    public ModuleItemViewHolder(View view) {
        super(view);
        this.icon = (ImageView) view.findViewById(R.id.icon);
        this.title = (TextView) view.findViewById(R.id.title);
        this.subtitle = (TextView) view.findViewById(R.id.subtitle);
        this.status = (TextView) view.findViewById(R.id.status);
        this.downloadIcon = (ImageView) view.findViewById(R.id.icon_module_download);
        this.progress = (CircularProgressIndicator)view.findViewById(R.id.progress_download_module);
    }
}
