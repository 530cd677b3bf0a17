/*
 * Non-cancelable dialog fragment that shows a blocking page in a WebView. onCreateView inflates
 * the layout, attaches a WebDialogViewClient built with this fragment and kind 1, enables
 * JavaScript and loads an address built from FensaTorApplication.getSiteAccess(). show adds the
 * fragment through a plain transaction under a fixed tag. closeDialog removes it either normally
 * or allowing state loss, depending on its first flag.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import webdialog.WebDialogViewClient;

public final class CappingAlertFragment extends AppCompatDialogFragment
{
    public static final int DEFAULT_VALUE;
    public final FrameLayout layout;

    static {
        DEFAULT_VALUE = 0;
    }

    public CappingAlertFragment(final FrameLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Back presses and outside taps cannot close it, so it leaves only through an explicit
        // dismiss such as closeDialog.
        this.setCancelable(false);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and a theme of 0 keeps the default theme.
        this.setStyle(1, 0);
        // Retaining the instance keeps this object, and the layout field, across configuration
        // changes such as rotation.
        this.setRetainInstance(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(R.layout.capping_alert_fragment, viewGroup, false);
        final WebView webView = (WebView)inflate.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebDialogViewClient(this, 1));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(WebDialogViewClient.pageUrl("https://www.vendor.example/" + FensaTorApplication.getSiteAccess() + "/capping/vetanatomy/blocked"));
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void show(final FragmentManager fragmentManager, final String tag) {
        // The tag argument is ignored in favour of "CappingAlertFragment". commit() throws
        // IllegalStateException once the host has saved its state; that case is swallowed, and the
        // alert is then simply not shown.
        try {
            final androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, "CappingAlertFragment");
            transaction.commit();
        }
        catch (IllegalStateException ex) {}
    }

    /**
     * Closes the alert (DialogFragment's dismiss, allowing state loss when asked).
     */
    public final void closeDialog(final boolean allowStateLoss, final boolean fromOnDismiss) {
        if (allowStateLoss) {
            this.dismissAllowingStateLoss();
        } else {
            this.dismiss();
        }
    }

}
