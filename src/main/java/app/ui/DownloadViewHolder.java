/*
 * Caches the views of one RecyclerView row in public fields. The constructor looks each view up
 * once by id, so binding code can show or hide the spinner, the empty-result text, the download
 * button and the progress area without searching again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import net.ixrivan.vetanatomy.R;

public class DownloadViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout cancelContainer;

    public View downloadLayout;

    public CircularProgressIndicator progressIndicator;

    public LinearLayout linearSpinner;

    public TextView noResultText;

    public ImageView downloadButton;

    /**
     * findViewById returns null for an id that is absent from the row layout, so that field stays
     * null here and nothing fails at this point.
     */
    public DownloadViewHolder(View v) {
        super(v);
        linearSpinner = (LinearLayout) v.findViewById(R.id.linear_spinner);
        noResultText = (TextView) v.findViewById(R.id.text_no_result);

        downloadButton = (ImageView) v.findViewById(R.id.download_modules_button);
        // This view is kept as a plain View, so its layout class can change without a cast here.
        downloadLayout =  v.findViewById(R.id.relativeLayoutDownload);
        progressIndicator = (CircularProgressIndicator) v.findViewById(R.id.progress_download_region);
        cancelContainer = (RelativeLayout) v.findViewById(R.id.container_progress_and_cancel_module_download);
    }
}
