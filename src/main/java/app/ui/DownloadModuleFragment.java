package app.ui;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * The download-modules screen opened from the module grid's download button (tag
 * DOWNLOAD_MODULE_FRAGMENT). Its content (regions and modules to pick, the download of the
 * selection) belongs to the download job; here it has only what its caller uses.
 */
public class DownloadModuleFragment extends AppCompatDialogFragment {
    public final SubscriptionHandler handler;

    public DownloadModuleFragment(SubscriptionHandler handler) {
        this.handler = handler;
    }
}
